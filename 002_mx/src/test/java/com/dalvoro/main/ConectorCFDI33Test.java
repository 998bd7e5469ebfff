/*
 * Checks ConectorCFDI33.validarConector on a first start, with the config folder deleted so that
 * the database gets created from create.sql. It also checks a second start, where a value written
 * to the configuracion table must reappear in MainFrame.prop.
 */
package com.dalvoro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvoro.ui.MainFrame;

import java.io.File;
import java.sql.PreparedStatement;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

/** Runs in a working folder of its own (surefire's workingDirectory), where config/ is created. */
public class ConectorCFDI33Test {

    @Before
    public void primerInicio() throws Exception {
        // The script is passed as a file URI under the module's basedir, through the conector.sql
        // property.
        System.setProperty("conector.sql", new File(System.getProperty("basedir"), "create.sql").toURI().toString());
        // Deleting config before each test makes every test start as a first run.
        FileUtils.deleteDirectory(new File("config"));
        ConectorCFDI33.validarConector();
    }

    @Test
    public void primerInicioCreaLaBaseYCargaLaConfiguracion() {
        assertTrue(new File("config/conector.flo").isFile());
        assertEquals("1", MainFrame.prop.getProperty("id"));
        assertEquals("txt_in", MainFrame.prop.getProperty("txt_in"));
        assertEquals("target/reportes/cfdi33.jasper", MainFrame.prop.getProperty("jrxml"));
    }

    @Test
    public void segundoInicioConservaLaBase() throws Exception {
        // Uses the connection that validarConector left open, then runs it again without deleting
        // config.
        try (PreparedStatement st = ConectorCFDI33.dbConnection.prepareStatement("UPDATE configuracion SET logo = ? WHERE id = ?")) {
            st.setString(1, "logo.png");
            st.setInt(2, 1);
            st.executeUpdate();
        }
        ConectorCFDI33.validarConector();
        assertEquals("logo.png", MainFrame.prop.getProperty("logo"));
    }
}
