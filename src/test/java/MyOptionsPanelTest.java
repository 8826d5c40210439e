/*
 * Checks that changes made on the Options tab of a MyCalculator reach the calculator tabs and
 * advanced.cfg. Each change goes through change, which selects the Options tab, runs the edit and
 * moves back to tab 0, and that move is what the assertions then depend on. Saved options are read
 * back by a second MyCalculator built on the same home folder.
 */
import static org.junit.Assert.*;

import javax.swing.JSpinner;

import org.junit.Before;

public class MyOptionsPanelTest {
	MyCalculator calculator;
	MyOptionsPanel options;

	@Before
	public void setUp() {
		TestHome.clear();
		calculator = new MyCalculator();
		options = calculator.myOptionsPanel;
	}

	/** Selects the Options tab, runs the change, and leaves the tab again, as a user does. */
	void change(Runnable edit) {
		calculator.setSelectedComponent(options);
		edit.run();
		// Leaving the tab is part of the sequence; the asserts run only after it.
		calculator.setSelectedIndex(0);
	}

	@org.junit.Test
	public void commandersShowInEveryCalculatorAndRaiseThePower() throws Exception {
		change(new Runnable() {
			public void run() {
				options.tacticalCommander.setSelected(true);
				options.commandCenters.setSelected(true);
			}
		});
		MyCalcPanelUi calc = (MyCalcPanelUi) calculator.getComponentAt(0);
		assertTrue(((JSpinner) TestHome.field(calc, "spinnerCommandCenter")).isVisible());
		// The spinners are private, so they are read by reflection from tabs 0 and 2.
		assertTrue(((JSpinner) TestHome.field(calculator.getComponentAt(2), "spinnerTacticalCommander")).isVisible());
		calculator.insertNewTab(null);
		// A tab inserted after the change also shows the spinner.
		assertTrue(((JSpinner) TestHome.field(calculator.getComponentAt(1), "spinnerCommandCenter")).isVisible());

		calc.setTextAreaInputText(MyCalcPanelUiTest.tutorialInput);
		calc.setApplyDefensesToAttackerCheckboxIndex(true);
		String withoutCCs = MyCalcPanelUiTest.run(calc, new Runnable() {
			public void run() {
				calc.buttonCalculateActionPerformed(null);
			}
		});
		((JSpinner) TestHome.field(calc, "spinnerCommandCenter")).setValue(2);
		String withCCs = MyCalcPanelUiTest.run(calc, new Runnable() {
			public void run() {
				calc.buttonCalculateActionPerformed(null);
			}
		});
		assertFalse(withoutCCs.contains("5.72"));
		// Two command centres change the result so that it contains 5.72, which is absent without
		// them.
		assertTrue(withCCs.contains("5.72"));
	}

	@org.junit.Test
	public void debrisFactorChangesTheDebrisAndABadOneIsNotTaken() throws Exception {
		final MyCalcPanelUi calc = (MyCalcPanelUi) calculator.getComponentAt(0);
		change(new Runnable() {
			public void run() {
				options.debrisFactor.setText("0.5");
			}
		});
		assertEquals(0.5, calc.factor, 0);
		change(new Runnable() {
			public void run() {
				options.debrisFactor.setText("x");
			}
		});
		// "x" is not taken: the factor stays 0.5, and the file keeps that line.
		assertEquals(0.5, calc.factor, 0);
		assertTrue(TestHome.read("advanced.cfg").contains("DebrisFactor:0.5\n"));
	}

	@org.junit.Test
	public void optionsLastAcrossStartsNextToTheOtherLines() throws Exception {
		String before = TestHome.read("advanced.cfg");
		assertTrue(before.contains("DebrisHeaderPlayer:white"));
		change(new Runnable() {
			public void run() {
				options.zeroFleet.setSelected(true);
				options.debrisFactor.setText("0.7");
			}
		});
		String after = TestHome.read("advanced.cfg");
		for (String line : before.split("\n")) {
			// Every line of the default file must survive the save, each still followed by a
			// newline.
			assertTrue(line, after.contains(line + "\n"));
		}
		MyCalculator restarted = new MyCalculator();
		assertTrue(restarted.myOptionsPanel.zeroFleet.isSelected());
		assertFalse(restarted.myOptionsPanel.lowLevel.isSelected());
		// A fresh calculator reads the saved options back; lowLevel was not touched and stays
		// unticked.
		assertEquals(0.7, ((MyCalcPanelUi) restarted.getComponentAt(0)).factor, 0);
	}
}
