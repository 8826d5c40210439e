/*
 * Shows error messages in a non-editable text area inside a scroll pane that the group layout
 * stretches with the panel; addErrorText appends each message, and the Help tab reuses the same
 * area by subclassing.
 */
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The Errors tab: a read-only text area to which each error message is appended.
 */
public class MyErrorPanel extends JPanel {
    public JScrollPane jScrollPane1;
    public JTextAreaUndoable jTextAreaUndoable;

    public MyErrorPanel() {
        setName("");
        jScrollPane1 = new JScrollPane();
        jTextAreaUndoable = new JTextAreaUndoable(null, null);
        jTextAreaUndoable.setEditable(false);
        jTextAreaUndoable.setName("jTextAreaUndoable");
        jScrollPane1.setViewportView(jTextAreaUndoable);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup().addContainerGap()
            .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE).addContainerGap());
        layout.setVerticalGroup(layout.createSequentialGroup().addContainerGap()
            .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 256, Short.MAX_VALUE).addContainerGap());
    }

    /**
     * The newline after each message keeps consecutive messages on separate lines.
     */
    public void addErrorText(String text) {
        jTextAreaUndoable.append(text + "\n");
    }

    public void addKeyListenerAll(MyCalculator keyListener) {
        Component[] children = getComponents();
        for(int i = 0; i < children.length; i++) {
            children[i].addKeyListener(keyListener);
        }
        // The text area is inside the scroll pane, not a direct child of this panel, so the loop
        // above does not reach it and it gets the listener here.
        jTextAreaUndoable.addKeyListener(keyListener);
    }
}
