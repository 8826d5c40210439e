/*
 * Walks the tutorial dialog through its pages by working the calculator behind it. Each step
 * polls, with a time limit, until the dialog notices the user's action and enables its next label
 * or button. findTutorial locates the dialog among all windows. The dialog's buttons and labels
 * are read as static fields, by passing the class to TestHome.field.
 */
import static org.junit.Assert.*;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.Before;

public class MyTutorialDialogTest {
	MyCalculator calculator;

	@Before
	public void setUp() {
		TestHome.clear();
		calculator = new MyCalculator();
	}

	/**
	 * Returns the last visible MyTutorialDialog among all windows, or null if none is visible.
	 */
	static MyTutorialDialog findTutorial() {
		MyTutorialDialog found = null;
		for (java.awt.Window window : java.awt.Window.getWindows()) {
			if (window instanceof MyTutorialDialog && window.isVisible()) {
				found = (MyTutorialDialog) window;
			}
		}
		return found;
	}

	@org.junit.Test
	public void tutorialSkipsAndRunsToFinish() throws Exception {
		// The cleared home folder has no record of a finished tutorial.
		assertFalse(Test.isTutorialComplete());
		TestHome.show(calculator);
		MyTutorialDialog.displayDialog(calculator);
		// Waits up to five seconds, 100 rounds of 50 ms, for the dialog to appear.
		for (int i = 0; i < 100 && findTutorial() == null; i++) {
			Thread.sleep(50);
		}
		final JButton skip = (JButton) TestHome.field(findTutorial(), "jButton1");
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				skip.doClick();
			}
		});
		assertTrue(Test.isTutorialComplete());
		// Skipping marks the tutorial complete and closes the dialog.
		assertNull(findTutorial());

		MyTutorialDialog.displayDialog(calculator);
		for (int i = 0; i < 100 && findTutorial() == null; i++) {
			Thread.sleep(50);
		}
		((JButton) TestHome.field(MyTutorialDialog.class, "jButtonIntro")).doClick();
		calculator.setSelectedComponent(calculator.aliasManagerPanel);
		AliasManagerPanel panel = calculator.aliasManagerPanel;
		panel.myAliasCreator.textFieldAliasName.setText("Raider");
		JLabel step2 = (JLabel) TestHome.field(MyTutorialDialog.class, "jLabelAlias2");
		// Polls up to four seconds for the dialog to react to the alias name.
		for (int i = 0; i < 40 && !step2.isEnabled(); i++) {
			Thread.sleep(100);
		}
		assertTrue(step2.isEnabled());
		// Only the second step is enabled after naming the alias; the third is still off.
		assertFalse(((JLabel) TestHome.field(MyTutorialDialog.class, "jLabelAlias3")).isEnabled());
		panel.addButton.doClick();
		for (int i = 0; i < 8; i++) {
			panel.myAliasCreator.textFieldAliasName.dispatchEvent(new java.awt.event.KeyEvent(
				panel.myAliasCreator.textFieldAliasName, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, java.awt.event.KeyEvent.VK_R, 'r'));
			((javax.swing.JTable) (Object) panel.myAliasCreator.tableTechnology).setValueAt("1", i, 1);
		}
		panel.saveButton.doClick();
		JButton next = (JButton) TestHome.field(MyTutorialDialog.class, "jButtonAlias");
		for (int i = 0; i < 40 && !next.isEnabled(); i++) {
			Thread.sleep(100);
		}
		assertTrue(next.isEnabled());
		next.doClick();

		final MyCalcPanelUi calc = (MyCalcPanelUi) calculator.getComponentAt(0);
		calculator.setSelectedComponent(calc);
		// Index 1 selects an alias from the attacker list before the run that the last step waits
		// for.
		calc.setComboBoxAttackerAliasesSelectedIndex(1);
		calc.setTextAreaInputText(MyCalcPanelUiTest.tutorialInput);
		MyCalcPanelUiTest.run(calc, new Runnable() {
			public void run() {
				calc.buttonCalculateActionPerformed(null);
			}
		});
		JButton finish = (JButton) TestHome.field(MyTutorialDialog.class, "jButtonCalculate");
		for (int i = 0; i < 40 && !finish.isEnabled(); i++) {
			Thread.sleep(100);
		}
		assertTrue(finish.isEnabled());
	}

	@org.junit.Test
	public void tutorialOpensOnItsOwnAndGoesToTheAliasPage() throws Exception {
		MyTutorialDialog.main(new String[0]);
		MyTutorialDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			dialog = findTutorial();
		}
		assertNotNull(dialog);
		final javax.swing.JButton next = (javax.swing.JButton) TestHome.field(MyTutorialDialog.class, "jButtonIntro");
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				next.doClick();
			}
		});
		// After one click on the intro button, the page title changes to the alias step.
		assertEquals("Set Up Your Alias (2/3)", dialog.getTitle());
		dialog.dispose();
	}
}
