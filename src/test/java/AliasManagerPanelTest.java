/*
 * Drives the alias manager tab of a newly built calculator through its name field, technology
 * table and buttons. It then checks where a saved alias shows up: units.txt, the units tab's text
 * area, the panel's alias list model and the attacker combo box of calculator tab 0. Each test
 * first calls TestHome.clear() and builds its own MyCalculator, taking the panel from the
 * calculator's field.
 */
import static org.junit.Assert.*;

import org.junit.Before;

public class AliasManagerPanelTest {
	/**
	 * Both fields are rebuilt in setUp before every test.
	 */
	MyCalculator calculator;
	AliasManagerPanel panel;

	@Before
	public void setUp() {
		TestHome.clear();
		calculator = new MyCalculator();
		panel = calculator.aliasManagerPanel;
	}

	/**
	 * Fills column 1 of the table's first eight rows with the armour and laser levels, then six
	 * zeros. Before each cell is set, a key release of 'r' is dispatched to the alias name field.
	 */
	void enterLevels(String armour, String laser) {
		String[] levels = { armour, laser, "0", "0", "0", "0", "0", "0" };
		for (int i = 0; i < levels.length; i++) {
			panel.myAliasCreator.textFieldAliasName.dispatchEvent(new java.awt.event.KeyEvent(
				panel.myAliasCreator.textFieldAliasName, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, java.awt.event.KeyEvent.VK_R, 'r'));
			((javax.swing.JTable) (Object) panel.myAliasCreator.tableTechnology).setValueAt(levels[i], i, 1);
		}
	}

	@org.junit.Test
	public void savedAliasReachesUnitsFileCalculatorsAndFlatList() throws Exception {
		// Saving before any alias has been added must not write Raider to units.txt.
		panel.saveButtonActionPerformed(null);
		assertFalse(TestHome.read("units.txt").contains("Raider"));
		panel.myAliasCreator.textFieldAliasName.setText("Raider");
		panel.addButton.doClick();
		assertTrue(panel.isAliasAdded());
		// The expected stats below follow from these levels. Armour 10 gives 1.5 times and laser
		// 12 gives 1.6 times the fighters' base of 2, so power is 3.2 and armour is 3.0.
		enterLevels("10", "12");
		assertTrue(panel.areTechnologiesSpecified());
		panel.saveButton.doClick();
		assertTrue(panel.isAliasSaved());
		assertTrue(TestHome.read("units.txt").contains("Alias:Raider\nfighters"));
		assertTrue(calculator.myUnitsPanel.jTextAreaUndoable.getText().contains("Alias:Raider"));
		assertTrue(panel.aliasListModel.contains("Raider"));
		MyAstroFleet raider = Test.parseAlias("Raider");
		assertEquals(2 * 1.6, raider.getUnitPower("fighters"), 1e-9);
		assertEquals(2 * 1.5, raider.getUnitArmour("fighters"), 1e-9);

		// Index 1 of tab 0's attacker alias combo box must be the alias just saved.
		MyCalcPanelUi calc = (MyCalcPanelUi) calculator.getComponentAt(0);
		calc.setComboBoxAttackerAliasesSelectedIndex(1);
		assertEquals("Raider", calc.getAttackerAliasName());

		// Saving Raider again with zero levels must replace its block rather than add a second
		// one. The first and last index of the header then coincide, and fighters power drops back
		// to 2.0.
		enterLevels("0", "0");
		panel.saveButton.doClick();
		String units = TestHome.read("units.txt");
		assertEquals(units.indexOf("Alias:Raider"), units.lastIndexOf("Alias:Raider"));
		assertEquals(2.0, Test.parseAlias("Raider").getUnitPower("fighters"), 1e-9);
	}

	@org.junit.Test
	public void ctrlSInTheTechnologyTableSavesTheAlias() throws Exception {
		// The calculator is shown in a frame for the key press and disposed at the end.
		javax.swing.JFrame frame = TestHome.show(calculator);
		calculator.setSelectedComponent(panel);
		panel.myAliasCreator.textFieldAliasName.setText("Raider");
		panel.addButton.doClick();
		enterLevels("10", "12");
		// Ctrl+S on the technology table must save on its own, since the save button is never
		// clicked in this test.
		TestHome.pressCtrl((java.awt.Component) (Object) panel.myAliasCreator.tableTechnology, java.awt.event.KeyEvent.VK_S);
		assertTrue(TestHome.read("units.txt").contains("Alias:Raider\nfighters"));
		MyCalcPanelUi calc = (MyCalcPanelUi) calculator.getComponentAt(0);
		calc.setComboBoxAttackerAliasesSelectedIndex(1);
		assertEquals("Raider", calc.getAttackerAliasName());
		frame.dispose();
	}

	@org.junit.Test
	public void typingTheNameAfterTheLevelsGeneratesTheAlias() {
		// The levels are set with no key events, so only the keyReleased call below can produce
		// the generated text.
		for (int i = 0; i < 8; i++) {
			((javax.swing.JTable) (Object) panel.myAliasCreator.tableTechnology).setValueAt("0", i, 1);
		}
		panel.myAliasCreator.textFieldAliasName.setText("Raider");
		// The handler is called directly with a null event.
		panel.myAliasCreator.keyReleased(null);
		assertTrue(panel.myAliasCreator.textAreaGeneratedAlias.getText().contains("Raider"));
	}

	@org.junit.Test
	public void aLevelThatIsNotANumberIsNotSaved() throws Exception {
		panel.myAliasCreator.textFieldAliasName.setText("Raider");
		panel.addButton.doClick();
		// A non-numeric armour level makes areTechnologiesSpecified false, and the save that
		// follows writes nothing.
		enterLevels("abc", "12");
		assertFalse(panel.areTechnologiesSpecified());
		panel.saveButton.doClick();
		assertFalse(TestHome.read("units.txt").contains("Raider"));
	}

	@org.junit.Test
	public void editedFlatListRenamesTheCalculatorsAliases() {
		// Editing the header in the units tab, then selecting tab 0, must rename Default to Home
		// in both the combo box and the alias list.
		calculator.setSelectedComponent(calculator.myUnitsPanel);
		calculator.myUnitsPanel.jTextAreaUndoable.setText(
			calculator.myUnitsPanel.jTextAreaUndoable.getText().replace("Alias: Default", "Alias: Home"));
		calculator.setSelectedIndex(0);
		assertEquals("Home", ((MyCalcPanelUi) calculator.getComponentAt(0)).getAttackerAliasName());
		assertTrue(panel.aliasListModel.contains("Home"));
	}
}
