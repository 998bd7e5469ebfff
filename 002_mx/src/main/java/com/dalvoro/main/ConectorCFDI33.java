/*
 * Starts the desktop connector: it makes sure a config directory and a local SQLite database
 * inside it exist, creates the schema on first start, loads the single configuration row into
 * MainFrame.prop, and only then opens the main window on the Swing event thread. The static
 * dbConnection is opened by doConection and must be set before crearBaseDatos or getConfig use it.
 * Failures are shown in error dialogs, and a bad config directory or a failed schema creation ends
 * the program.
 */
package com.dalvoro.main;

import com.dalvoro.ui.MainFrame;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.commons.io.IOUtils;

public class ConectorCFDI33 {
    public static Connection dbConnection;
    
    public static void validarBaseDatos(){
        System.out.println("Validando BD");
        File db = new File("config/conector.flo");
        // The existence check must come before doConection, because opening a SQLite database path
        // creates the file, and an empty new database could then not be told from an existing one.
        boolean crearBaseDatos = (db.exists() == false);
        doConection();
        if( crearBaseDatos ){
            crearBaseDatos();
        }
        getConfig();
    }
    
    public static void iniciarConfig(){
        System.out.println("iniciarConfig");
        validarBaseDatos();
    }
    
    public static void validarConector(){
        System.out.println("validarConector");
        // Crear directorio config si no existe
        File config = new File("config");
        // A missing directory means a first start; if the path exists but is a file, nothing can
        // be created under it and the program stops.
        if( !config.exists() ){
            config.mkdirs();
            iniciarConfig();
        }else{
            if( !config.isDirectory() ){
                String msg = "El directorio config no se puede crear";
                showError(msg);
                System.exit(0);
            }
            validarBaseDatos();
        }
    }
    
    public static void crearBaseDatos(){
        try{
            String urlSql = System.getProperty("conector.sql", "https://downloads.example/ws/conector/create.sql");
            // The schema script is downloaded at run time (or read from the conector.sql URL), so a
            // first start that cannot read it ends the program.
            String sqlCreate = IOUtils.toString(new URL(urlSql), "UTF8");
            Statement stmt = dbConnection.createStatement();
            stmt.executeUpdate(sqlCreate);
            stmt.close();
        }catch(IOException | SQLException e){
            String msg = "La base de datos no se puede crear: " + e;
            showError(msg);
            System.exit(0);
        }
    }
    
    public static HashMap<String, Object> getConfig(){
        HashMap<String, Object> result = null;
        try{
            String sql = "SELECT * FROM configuracion WHERE id = 1";
            Statement stmt = dbConnection.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            if( !rs.next() ){
                String msg = "No se pudó obtener la configuración: id no existe";
                showError(msg);
            }
            ResultSetMetaData md = rs.getMetaData();
            int columns = md.getColumnCount();
            Properties prop = new Properties();
            for(int i=1; i<=columns; i++){  
                Object tmp = rs.getObject(i);
                // INTEGER values are turned into decimal text, so a column holding 1 is stored as
                // "1", because Properties.getProperty returns null for values that are not strings
                // and the worker reads its settings with getProperty.
                if( md.getColumnType(i) == java.sql.Types.INTEGER && tmp != null ){
                    tmp = rs.getBigDecimal(i) + "";
                    System.out.println(tmp);
                }
                // Properties is a Hashtable and rejects null values, so SQL NULL columns are
                // stored as empty strings.
                tmp = tmp == null ? "" : tmp;
                System.out.println(   md.getColumnName(i) + " - " + tmp + " - " + md.getColumnType(i));
                prop.put(md.getColumnName(i),  tmp);
            }
            rs.close();
            stmt.close();
            // Workers copy this reference when they are constructed, so settings loaded here reach
            // only workers created afterwards.
            MainFrame.prop = prop;
        }catch(SQLException e){
            String msg = "No se pudó obtener la configuración: " + e;
            showError(msg);
        }
        return result;
    }
    
    public static void doConection(){
        try{
            Class.forName("org.sqlite.JDBC");
            dbConnection = DriverManager.getConnection("jdbc:sqlite:config/conector.flo");
        }catch(ClassNotFoundException | SQLException e){
            // A failed connection is only reported here, and the program keeps running.
            showError("Imposible conectar a la base de datos: " + e);
        }
    }
    
    public static void showError(String msg){
        JOptionPane.showMessageDialog(null, msg, "Error",JOptionPane.ERROR_MESSAGE);
    }
    
    public static void showInfo(String msg){
        JOptionPane.showMessageDialog(null, msg, "Información",JOptionPane.INFORMATION_MESSAGE);
    }
    
    public static void main(String[] args) {
        // Setup runs on the main thread and finishes before the window is built, so the
        // configuration is already loaded when the frame appears.
        validarConector();
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                MainFrame main = new MainFrame();
                main.setVisible(true);
            }
        });
    }
    
}
