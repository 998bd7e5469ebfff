/*
 * Drives MainFrame's buttons on the event thread against temporary txt_in, txt_out, txt_err and
 * pdf_out folders placed in MainFrame.prop before the window opens. The tests then poll from the
 * test thread. A run with stop-on-empty set must end by itself, Detener must stop the run, and a
 * missing output folder must end the run with a dialog and leave the input untouched.
 */
package com.dalvoro.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import mx.dalvoro.conector.util.GeneradorCFDITest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs a display (xvfb-run); the worker's dialog for a missing folder is closed by the test. */
public class MainFrameTest {

    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();
    private MainFrame ventana;

    @Before
    public void abrir() throws Exception {
        // Replaces the static configuration for each test, with every folder under this test's
        // temporary folder.
        Properties prop = new Properties();
        for (String nombre : new String[] { "txt_in", "txt_out", "txt_err", "pdf_out" }) {
            prop.setProperty(nombre, carpeta.newFolder(nombre).getPath());
        }
        // The logo is left empty, and jrxml points at the compiled report under target.
        prop.setProperty("logo", "");
        prop.setProperty("jrxml", GeneradorCFDITest.REPORTE.getPath());
        MainFrame.prop = prop;
        // The frame is created on the event dispatch thread, and invokeAndWait returns once it
        // exists.
        SwingUtilities.invokeAndWait(() -> ventana = new MainFrame());
    }

    @After
    public void cerrar() throws Exception {
        SwingUtilities.invokeAndWait(() -> ventana.dispose());
    }

    private File en(String carpeta, String archivo) {
        // Resolves a file inside one of the configured folders; an empty name gives the folder
        // itself.
        return new File(MainFrame.prop.getProperty(carpeta), archivo);
    }

    @Test
    public void corridaGeneraLosPdfYMueveLosArchivos() throws Exception {
        Files.copy(GeneradorCFDITest.ruta("factura.xml"), en("txt_in", "factura.xml").toPath());
        // A truncated document, which must end up in txt_err.
        Files.write(en("txt_in", "roto.xml").toPath(), "<cfdi:Comprobante Total=\"1\"".getBytes(StandardCharsets.UTF_8));
        SwingUtilities.invokeAndWait(() -> {
            // Set before clicking, so the run ends once txt_in is empty.
            ventana.chkDetenerVacio.setSelected(true);
            ventana.btnIniciar.doClick();
        });
        // Waits up to 600 × 100 ms, that is 60 s, for the run to end and re-enable Iniciar.
        for (int i = 0; i < 600 && !ventana.btnIniciar.isEnabled(); i++) {
            Thread.sleep(100);
        }
        assertTrue(ventana.btnIniciar.isEnabled());
        assertFalse(ventana.btnDetener.isEnabled());
        String texto = GeneradorCFDITest.texto(en("pdf_out", "factura.pdf"));
        assertTrue(texto.contains("MIL DOSCIENTOS TREINTA Y CUATRO PESOS 50/100 M.N."));
        assertTrue(texto.contains(GeneradorCFDITest.UUID_FACTURA));
        assertTrue(en("txt_out", "factura.xml").exists());
        assertTrue(en("txt_err", "roto.xml").exists());
        // The log must show the same "200 - UUID" form that GeneradorCFDI.generar returns.
        assertTrue(ventana.getTextArea().getText().contains("200 - " + GeneradorCFDITest.UUID_FACTURA));
    }

    @Test
    public void detenerTerminaLaCorrida() throws Exception {
        SwingUtilities.invokeAndWait(() -> ventana.btnIniciar.doClick());
        // Lets the worker start before it is cancelled.
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> ventana.btnDetener.doClick());
        Thread.sleep(1500);
        // A file dropped after stopping must still be in txt_in 2.5 s later, which shows nothing
        // is polling.
        Files.copy(GeneradorCFDITest.ruta("factura.xml"), en("txt_in", "factura.xml").toPath());
        Thread.sleep(2500);
        assertTrue(en("txt_in", "factura.xml").exists());
        // Detener's own toggle re-enabled Iniciar.
        assertTrue(ventana.btnIniciar.isEnabled());
    }

    @Test
    public void carpetaFaltanteTerminaLaCorridaSinProcesar() throws Exception {
        // Removes txt_out, so the run meets a missing folder.
        Files.delete(en("txt_out", "").toPath());
        Files.copy(GeneradorCFDITest.ruta("factura.xml"), en("txt_in", "factura.xml").toPath());
        SwingUtilities.invokeAndWait(() -> ventana.btnIniciar.doClick());
        boolean avisado = false;
        // Polls for up to 10 s for a showing JDialog and closes it on the event thread.
        for (int i = 0; i < 100 && !avisado; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    avisado = true;
                    SwingUtilities.invokeAndWait(w::dispose);
                }
            }
        }
        // Gives the worker time to end after the dialog is closed.
        Thread.sleep(2500);
        assertTrue(avisado);
        assertTrue(ventana.btnIniciar.isEnabled());
        assertFalse(ventana.btnDetener.isEnabled());
        // Nothing was processed: no PDF exists and the input stays where it was.
        assertFalse(en("pdf_out", "factura.pdf").exists());
        assertTrue(en("txt_in", "factura.xml").exists());
    }
}
