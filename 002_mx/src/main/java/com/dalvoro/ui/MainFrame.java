package com.dalvoro.ui;

import com.dalvoro.main.ConectorWorker;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Main window: the run log, Start and Stop of the folder-polling ConectorWorker, and whether a
 * run ends once the input folder is empty. The configuration is loaded into prop before it opens.
 */
public class MainFrame extends JFrame {
    public static Properties prop;

    final JTextArea textArea = new JTextArea(20, 80);
    final JButton btnIniciar = new JButton("Iniciar");
    final JButton btnDetener = new JButton("Detener");
    final JCheckBox chkDetenerVacio = new JCheckBox("Detener cuando la carpeta de entrada esté vacía");
    private ConectorWorker worker;

    public MainFrame() {
        super("Conector CFDI 3.3");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        textArea.setEditable(false);
        btnDetener.setEnabled(false);
        // The buttons switch before the worker starts, since a worker that ends at once switches
        // them back.
        btnIniciar.addActionListener(e -> {
            doToggleButtons();
            // A new worker per run, since a SwingWorker can execute only once.
            worker = new ConectorWorker(this, 1000);
            worker.execute();
        });
        btnDetener.addActionListener(e -> {
            // cancel(true) also interrupts a worker that is sleeping or waiting.
            worker.cancel(true);
            doToggleButtons();
        });
        JPanel botones = new JPanel();
        botones.add(btnIniciar);
        botones.add(btnDetener);
        botones.add(chkDetenerVacio);
        getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
        getContentPane().add(botones, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
    }

    public JTextArea getTextArea() {
        return textArea;
    }

    /**
     * Flips both buttons from their current state. Calls must therefore alternate: two in a row
     * restore the previous state.
     */
    public void doToggleButtons() {
        boolean detenido = btnIniciar.isEnabled();
        btnIniciar.setEnabled(!detenido);
        btnDetener.setEnabled(detenido);
    }

    public boolean stopOnNothing() {
        return chkDetenerVacio.isSelected();
    }
}
