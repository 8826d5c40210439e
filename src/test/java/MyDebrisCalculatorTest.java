/*
 * Drives the debris-sharing calculator through its own Swing controls, with no window shown except
 * for the Ctrl+C test. setUp clears the test home folder, pastes two battle reports and clicks the
 * share button, so every test starts from the same computed result table. The tests then edit
 * cells, add or remove players, shares and debris through the dialogs, and read the final-results
 * model back. Dialog tests need fillDialog's layout rule: labels and fields alternate and the OK
 * button follows the last field.
 */
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.table.TableModel;

import org.junit.Before;

public class MyDebrisCalculatorTest {
	/**
	 * Two reports with four credit figures in all: 40000 and 9000 debris and 500 pillaged, which
	 * add up to the 49500 total asserted below.
	 */
	static final String reports = "Location Planet One (B15:54:69:11)\nTime 2010-11-20 12:00:00\nAttack Force\n"
		+ "Player [AAA] Alice (lvl 30)\nDefensive Force\nPlayer [BBB] Bob (lvl 25)\n"
		+ "Total cost of units destroyed: Attacker: 1000 Defender: 3000\n40000 credits of debris in space\n"
		+ "Attacker got 500 credits for pillaging\nLocation Planet Two (B15:54:69:12)\nTime 2010-11-20 13:00:00\n"
		+ "Attack Force\nPlayer [AAA] Carol lvl 28\nDefensive Force\nPlayer [BBB] Bob (lvl 25)\n"
		+ "Total cost of units destroyed: Attacker: 2000 Defender: 1000\n9000 credits of debris in space\n";
	MyDebrisCalculator debris;

	@Before
	public void setUp() throws Exception {
		// Wipes the files left by earlier tests, so colours and options come from defaults unless
		// a test writes advanced.cfg first.
		TestHome.clear();
		debris = new MyDebrisCalculator();
		debris.textAreaDebrisShare.setText(reports);
		// Clicking the share button parses the reports, so every test begins with a filled input
		// table and result table.
		debris.buttonDebrisShare.doClick();
	}

	/**
	 * Joins every cell as "value | " and ends each row with a newline; an empty model gives "".
	 */
	static String dump(TableModel model) {
		String text = "";
		for (int r = 0; r < model.getRowCount(); r++) {
			for (int c = 0; c < model.getColumnCount(); c++) {
				text += model.getValueAt(r, c) + " | ";
			}
			text += "\n";
		}
		return text;
	}

	javax.swing.JTable inputTable() {
		// Casting through Object makes the compiler accept the cast whatever the field's declared
		// type. At run time it must be a JTable, or a ClassCastException is thrown.
		return (javax.swing.JTable) (Object) debris.tableDebrisShare;
	}

	Object result(int row, int column) {
		return debris.tableDebrisShareFinalResults.getValueAt(row, column);
	}

	/** Opens the dialog through its displayDialog, fills its fields in order and presses OK. */
	static void fillDialog(Runnable open, final String... values) throws Exception {
		open.run();
		JDialog dialog = null;
		// Polls every 50 ms for up to 100 rounds, about five seconds, and keeps the last showing
		// JDialog found. If none appears, dialog stays null and the access in run throws.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					dialog = (JDialog) window;
				}
			}
		}
		final JDialog shown = dialog;
		// The fields are filled and the button clicked on the event thread, and invokeAndWait
		// holds the test until that is done.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				java.awt.Component[] parts = shown.getContentPane().getComponents();
				for (int i = 0; i < values.length; i++) {
					// Field i sits at index 2i+1 because each field follows its label. The OK
					// button is expected right after the last field, at 2 * values.length.
					java.awt.Component field = parts[2 * i + 1];
					if (field instanceof javax.swing.JComboBox) {
						((javax.swing.JComboBox) field).setSelectedItem(values[i]);
					} else {
						((javax.swing.JTextField) field).setText(values[i]);
					}
				}
				((javax.swing.JButton) parts[2 * values.length]).doClick();
			}
		});
	}

	@org.junit.Test
	public void calculateDebrisSharingListsBattlesAndShares() {
		assertEquals("Alice", inputTable().getValueAt(0, 3));
		assertEquals("Carol", inputTable().getValueAt(1, 3));
		assertEquals(3, debris.tableDebrisShareFinalResults.getRowCount());
		assertEquals("Totals:", result(2, 0));
		// 49500 is the sum of both debris figures and the pillage; Alice's row holds 16000 of it.
		assertEquals(49500L, result(2, 3));
		assertEquals(16000L, result(0, 3));
	}

	@org.junit.Test
	public void repairCostCountsOnceAndUntickingRecomputes() {
		// Entering 1000 in column 16 of Alice's battle row raises her share from 16000 to exactly
		// 24250.
		inputTable().setValueAt(1000.0, 0, 16);
		assertEquals(24250L, result(0, 3));
		// Unticking column 0 of the second battle leaves two result rows, one player plus the
		// totals row.
		inputTable().setValueAt(false, 1, 0);
		assertEquals(2, debris.tableDebrisShareFinalResults.getRowCount());
	}

	@org.junit.Test
	public void addedPlayersSharesAndDebrisChangeTheResult() throws Exception {
		fillDialog(new Runnable() {
			public void run() {
				MyAddPlayerDialog.displayDialog(debris);
			}
		}, "Dave", "abc");
		// A share of "abc" is not accepted, so the table keeps its three rows.
		assertEquals(3, debris.tableDebrisShareFinalResults.getRowCount());
		fillDialog(new Runnable() {
			public void run() {
				MyAddPlayerDialog.displayDialog(debris);
			}
		}, "Dave", "2000");
		assertEquals("Dave", result(2, 0));
		assertEquals("Manually Added", result(2, 8));
		// Dave's 2000 is taken into account, so Alice's share falls below 16000.
		assertTrue((Long) result(0, 3) < 16000L);
		Object share = result(0, 3);
		// A second recalculation keeps the manually added player, so the share stays the same.
		debris.buttonDebrisShare.doClick();
		assertEquals(share, result(0, 3));
		debris.tableDebrisShareFinalResults.setRowSelectionInterval(2, 2);
		// The event's source picks the removal branch. The selected row 2 is Dave, and removing
		// him brings Alice back to 16000.
		debris.actionPerformed(new ActionEvent(debris.removePlayer, 0, ""));
		assertEquals(16000L, result(0, 3));

		final Vector<String> players = debris.getPlayers();
		// getPlayers also lists the totals row label.
		assertTrue(players.contains("Totals:"));
		fillDialog(new Runnable() {
			public void run() {
				MyAddPlayerShareDialog.displayDialog(debris, players);
			}
		}, "Alice", "Dave", "1000");
		assertEquals("Alice donates to Dave", result(2, 0));
		debris.tableDebrisShareFinalResults.setRowSelectionInterval(2, 2);
		debris.actionPerformed(new ActionEvent(debris.removePlayerShare, 0, ""));
		assertEquals(3, debris.tableDebrisShareFinalResults.getRowCount());

		fillDialog(new Runnable() {
			public void run() {
				MyAddDebris.displayDialog(debris);
			}
		}, "5000");
		// The extra 5000 of debris lifts the total from 49500 to 54500.
		assertEquals(54500L, result(2, 3));
	}

	@org.junit.Test
	public void ctrlCAfterARecalculationCopiesTheRowsSelectedAgain() throws Exception {
		// The table must be showing before Swing delivers the key event.
		javax.swing.JFrame frame = TestHome.show(debris);
		debris.tableDebrisShareFinalResults.setRowSelectionInterval(0, 2);
		inputTable().setValueAt(1000.0, 0, 16);
		// The edit recomputes the results; only row 0 is selected again before copying.
		debris.tableDebrisShareFinalResults.addRowSelectionInterval(0, 0);
		TestHome.pressCtrl(debris.tableDebrisShareFinalResults, java.awt.event.KeyEvent.VK_C);
		String copy = TestHome.clipboard();
		assertTrue(copy, copy.contains("Alice"));
		// The copy formats numbers with grouping, so 24250 appears as "24,250". The totals row is
		// not in the copy because it was not selected again.
		assertTrue(copy, copy.contains("24,250"));
		assertFalse(copy, copy.contains("Totals:"));
		frame.dispose();
	}

	@org.junit.Test
	public void copyKeepsTheSecondRowColourAndTheRatioHeader() throws Exception {
		// The colour keys are read from advanced.cfg by readColors. The copy wraps cells in
		// [color=...] tags, which the assertions then look for.
		TestHome.write("advanced.cfg", "DebrisSecondPlayer:blue\nDebrisHeaderProfit:red\n");
		debris.readColors();
		debris.tableDebrisShareFinalResults.setRowSelectionInterval(0, 2);
		TransferHandler handler = debris.tableDebrisShareFinalResults.getTransferHandler();
		handler.exportToClipboard(debris.tableDebrisShareFinalResults, java.awt.Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.COPY);
		String copy = TestHome.clipboard();
		assertTrue(copy, copy.contains("Profit Ratio:[/color][color=red]"));
		assertTrue(copy, copy.contains("[color=blue]"));
	}
}
