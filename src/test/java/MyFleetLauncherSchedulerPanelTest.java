/*
 * Drives the fleet launch scheduler panel by setting its private fields through reflection. Each
 * fill sets the date, time and distance fields and four spinners, then calls processChanges so the
 * launch table matches the inputs before it is read. The tests check launch times, a pink
 * background on bad or missing distance, distance filled from two coordinates, the copy text after
 * Ctrl+C, undo and redo in a field, and copy column choices that carry over to a new panel through
 * the cleared home folder.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import org.junit.Before;

public class MyFleetLauncherSchedulerPanelTest {
	MyFleetLauncherSchedulerPanel panel;

	@Before
	public void setUp() {
		TestHome.clear();
		// A new panel for each test. setUp has already emptied the home folder, so no saved copy
		// state carries over.
		panel = new MyFleetLauncherSchedulerPanel();
	}

	Object field(String name) throws Exception {
		return TestHome.field(panel, name);
	}

	void fill(String date, String time, String distance, int warp1, int warp2) throws Exception {
		((JFormattedTextField) field("jFormattedTextField1")).setText(date);
		((JFormattedTextField) field("jFormattedTextField2")).setText(time);
		((JFormattedTextField) field("jFormattedTextField3")).setText(distance);
		((JSpinner) field("jSpinner5")).setValue(2);
		((JSpinner) field("jSpinner4")).setValue(warp1);
		((JSpinner) field("jSpinner6")).setValue(warp2);
		// Called here directly, so the table reflects all six inputs before the asserts read it.
		panel.processChanges();
	}

	/**
	 * Returns the last column of the first row whose column 0 equals group, or null when no row
	 * matches.
	 */
	String launchOf(String group) throws Exception {
		JTable table = (JTable) field("jTable1");
		for (int r = 0; r < table.getRowCount(); r++) {
			if (group.equals(table.getValueAt(r, 0))) {
				return table.getValueAt(r, table.getColumnCount() - 1).toString();
			}
		}
		return null;
	}

	@org.junit.Test
	public void tableGivesEachShipGroupItsLaunchTime() throws Exception {
		fill("12/25/2030", "18:00:00", "40", 10, 11);
		JTable table = (JTable) field("jTable1");
		assertTrue(table.getRowCount() > 0);
		String first = table.getValueAt(0, table.getColumnCount() - 1).toString();
		fill("12/25/2030", "20:00:00", "40", 10, 11);
		// A later arrival time, 20:00 instead of 18:00, changes the first row's launch time.
		assertFalse(first.equals(table.getValueAt(0, table.getColumnCount() - 1).toString()));
		fill("12/25/2030", "20:00:00", "4x", 10, 11);
		// A distance that does not parse, such as "4x", turns the field pink.
		assertEquals(Color.pink, ((JFormattedTextField) field("jFormattedTextField3")).getBackground());
	}

	@org.junit.Test
	public void coordinatesFillTheDistanceThatTheCopyShows() throws Exception {
		fill("12/25/2030", "18:00:00", "", 10, 11);
		assertEquals(Color.pink, ((JFormattedTextField) field("jFormattedTextField3")).getBackground());
		((JFormattedTextField) field("jFormattedTextField4")).setValue("B15:54:69:11");
		((JFormattedTextField) field("jFormattedTextField5")).setValue("B19:65:12:21");
		// Filling both coordinate fields puts the distance 800.0 into the distance field.
		assertEquals("800.0", ((JFormattedTextField) field("jFormattedTextField3")).getText());
		panel.processChanges();
		JTable table = (JTable) field("jTable1");
		table.selectAll();
		table.getTransferHandler().exportToClipboard(table, Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.COPY);
		String copy = TestHome.clipboard();
		assertTrue(copy, copy.contains("Travel Distance          : 800.0"));
		assertTrue(copy, copy.contains("Launch Gate              : B15:54:69:11"));
		// (?s) lets .* cross newlines, while [^\n]* keeps the gray tag pair on a single copied
		// line.
		assertTrue(copy, copy.matches("(?s).*\\[color=gray\\][^\n]*\\[/color\\]\n.*"));
	}

	@org.junit.Test
	public void ctrlCAfterAJumpGateChangeCopiesTheRowsSelectedAgain() throws Exception {
		javax.swing.JFrame frame = TestHome.show(panel);
		fill("12/25/2030", "18:00:00", "40", 10, 11);
		JTable table = (JTable) field("jTable1");
		// Rows 0 to 2 are selected before the spinner change, which recomputes the table.
		table.setRowSelectionInterval(0, 2);
		((JSpinner) field("jSpinner1")).setValue(3);
		table.addRowSelectionInterval(0, 0);
		TestHome.pressCtrl(table, KeyEvent.VK_C);
		String copy = TestHome.clipboard();
		assertTrue(copy, copy.contains("Jump Gate Level          : 3"));
		assertTrue(copy, copy.contains(table.getValueAt(0, table.getColumnCount() - 1).toString()));
		// Only row 0 was selected again, so row 1's time must be absent; this holds only while
		// rows 0 and 1 have different launch times.
		assertFalse(copy, copy.contains(table.getValueAt(1, table.getColumnCount() - 1).toString()));
		frame.dispose();
	}

	@org.junit.Test
	public void undoAndRedoInAField() throws Exception {
		JFormattedTextFieldUndoable distance = (JFormattedTextFieldUndoable) field("jFormattedTextField3");
		distance.setText("40");
		distance.setText("50");
		// keyPressed is called directly, so no showing frame is needed here, unlike pressCtrl.
		distance.keyPressed(new KeyEvent(distance, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z, 'z'));
		distance.keyPressed(new KeyEvent(distance, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_Z, 'z'));
		// Two Ctrl+Z presses land on "40", not on the empty start; two Ctrl+Y presses then return
		// to "50".
		assertEquals("40", distance.getText());
		distance.keyPressed(new KeyEvent(distance, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_Y, 'y'));
		distance.keyPressed(new KeyEvent(distance, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_Y, 'y'));
		assertEquals("50", distance.getText());
	}

	@org.junit.Test
	public void copiedColumnsAreRemembered() throws Exception {
		panel.jCheckBoxMenuItemOptions[1].setSelected(false);
		// setCopyState stores the menu choices; the second panel reads them back from the same
		// home folder.
		panel.setCopyState();
		MyFleetLauncherSchedulerPanel restarted = new MyFleetLauncherSchedulerPanel();
		assertFalse(restarted.jCheckBoxMenuItemOptions[1].isSelected());
		assertTrue(restarted.jCheckBoxMenuItemOptions[0].isSelected());
	}
}
