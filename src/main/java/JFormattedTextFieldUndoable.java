/*
 * Gives a formatted text field its own undo history: each edit of its document is recorded in an
 * UndoManager, and the field listens to its own keys so Ctrl+Z and Ctrl+Y step back and forward
 * through that history.
 */
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFormattedTextField;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

/**
 * A formatted text field with the undo of JTextAreaUndoable: Ctrl+Z undoes, Ctrl+Y redoes.
 */
class JFormattedTextFieldUndoable extends JFormattedTextField implements UndoableEditListener, KeyListener {
	UndoManager undoManager = new UndoManager();

	public JFormattedTextFieldUndoable() {
		getDocument().addUndoableEditListener(this);
		addKeyListener(this);
	}

	public void undoableEditHappened(UndoableEditEvent e) {
		undoManager.addEdit(e.getEdit());
	}

	/**
	 * Only key presses act; Z or Y without Ctrl is ignored, and the canUndo and canRedo checks
	 * make the keys do nothing when there is no step left.
	 */
	public void keyPressed(KeyEvent k) {
		if (k.isControlDown() && k.getKeyCode()==KeyEvent.VK_Z) {
			if (undoManager.canUndo()) {
				undoManager.undo();
			}
		} else if (k.isControlDown() && k.getKeyCode()==KeyEvent.VK_Y) {
			if (undoManager.canRedo()) {
				undoManager.redo();
			}
		}
	}

	public void keyReleased(KeyEvent k) {}
	public void keyTyped(KeyEvent k) {}
}
