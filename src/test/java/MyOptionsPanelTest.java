import static org.junit.Assert.*;

import javax.swing.JButton;
import javax.swing.JLabel;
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
		calculator.setSelectedIndex(0);
	}

	static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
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
		assertTrue(((JSpinner) field(calc, "spinnerCommandCenter")).isVisible());
		assertTrue(((JSpinner) field(calculator.getComponentAt(2), "spinnerTacticalCommander")).isVisible());
		calculator.insertNewTab(null);
		assertTrue(((JSpinner) field(calculator.getComponentAt(1), "spinnerCommandCenter")).isVisible());

		calc.setTextAreaInputText(MyCalcPanelUiTest.tutorialInput);
		calc.setApplyDefensesToAttackerCheckboxIndex(true);
		String withoutCCs = MyCalcPanelUiTest.run(calc, new Runnable() {
			public void run() {
				calc.buttonCalculateActionPerformed(null);
			}
		});
		((JSpinner) field(calc, "spinnerCommandCenter")).setValue(2);
		String withCCs = MyCalcPanelUiTest.run(calc, new Runnable() {
			public void run() {
				calc.buttonCalculateActionPerformed(null);
			}
		});
		assertFalse(withoutCCs.contains("5.72"));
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
			assertTrue(line, after.contains(line + "\n"));
		}
		MyCalculator restarted = new MyCalculator();
		assertTrue(restarted.myOptionsPanel.zeroFleet.isSelected());
		assertFalse(restarted.myOptionsPanel.lowLevel.isSelected());
		assertEquals(0.7, ((MyCalcPanelUi) restarted.getComponentAt(0)).factor, 0);
	}

	@org.junit.Test
	public void tutorialSkipsAndRunsToFinish() throws Exception {
		assertFalse(Test.isTutorialComplete());
		javax.swing.JFrame frame = new javax.swing.JFrame();
		frame.getContentPane().add(calculator);
		frame.pack();
		frame.setVisible(true);
		MyTutorialDialog.displayDialog(calculator);
		for (int i = 0; i < 100 && findTutorial() == null; i++) {
			Thread.sleep(50);
		}
		final JButton skip = (JButton) field(findTutorial(), "jButton1");
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				skip.doClick();
			}
		});
		assertTrue(Test.isTutorialComplete());
		assertNull(findTutorial());

		MyTutorialDialog.displayDialog(calculator);
		for (int i = 0; i < 100 && findTutorial() == null; i++) {
			Thread.sleep(50);
		}
		((JButton) field(MyTutorialDialog.class, "jButtonIntro")).doClick();
		calculator.setSelectedComponent(calculator.aliasManagerPanel);
		AliasManagerPanel panel = calculator.aliasManagerPanel;
		panel.myAliasCreator.textFieldAliasName.setText("Raider");
		JLabel step2 = (JLabel) field(MyTutorialDialog.class, "jLabelAlias2");
		for (int i = 0; i < 40 && !step2.isEnabled(); i++) {
			Thread.sleep(100);
		}
		assertTrue(step2.isEnabled());
		assertFalse(((JLabel) field(MyTutorialDialog.class, "jLabelAlias3")).isEnabled());
		panel.addButton.doClick();
		for (int i = 0; i < 8; i++) {
			panel.myAliasCreator.textFieldAliasName.dispatchEvent(new java.awt.event.KeyEvent(
				panel.myAliasCreator.textFieldAliasName, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, java.awt.event.KeyEvent.VK_R, 'r'));
			((javax.swing.JTable) (Object) panel.myAliasCreator.tableTechnology).setValueAt("1", i, 1);
		}
		panel.saveButton.doClick();
		JButton next = (JButton) field(MyTutorialDialog.class, "jButtonAlias");
		for (int i = 0; i < 40 && !next.isEnabled(); i++) {
			Thread.sleep(100);
		}
		assertTrue(next.isEnabled());
		next.doClick();

		final MyCalcPanelUi calc = (MyCalcPanelUi) calculator.getComponentAt(0);
		calculator.setSelectedComponent(calc);
		calc.setComboBoxAttackerAliasesSelectedIndex(1);
		calc.setTextAreaInputText(MyCalcPanelUiTest.tutorialInput);
		MyCalcPanelUiTest.run(calc, new Runnable() {
			public void run() {
				calc.buttonCalculateActionPerformed(null);
			}
		});
		JButton finish = (JButton) field(MyTutorialDialog.class, "jButtonCalculate");
		for (int i = 0; i < 40 && !finish.isEnabled(); i++) {
			Thread.sleep(100);
		}
		assertTrue(finish.isEnabled());
	}

	static MyTutorialDialog findTutorial() {
		MyTutorialDialog found = null;
		for (java.awt.Window window : java.awt.Window.getWindows()) {
			if (window instanceof MyTutorialDialog && window.isVisible()) {
				found = (MyTutorialDialog) window;
			}
		}
		return found;
	}
}
