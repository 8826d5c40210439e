/*
 * Shows the log file in a read-only scrolling text area. The constructor builds the components,
 * then starts a background thread that reads the whole file named by myConstants.logName into the
 * text area and sets a volatile flag when done. appendText waits on that flag, so appended text
 * always lands after the file contents. Errors are passed up to an enclosing MyCalculator through
 * addErrorText. A save button, created but hidden, writes the text area to myConstants.fileName
 * and refills the alias combo boxes on the calculator panel tabs.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * This is the panel for scrollable display of the log history.
 */
public class MyLogPanel extends JPanel {
    /**
     * Shared constants that supply both the file name that is read and the file name that is
     * saved.
     */
    MyConstants myConstants = Test.myConstants;
    public JButton saveButton;
    public JScrollPane jScrollPane1;
    public JTextAreaUndoable jTextAreaUndoable;

    String startChangesText = "";
    String stopChangesText = "";
    /**
     * Assigned in loadLogFile; appendText polls it, so it must be set before appendText is called.
     */
    ReadFile readFile = null;



    /**
     * Initialise and load the log file.
     */
    public MyLogPanel() {
        setName("");
        // initComponents must run before loadLogFile, because the reader thread writes into
        // jTextAreaUndoable.
        initComponents();

        loadLogFile();
        // The log is for display only; the user cannot edit the text.
        jTextAreaUndoable.setEditable(false);
    }

    /**
     * Passes error text on to the enclosing MyCalculator.
     *
     * @param text - the text to add as an error
     */
    public void addErrorText(String text) {
        Container parent = getParent();

        //need to get ourselves to root and find MyCalculator as parent
        for(int i = 0; i < 10; i++) {
            parent = getParent();
            // Only a MyCalculator parent receives the text; with any other parent the message is
            // dropped after ten tries.
            if(parent instanceof MyCalculator) {
                ((MyCalculator)parent).addErrorText(text);
                break;
            }
        }

    }

    /**
     * Appends additional text to the text area after the file is loaded
     * @param text The text string to append
     */
    public void appendText(String text) {
        // This waits until the background read finishes, checking the volatile flag every 10 ms.
        while(!readFile.isFileReadComplete()) {
            // An interruption is ignored and the wait simply continues.
            try { Thread.sleep(10); } catch (InterruptedException e) {}
        }
        jTextAreaUndoable.append(text);
    }

    /**
     * Add a listener for editing and keyboard commands
     * @param keyListener The key listener that does this
     */
    public void addKeyListenerAll(MyCalculator keyListener) {
        // Only direct children get the listener; the text area sits inside the scroll pane's
        // viewport, so it is added separately below.
        Component[] children = getComponents();

        for(int i = 0; i < children.length; i++) {
            children[i].addKeyListener(keyListener);
        }
        jTextAreaUndoable.addKeyListener(keyListener);
    }

    /**
     * Remove the editing/keyboard listener.
     * @param keyListener The key listener that was added with addKeyListenerAll()
     */
    public void removeKeyListenerAll(MyCalculator keyListener) {
        Component[] children = getComponents();

        for(int i = 0; i < children.length; i++) {
            children[i].removeKeyListener(keyListener);
        }
        jTextAreaUndoable.removeKeyListener(keyListener);
    }

    /**
     * Reading runs on its own thread so the constructor returns without waiting for a large file.
     */
    private void loadLogFile() {

        try {
            readFile = new ReadFile();
            Thread readFileThread = new Thread(readFile);
            readFileThread.start();
        }
        catch (Exception e) {
            if(Test.enableStackTrace) e.printStackTrace();
            addErrorText(e.getMessage()+"\n"+Test.getErrorMessageText(e));
        }
    }

    private class ReadFile implements Runnable {
        /**
         * Volatile so the write on the reader thread is seen by appendText polling from another
         * thread.
         */
        volatile boolean isFileReadComplete = false;

        public boolean isFileReadComplete() {
            return isFileReadComplete;
        }

        public void run() {
            if((new File(myConstants.logName)).exists()) {
                try {
                    BufferedReader br = new BufferedReader(new FileReader
                        (myConstants.logName));
                    // The builder's capacity is the file size in bytes plus one, so for
                    // single-byte text it usually does not need to grow.
                    StringBuilder buff = new StringBuilder(
                        (int)((new File(myConstants.logName)).length() + 1L));
                    String line=null;

                    // readLine strips line terminators, so each line gets "\n" added back; "\r\n"
                    // endings come out as plain "\n".
                    while((line=br.readLine()) != null) {
                        buff.append(line+"\n");
                    }
                    br.close();

                    jTextAreaUndoable.setText(buff.toString());
                } catch (Exception e) {
                    if(Test.enableStackTrace) e.printStackTrace();
                    addErrorText(e.getMessage()+"\n"+Test.getErrorMessageText(e));
                }
            }
            // Set even when the file does not exist or reading failed, so appendText does not wait
            // forever in those cases.
            isFileReadComplete = true;
        }
    }


    private void initComponents() {
    jScrollPane1 = new JScrollPane();
    jTextAreaUndoable = new JTextAreaUndoable(null, null);
    saveButton = new JButton();

    jScrollPane1.setName("jScrollPane1");

    jTextAreaUndoable.setColumns(20);
    jTextAreaUndoable.setRows(5);
    jTextAreaUndoable.setName("jTextAreaUndoable");
    jScrollPane1.setViewportView(jTextAreaUndoable);

    saveButton.setText("Save");
    saveButton.setName("saveButton");
    saveButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            saveButtonActionPerformed(evt);
        }
    });
    // The button is wired to saveButtonActionPerformed but never shown.
    saveButton.setVisible(false);

    // Save button at the top with a fixed 34 pixel height; the scroll pane below takes the
    // remaining space and grows with the panel.
    org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout
        (this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(saveButton)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                     380, Short.MAX_VALUE))
            .addContainerGap())
    );
    layout.setVerticalGroup(
        layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
        .add(layout.createSequentialGroup()
            .add(saveButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 34,
                 org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 256,
                 Short.MAX_VALUE)
            .addContainerGap())
    );
    }


    /**
     * Writes the text area to the file and refills the alias
     * combo boxes of the calculator panels.
     */
    public void saveButtonActionPerformed(ActionEvent evt) {
        try {
            // Overwrites myConstants.fileName with the entire text area contents.
            BufferedWriter bw = new BufferedWriter(new FileWriter(myConstants.fileName));
            bw.write(jTextAreaUndoable.getText());
            bw.close();

            // Makes clearAliases run on the first MyCalcPanelUi found only, while every such panel
            // refills its combo boxes.
            boolean cleared = false;

            //for fillComboBoxes()
            Container parent = getParent();
            for(int i = 0; i < 10; i++) {
                parent = getParent();
                if(parent instanceof MyCalculator) {
                    // The cast relies on MyCalculator being a JTabbedPane.
                    JTabbedPane tabPane = (JTabbedPane) parent;

                    // Each tab is checked in order; tabs that are not MyCalcPanelUi are skipped.
                    for(int j = 0; j < tabPane.getTabCount(); j++) {
                        Component child = tabPane.getComponentAt(j);

                        if(child instanceof MyCalcPanelUi) {
                            MyCalcPanelUi panel = (MyCalcPanelUi)child;

                            if(cleared == false) {
                                panel.clearAliases();
                                cleared = true;
                            }

                            panel.fillComboBoxes();
                        }
                    }
                }
            }
        } catch (Exception e) {
            if(Test.enableStackTrace) e.printStackTrace();
            addErrorText(e.getMessage()+"\n"+Test.getErrorMessageText(e));
        }

    }
}
