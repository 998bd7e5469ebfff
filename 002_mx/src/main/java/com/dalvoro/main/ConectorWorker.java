/*
 * Runs a background loop over the XML files found in the txt_in directory. On each pass it lists
 * the .xml files and hands each file's text to GeneradorCFDI.generar, together with the user,
 * password, environment, type and output paths. It then moves the file to txt_out when the reply
 * starts with 200 or 307, and to txt_err otherwise. Settings come from the Properties that
 * getConfig stored in MainFrame.prop, and every step is echoed into the main frame's text area.
 * Path checks run once before the loop, which then sleeps the given number of milliseconds between
 * passes.
 */
package com.dalvoro.main;

import com.dalvoro.ui.MainFrame;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.text.DefaultCaret;

import mx.dalvoro.conector.util.GeneradorCFDI;

public class ConectorWorker extends SwingWorker<Void, Integer> {

    /**
     * Pause between passes; the constructor always replaces this default with its argument.
     */
    int milisegundos = 1000;

    MainFrame principal = null;
    Properties prop;
    
    public ConectorWorker(MainFrame pPrincipal, int pMilisegundos) {
        super();
        principal = pPrincipal;
        milisegundos = pMilisegundos;
        // With ALWAYS_UPDATE the caret follows text changes even when they are made from this
        // worker's thread, so the area keeps scrolling to the newest message.
        DefaultCaret caret = (DefaultCaret) principal.getTextArea().getCaret();
        caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        // Only the reference present at construction is kept, so configuration reloaded later
        // reaches only a new worker.
        prop = MainFrame.prop;
    }

    @Override
    protected Void doInBackground() throws Exception {
        try {
            boolean error = false;
        
            File txtIn = new File(prop.getProperty("txt_in"));
            // Each missing path is reported; after all the checks, any of them ends the worker and
            // gives the buttons back.
            if(!txtIn.exists()) {
                sendMessage("ERROR LA RUTA DE ENTRADA NO EXISTE : " + txtIn.getAbsolutePath());
                error  = true;
                sendAlert("ERROR LA RUTA DE ENTRADA NO EXISTE");
            }
            File txtOut = new File(prop.getProperty("txt_out"));
            if(!txtOut.exists()) {
                sendMessage("ERROR LA RUTA DE SALIDA TXT NO EXISTE : " + txtOut.getAbsolutePath());
                error  = true;
                sendAlert("ERROR LA RUTA DE SALIDA TXT NO EXISTE");
            }
            File txtErr = new File(prop.getProperty("txt_err"));
            if(!txtErr.exists()) {
                sendMessage("ERROR LA RUTA DE SALIDA ERR NO EXISTE : " + txtErr.getAbsolutePath());
                error  = true;
                sendAlert("ERROR LA RUTA DE SALIDA ERR NO EXISTE");
            }
            File pdfOut = new File(prop.getProperty("pdf_out"));
            if(!pdfOut.exists()) {
                sendMessage("ERROR LA RUTA DE SALIDA PDF NO EXISTE : " + pdfOut.getAbsolutePath());
                error  = true;
                sendAlert("ERROR LA RUTA DE SALIDA PDF NO EXISTE");
            }
            // The logo is optional: a missing file is not an error and is passed to the generator
            // as an empty path.
            File logo = new File(prop.getProperty("logo"));
            if(!logo.exists()) {
                logo = null;
            }
            File jrxm = new File(prop.getProperty("jrxml"));
            if(!jrxm.exists()) {
                sendMessage("ERROR LA RUTA DE PLANTILLA PDF NO EXISTE : " + jrxm.getAbsolutePath());
                error  = true;
                sendAlert("ERROR LA RUTA DE PLANTILLA PDF NO EXISTE");
            }
            if (error) {
                principal.doToggleButtons();
                return null;
            }
        
            // Every generar call receives these empty key and certificate values.
            String cer = "";
            String key = "";

            // Runs until cancelled or until an exception escapes; the sleep that cancel interrupts
            // is ignored, and the loop condition then ends the run.
            while (!isCancelled()) {
                sendMessage("Procesando: " + txtIn.getAbsolutePath());
                // listFiles returns null when txt_in is not a readable directory; the loop below
                // then throws, and the outer catch ends the worker.
                File[] list = txtIn.listFiles();
                ArrayList<File> archivos = new ArrayList<>();
                for(File tmp: list) {
                    // The match ignores case, so A.XML is taken as well as a.xml, while other
                    // files are left where they are.
                    if( tmp.getName().toLowerCase().endsWith(".xml") )
                        archivos.add(tmp);
                }

                sendMessage("Archivos encontrados: " + archivos.size());

                String salida = "";
                // With the frame's stop option set, a pass that finds no files ends the worker and
                // gives the buttons back.
                if( principal.stopOnNothing() && archivos.size() == 0) {
                    this.cancel(true);
                    principal.doToggleButtons();
                    return null;
                }

                for(File archivo: archivos) {
                    sendMessage("Procesando: " + archivo.getName());
                    try{
                        System.out.println(   "\nLOGO: " + logo);
                        // The file is read as UTF-8 and sent whole, and its name and the txt_in
                        // path go along with the PDF output and template paths.
                        salida = GeneradorCFDI.generar(
                            prop.getProperty("user"),
                            prop.getProperty("pass"),
                            prop.getProperty("produccion"),
                            key, cer, new String(Files.readAllBytes(archivo.toPath()), "UTF-8"),
                            prop.getProperty("TIPO"), archivo.getName(),
                            "", "", 
                            pdfOut.getAbsolutePath(), jrxm.getAbsolutePath(),
                            logo == null ? "" : logo.getAbsolutePath(), "", 
                            prop.getProperty("txt_in"), "");

                        sendMessage(salida);
                        System.out.println(salida);
                        String nombre;
                        // Only the status code at the start of the reply decides the target: a
                        // reply such as "307 ..." counts as success just like "200 ...", and
                        // anything else goes to txt_err.
                        if( salida.startsWith("200") || salida.startsWith("307") ) {
                            nombre = txtOut.getAbsolutePath() +  File.separatorChar + archivo.getName();
                            // A file of the same name in txt_out is replaced; a move that fails
                            // throws, and the catch below logs it.
                            Files.move(archivo.toPath(), Paths.get(nombre), StandardCopyOption.REPLACE_EXISTING);
                        } else {
                            nombre = txtErr.getAbsolutePath() +  File.separatorChar + archivo.getName();
                            System.out.println(   nombre);
                            Files.move(archivo.toPath(), Paths.get(nombre), StandardCopyOption.REPLACE_EXISTING);
                        }
                    } catch(Exception e){
                        // When generar or a move throws, the file stays in txt_in and is tried
                        // again on the next pass.
                        sendMessage(e.toString() );
                    }
                }
                try{
                    Thread.sleep(milisegundos);
                }catch(Exception e){    }
            }
        } catch(Exception ex) {
                ex.printStackTrace();
        } catch (Throwable ex) {
            Logger.getLogger(ConectorWorker.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    public void sendAlert(String msg) {
        JOptionPane.showMessageDialog(null, msg);
    }

    public void sendMessage(String msg) {
        // Rebuilds the whole text each time, appending the message on a new line after the
        // existing content.
        String text = principal.getTextArea().getText();
        text += "\n" + msg;
        principal.getTextArea().setText(text);
    }

}
