/*
 * Checks the tabbed main window: the tabs built on first start, the default units file, the error
 * tab, and tab handling by key and menu. It also checks static helpers reached through Test for
 * number formatting, line normalising and writing options. Each test calls TestHome.clear() first
 * and builds its own calculator.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

import org.junit.Before;


public class MyCalculatorTest {
	@Before
	public void setUp() {
		TestHome.clear();
	}

	@org.junit.Test
	public void firstStartBuildsEveryTabAndWritesTheDefaultUnits() throws Exception {
		MyCalculator calculator = new MyCalculator();
		// There are thirteen tabs in a fixed order: three calculators, then alias manager, units,
		// debris, fleet scheduler, guild activity, builder, options, help, log and errors.
		Class<?>[] expected = { MyCalcPanelUi.class, MyCalcPanelUi.class, MyCalcPanelUi.class, AliasManagerPanel.class,
			MyUnitsPanel.class, MyDebrisCalculator.class, MyFleetLauncherSchedulerPanel.class, MyGuildActivityPanel.class,
			MyAstroBuilder.class, MyOptionsPanel.class, MyHelpPane.class, MyLogPanel.class, MyErrorPanel.class };
		assertEquals(expected.length, calculator.getTabCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], calculator.getComponentAt(i).getClass());
		}
		assertSame(calculator.myHelpPane, calculator.getSelectedComponent());
		assertTrue(TestHome.read("units.txt").startsWith("Alias: Default\n"));
		assertTrue(calculator.myUnitsPanel.jTextAreaUndoable.getText().startsWith("Alias: Default"));
		assertEquals("Default", ((MyCalcPanelUi) calculator.getComponentAt(0)).getAttackerAliasName());

		// A second calculator on the same home must open on tab 0 and report no file error.
		MyCalculator second = new MyCalculator();
		assertEquals(0, second.getSelectedIndex());
		assertFalse(second.myErrorPanel.jTextAreaUndoable.getText().contains("Cannot write or read"));
	}

	@org.junit.Test
	public void errorTextReachesTheErrorsTab() {
		MyCalculator calculator = new MyCalculator();
		calculator.addErrorText("something failed");
		assertTrue(calculator.myErrorPanel.jTextAreaUndoable.getText().contains("something failed"));
	}

	@org.junit.Test
	public void closingAWaveTabFromTheMenuRemovesIt() {
		MyCalculator calculator = new MyCalculator();
		MyCalcPanelUi wave = new MyCalcPanelUi(0.85);
		// isChildTab is set by hand, and closeTab removes the selected tab.
		wave.isChildTab = true;
		calculator.insertTab("", null, wave, "", 1);
		calculator.setSelectedComponent(wave);
		int tabs = calculator.getTabCount();
		calculator.closeTab(null);
		assertEquals(tabs - 1, calculator.getTabCount());
		assertEquals(-1, calculator.indexOfComponent(wave));
	}

	@org.junit.Test
	public void keysInsertCloseAndStepThroughCalculatorTabs() {
		MyCalculator calculator = new MyCalculator();
		javax.swing.JFrame frame = TestHome.show(calculator);
		calculator.setSelectedIndex(1);
		// Ctrl+T inserts a calculator to the right of the selected tab and selects it.
		TestHome.pressCtrl(calculator, KeyEvent.VK_T);
		assertEquals(2, calculator.getSelectedIndex());
		Component inserted = calculator.getSelectedComponent();
		assertTrue(inserted instanceof MyCalcPanelUi);
		// The tooltip holds the tab's number. After that tab is closed with Ctrl+Q, the next
		// Ctrl+T must reuse the number.
		String number = calculator.getToolTipTextAt(2);
		TestHome.pressCtrl(calculator, KeyEvent.VK_T);
		calculator.setSelectedComponent(inserted);
		TestHome.pressCtrl(calculator, KeyEvent.VK_Q);
		assertEquals(-1, calculator.indexOfComponent(inserted));
		TestHome.pressCtrl(calculator, KeyEvent.VK_T);
		assertEquals(number, calculator.getToolTipTextAt(calculator.getSelectedIndex()));

		int at = calculator.getSelectedIndex();
		Component right = calculator.getSelectedComponent();
		TestHome.pressCtrl(calculator, KeyEvent.VK_I);
		assertEquals(at, calculator.getSelectedIndex());
		assertTrue(calculator.getSelectedComponent() instanceof MyCalcPanelUi);
		assertEquals(at + 1, calculator.indexOfComponent(right));
		TestHome.pressCtrl(calculator, KeyEvent.VK_1);
		assertEquals(at - 1, calculator.getSelectedIndex());
		TestHome.pressCtrl(calculator, KeyEvent.VK_2);
		assertEquals(at, calculator.getSelectedIndex());
		frame.dispose();
	}

	@org.junit.Test
	public void historyAndInsertsSurviveClosedCalculators() {
		MyCalculator calculator = new MyCalculator();
		javax.swing.JFrame frame = TestHome.show(calculator);
		Component first = calculator.getComponentAt(0);
		Component second = calculator.getComponentAt(1);
		calculator.setSelectedComponent(first);
		calculator.setSelectedComponent(second);
		// Ctrl+3 and Ctrl+4 move through the selection history. After the second tab is closed,
		// Ctrl+4 must still land on a calculator.
		TestHome.pressCtrl(calculator, KeyEvent.VK_3);
		calculator.setSelectedComponent(second);
		calculator.closeTab(null);
		TestHome.pressCtrl(calculator, KeyEvent.VK_4);
		assertTrue(calculator.getSelectedComponent() instanceof MyCalcPanelUi);

		calculator.setSelectedIndex(1);
		calculator.insertNewTab(null);
		calculator.setSelectedIndex(1);
		calculator.closeTab(null);
		// After an inserted calculator is closed, tab 1 shows the same icon as tab 0. Later
		// inserts also get icons.
		assertEquals(calculator.getIconAt(0), calculator.getIconAt(1));
		calculator.setSelectedIndex(0);
		calculator.insertNewTab(null);
		calculator.setSelectedIndex(1);
		calculator.insertNewTab(null);
		assertNotNull(calculator.getIconAt(1));
		assertNotNull(calculator.getIconAt(2));

		// Closes every leading calculator tab. A debris panel inserted next must be closed again
		// by menuItemCloseOtherTab, restoring the count.
		while (calculator.getComponentAt(0) instanceof MyCalcPanelUi) {
			calculator.setSelectedIndex(0);
			calculator.closeTab(null);
		}
		int tabs = calculator.getTabCount();
		calculator.menuItemNewDebrisSharePanel.doClick();
		calculator.menuItemCloseOtherTab.doClick();
		assertEquals(tabs, calculator.getTabCount());
		frame.dispose();
	}

	@org.junit.Test
	public void menuInsertsPanelsRightOfTheSelectedTabAndClosesThem() {
		MyCalculator calculator = new MyCalculator();
		JMenuItem[] items = { calculator.menuItemNewGuildActivityPanel, calculator.menuItemNewDebrisSharePanel,
			calculator.menuItemNewFleetSchedulerPanel, calculator.menuItemNewAstroBuilderPanel };
		Class<?>[] panels = { MyGuildActivityPanel.class, MyDebrisCalculator.class, MyFleetLauncherSchedulerPanel.class, MyAstroBuilder.class };
		int tabs = calculator.getTabCount();
		for (int i = 0; i < items.length; i++) {
			calculator.setSelectedIndex(0);
			items[i].doClick();
			// With tab 0 selected, each item inserts its panel at index 1 and selects it, and
			// menuItemCloseOtherTab then removes it.
			assertEquals(1, calculator.getSelectedIndex());
			assertEquals(panels[i], calculator.getSelectedComponent().getClass());
			calculator.menuItemCloseOtherTab.doClick();
			assertEquals(tabs, calculator.getTabCount());
			assertTrue(calculator.getComponentAt(1) instanceof MyCalcPanelUi);
		}
		// With a calculator selected, menuItemCloseOtherTab must leave the tab count unchanged.
		calculator.setSelectedIndex(0);
		calculator.menuItemCloseOtherTab.doClick();
		assertEquals(tabs, calculator.getTabCount());
	}

	@org.junit.Test
	public void formatNumberGroupsThousandsAndKeepsSignAndDecimals() {
		// -1234567.50 becomes -1,234,567.50. The debris variant keeps the leading padding of the
		// %18.3f width and three decimals, and roundDouble(2, 2.345) must give exactly 2.35.
		assertEquals("-1,234,567.50", Test.formatNumber("-1234567.50"));
		assertEquals("     1,234,567.500", Test.formatNumberDebris(String.format("%18.3f", 1234567.5)));
		assertEquals(2.35, Test.roundDouble(2, 2.345), 0);
	}

	@org.junit.Test
	public void normalizeLineExpandsSuffixesJoinsNamesAndAbbreviations() {
		// The line is lower-cased, 'Heavy Bombers' is joined and k becomes e+03, and '/'
		// disappears. FT and cr expand to fighters and cruiser, and the <Default> tag and outer
		// spaces are dropped, while newlines are kept.
		assertEquals("heavybombers 1.5e+03 2e+03", Test.normalizeLine("Heavy Bombers 1.5k / 2k"));
		assertEquals("fighters 100e+03", Test.normalizeLine("FT 100k"));
		assertEquals("cruiser 1e+03", Test.normalizeLine("<Default>  cr 1k "));
		assertEquals("attack force\nfighters 5", Test.normalizeLine("Attack Force\nFighters 5"));
	}

	@org.junit.Test
	public void writeOptionsMergesIntoTheExistingFile() throws Exception {
		// The file's DebrisHeaderPlayer:red must stay rather than the white passed in, and the
		// unrelated 'keep me' line must survive. getCopyState("Player") must follow the unchecked
		// box, not the file's true, and writing the tutorialComplete key must make
		// isTutorialComplete true.
		TestHome.write("advanced.cfg", "DebrisHeaderPlayer:red\nPlayer:true\nkeep me\n");
		MyDebrisCalculator debris = new MyDebrisCalculator();
		JCheckBoxMenuItem player = new JCheckBoxMenuItem("Player", false);
		Test.writeOptionsToFile(null, new JCheckBoxMenuItem[] { player }, null,
			new String[] { "DebrisHeaderPlayer:", "", MyConstants.tutorialComplete },
			new String[] { "white", "x", "" });
		String text = TestHome.read("advanced.cfg");
		assertTrue(text.contains("DebrisHeaderPlayer:red\n"));
		assertFalse(text.contains("DebrisHeaderPlayer:white"));
		assertTrue(text.contains("keep me\n"));
		assertFalse(debris.getCopyState("Player"));
		assertTrue(Test.isTutorialComplete());
	}
}
