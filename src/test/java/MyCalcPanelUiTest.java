/*
 * Exercises a calculator tab end to end. Text goes into the input area and a button action is
 * invoked directly, then the results text is polled, because the result arrives from a calculation
 * thread. Further tests check what a calculation changes elsewhere: battles.log, the log and error
 * tabs, drop lines rewritten in the input, child wave tabs, clipboard contents and the input
 * area's completion. setUp clears the test home, builds a new MyCalculator and selects tab 0.
 */
import static org.junit.Assert.*;

import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JTextPane;
import javax.swing.TransferHandler;

import org.junit.Before;

public class MyCalcPanelUiTest {
	/**
	 * The tutorial battle is 100000 fighters against 1000 cruisers, with force headers and a blank
	 * line between the two forces. Tests build variants of it with String.replace on the unit
	 * lines.
	 */
	static final String tutorialInput = "Attack Force\nUnit  Start Quant.   End Quant.  Power Armour   Shield\nfighters 100000\n\n"
		+ "Defensive Force\nUnit  Start Quant.   End Quant.  Power Armour   Shield\ncruiser 1000\n";
	MyCalculator calculator;
	MyCalcPanelUi calc;

	@Before
	public void setUp() {
		TestHome.clear();
		calculator = new MyCalculator();
		calc = (MyCalcPanelUi) calculator.getComponentAt(0);
		calculator.setSelectedComponent(calc);
	}

	/** Clears the output, runs the action and waits for the calculation thread's result. */
	static String run(MyCalcPanelUi calc, Runnable action) throws InterruptedException {
		// Clearing first keeps markers left by an earlier run from ending the wait at once.
		calc.setTextPaneOutputText("");
		action.run();
		// Polls every 50 ms, at most 200 times (about 10 s), until the results hold 'Profit: ' or
		// '<br>'. The extra 300 ms gives the output time to settle after the first marker appears.
		for (int i = 0; i < 200 && calc.getResultsText().indexOf("Profit: ") < 0 && calc.getResultsText().indexOf("<br>") < 0; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(300);
		return calc.getResultsText();
	}

	String calculate(String input) throws InterruptedException {
		calc.setTextAreaInputText(input);
		return run(calc, new Runnable() {
			public void run() {
				calc.buttonCalculateActionPerformed(null);
			}
		});
	}

	@org.junit.Test
	public void calculateShowsTheBattle() throws Exception {
		String result = calculate(tutorialInput);
		assertTrue(calc.getStatusLabel().startsWith("[Overall Profit: "));
		// These are the tutorial battle's expected profit percentage and a figure from its output.
		assertTrue(result.contains("203.9000%"));
		assertTrue(result.contains("149,520"));

		// The abbreviations ft and cr and the k suffix must give the same profit as the
		// spelled-out input.
		assertTrue(calculate(tutorialInput.replace("fighters 100000", "ft 100k").replace("cruiser 1000", "cr 1k")).contains("203.9000%"));
	}

	@org.junit.Test
	public void battleLogShowsTheFileAndAppendsEachCalculation() throws Exception {
		// The log file is written before a new calculator is built so the log tab can load it. The
		// loop waits up to 5 s because the text appears asynchronously.
		TestHome.write("battles.log", "an earlier battle\n");
		calculator = new MyCalculator();
		calc = (MyCalcPanelUi) calculator.getComponentAt(0);
		JTextAreaUndoable log = calculator.myLogPanel.jTextAreaUndoable;
		for (int i = 0; i < 100 && !log.getText().contains("an earlier battle"); i++) {
			Thread.sleep(50);
		}
		assertTrue(log.getText().contains("an earlier battle"));
		calculate(tutorialInput);
		// The earlier content must stay at the start, which shows that calculations are appended.
		assertTrue(TestHome.read("battles.log").startsWith("an earlier battle\n"));
		assertTrue(TestHome.read("battles.log").contains("fighters 100000"));
		assertTrue(log.getText().contains("Attacker Alias :   Default"));
	}

	@org.junit.Test
	public void fullRowsKeepTheirOwnStats() throws Exception {
		// Full rows give start and end quantity, power, armour and shield, and the calculation
		// must use these stats: heavybombers' power of 20.5 appears as 20.50.
		String result = calculate("Attack Force\nUnit  Start Quant.   End Quant.  Power Armour   Shield\n"
			+ "fighters 5000 5000 5.2 5 0\nheavybombers 400 400 20.5 10 0\n\n"
			+ "Defensive Force\nUnit  Start Quant.   End Quant.  Power Armour   Shield\n"
			+ "cruiser 20 20 49.2 60 4.2\nlaserturrets 50 50 18 20 0\n");
		assertTrue(result.contains("20.50"));
		assertTrue(result.contains("laserturrets"));
		assertTrue(result.contains("Profit: "));
	}

	@org.junit.Test
	public void unreadableLinesGiveAParseError() throws Exception {
		String result = calculate(tutorialInput.replace("fighters 100000", "fighterz 100000"));
		assertTrue(result.contains("Unknown unit 'fighterz'"));
		result = calculate(tutorialInput.replace("cruiser 1000", "cruiser abc"));
		assertTrue(result.contains("Cannot read the numbers in 'cruiser abc'"));
		assertTrue(calculator.myErrorPanel.jTextAreaUndoable.getText().contains("Cannot read the numbers"));
		// A full cruiser row with shield 30 must produce output in the #660000 font colour.
		result = calculate(tutorialInput.replace("cruiser 1000", "cruiser 1000 1000 49.2 60 30"));
		assertTrue(result, result.contains("<font color=\"#660000\""));
	}

	@org.junit.Test
	public void waveOpensAChildTabThatGoesOnAndCloses() throws Exception {
		calc.setTextAreaInputText(tutorialInput.replace("fighters 100000", "fighters 30000"));
		run(calc, new Runnable() {
			public void run() {
				calc.buttonWaveActionPerformed(null);
			}
		});
		// Wave opens a child tab at index 1 that carries over both forces. A wave from that child
		// adds index 2, whose status starts with Wave #3.
		final MyCalcPanelUi child = (MyCalcPanelUi) calculator.getComponentAt(1);
		assertTrue(child.getIsChildTab());
		assertTrue(child.getAttackerText().contains("fighters"));
		assertTrue(child.getDefenderText().contains("cruiser"));
		run(child, new Runnable() {
			public void run() {
				child.buttonWaveActionPerformed(null);
			}
		});
		MyCalcPanelUi grandChild = (MyCalcPanelUi) calculator.getComponentAt(2);
		assertTrue(grandChild.getIsChildTab());
		assertTrue(grandChild.getStatusLabel().startsWith("Wave #3"));
		calculator.setSelectedComponent(grandChild);
		// closeTab acts on the selected tab, which is why the grandchild is selected first.
		calculator.closeTab(null);
		assertEquals(-1, calculator.indexOfComponent(grandChild));
	}

	@org.junit.Test
	public void zeroFleetFightsUntilOneSideIsGone() throws Exception {
		calc.setTextAreaInputText(tutorialInput.replace("fighters 100000", "fighters 30000"));
		String result = run(calc, new Runnable() {
			public void run() {
				calc.buttonZeroFleetActionPerformed(null);
			}
		});
		assertTrue(result.contains("Profit: "));
		assertTrue(calc.getStatusLabel().startsWith("[Overall Profit: "));
	}

	@org.junit.Test
	public void rightClickDropsInsertTheUnitsNeeded() throws Exception {
		// The config is written before this calculator is built so that its drop menus pick up the
		// custom titan item.
		TestHome.write("advanced.cfg", "a;titan;Drop Titans;5\nbad line\na;barracks;Drop;5\n");
		MyCalculator withAction = new MyCalculator();
		JTextAreaUndoable area = (JTextAreaUndoable) TestHome.field(withAction.getComponentAt(0), "textAreaInput");
		JMenu titanMenu = area.jSubPopupMenuDrop[17];
		assertEquals("Drop Titans", titanMenu.getItem(titanMenu.getItemCount() - 1).getText());

		area = (JTextAreaUndoable) TestHome.field(calc, "textAreaInput");
		calc.setTextAreaInputText(tutorialInput.replace("fighters 100000", "").replace("cruiser 1000", "bombers 1000\ncorvette 10"));
		// The caret is put on the blank line between the two forces before the drop menus are
		// updated.
		area.setCaretPosition(area.getText().indexOf("\n\nDefensive") + 1);
		area.updateDrops();
		// Item 2 of the first drop submenu must insert a custom.drop line, not a row with a count.
		area.actionPerformed(new java.awt.event.ActionEvent(area.jSubPopupMenuDrop[0].getItem(2), 0, ""));
		assertTrue(area.getText(), area.getText().contains("custom.drop:1:ft:bo cv "));

		area.setText(tutorialInput.replace("fighters 100000", "").replace("cruiser 1000", "bombers 1000\ncorvette 10"));
		area.setCaretPosition(area.getText().indexOf("\n\nDefensive") + 1);
		// Alt+1 instead writes a full fighters row with a computed count, power 5.20 and ? in one
		// column. This happens asynchronously, so the loop waits up to 10 s for a digit to follow
		// fighters.
		area.keyPressed(new java.awt.event.KeyEvent(area, 0, 0, java.awt.event.InputEvent.ALT_DOWN_MASK, java.awt.event.KeyEvent.VK_1, '1'));
		for (int i = 0; i < 200 && !area.getText().matches("(?s).*fighters +[0-9].*"); i++) {
			Thread.sleep(50);
		}
		assertTrue(area.getText().matches("(?s).*fighters +[1-9][0-9]*\\.00 +\\? +5\\.20.*"));
	}

	@org.junit.Test
	public void typedDropsAreRewrittenWithTheComputedCount() throws Exception {
		String defender = "bombers 1000\nheavybombers 100\ncorvette 50";
		// After calculating, a typed custom.drop is replaced by a <Default> fighters row with a
		// positive count.
		calculate(tutorialInput.replace("fighters 100000", "custom.drop:1:ft:bo hb cv").replace("cruiser 1000", defender));
		JTextAreaUndoable area = (JTextAreaUndoable) TestHome.field(calc, "textAreaInput");
		assertTrue(area.getText(), area.getText().matches("(?s).*<Default>fighters +[1-9][0-9]*\\.00 .*"));
		assertFalse(area.getText().contains("custom.drop"));

		// Each share.drop line is rewritten as its own multi.drop line with a count. Calculating
		// that text again must leave two full fighters rows.
		calculate(tutorialInput.replace("fighters 100000", "share.drop:1:ft:bo\nshare.drop:1:ft:hb cv").replace("cruiser 1000", defender));
		assertTrue(area.getText(), area.getText().matches("(?s).*<Default>multi.drop:Default:fighters:[1-9][0-9]*\n<Default>multi.drop:Default:fighters:[1-9].*"));
		String result = calculate(area.getText());
		assertTrue(result.contains("Profit: "));
		// split returns one more piece than there are matches, hence the minus 1.
		assertEquals(2, area.getText().split("fighters +[1-9][0-9]*\\.00 +\\? ").length - 1);
	}

	@org.junit.Test
	public void copyGivesBbCodeAndPlainText() throws Exception {
		calculate(tutorialInput);
		JTextPane output = (JTextPane) TestHome.field(calc, "textPaneOutput");
		output.selectAll();
		// Export through the pane's transfer handler must put [code]-wrapped BBCode on the
		// clipboard, while copyWithoutBBCode gives plain text.
		output.getTransferHandler().exportToClipboard(output, Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.COPY);
		String bbCode = TestHome.clipboard();
		assertTrue(bbCode.startsWith("[code]"));
		calc.copyWithoutBBCode(null);
		String plain = TestHome.clipboard();
		assertTrue(plain.contains("fighters"));
		assertFalse(plain.contains("[code]"));
	}

	@org.junit.Test
	public void enterEndsTheLineOnceACompletionIsTypedOver() throws Exception {
		final JTextAreaUndoable area = (JTextAreaUndoable) TestHome.field(calc, "textAreaInput");
		area.setText("");
		// Types 'crui ' one key at a time on the event thread and then runs the commit action. The
		// expected text shows the typed-over input is kept and commit only appends a line break.
		for (final String key : new String[] {"c", "r", "u", "i", " "}) {
			javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					area.replaceSelection(key);
				}
			});
		}
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				area.getActionMap().get("commit").actionPerformed(null);
			}
		});
		assertEquals("crui \n", area.getText());
	}
}
