/*
 * Holds nine option check boxes and a debris factor field in one column. The constructor lays them
 * out and loads advanced.cfg; readFactor validates the factor and keeps the last good value,
 * writeOptionsFile merges the controls back into the file, and setCalculatorOptions pushes the
 * values into each MyCalcPanelUi tab of the parent MyCalculator. startMonitoringChanges and
 * stopMonitoringChanges take snapshots whose comparison tells whether anything changed in between.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Options tab: one control for each option of MyCalcPanelUi.updateOptions, kept in
 * advanced.cfg and pushed into every calculator tab.
 */
public class MyOptionsPanel extends JPanel {
	JCheckBox tacticalCommander = new JCheckBox("Tactical Commander");
	JCheckBox commandCenters = new JCheckBox("Command Centers");
	JCheckBox defenseCommander = new JCheckBox("Defense Commander");
	JCheckBox applyDefensesToAttacker = new JCheckBox("Apply Defenses To Attacker");
	JCheckBox lowLevel = new JCheckBox("Low Level");
	JCheckBox multiDrop = new JCheckBox("Multi Drop");
	JCheckBox customDrop = new JCheckBox("Custom Drop");
	JCheckBox zeroFleet = new JCheckBox("Zero Fleet");
	JCheckBox checkInputs = new JCheckBox("Check Inputs");
	/**
	 * Order matters: the file keys are these boxes' labels, and optionsText joins their states in
	 * this order.
	 */
	JCheckBox[] checkBoxes = { tacticalCommander, commandCenters, defenseCommander, applyDefensesToAttacker,
		lowLevel, multiDrop, customDrop, zeroFleet, checkInputs };
	/**
	 * Its name, set in the constructor, is the key of its line in advanced.cfg.
	 */
	JTextField debrisFactor = new JTextField("0.85");
	/**
	 * Last factor readFactor accepted; this value goes to the calculators even while the field
	 * shows an unreadable one.
	 */
	double factor = 0.85;
	String startChangesText = "";
	String stopChangesText = "";

	public MyOptionsPanel() {
		setName("");
		debrisFactor.setName("DebrisFactor");
		checkInputs.setSelected(true);
		setLayout(new GridLayout(0, 1));
		for (int i = 0; i < checkBoxes.length; i++) {
			add(checkBoxes[i]);
		}
		JPanel factorPanel = new JPanel(new GridLayout(1, 2));
		factorPanel.add(new JLabel("Debris Factor"));
		factorPanel.add(debrisFactor);
		add(factorPanel);
		readOptionsFile();
	}

	/**
	 * Takes the options that advanced.cfg holds; the others keep their defaults.
	 */
	void readOptionsFile() {
		try {
			Vector<String> lines = Test.readLines(MyConstants.advancedOptionsFileName);
			for (String line : lines) {
				for (int i = 0; i < checkBoxes.length; i++) {
					if (line.startsWith(checkBoxes[i].getText() + ":")) {
						// Boolean.parseBoolean gives true only for the text "true" in any case, so
						// any other value, including an empty one, turns the box off.
						checkBoxes[i].setSelected(Boolean.parseBoolean(line.substring(checkBoxes[i].getText().length() + 1)));
					}
				}
				if (line.startsWith(debrisFactor.getName() + ":")) {
					debrisFactor.setText(line.substring(debrisFactor.getName().length() + 1));
				}
			}
		} catch (Exception e) {
			if (Test.enableStackTrace) e.printStackTrace();
		}
		// Validates whatever the field now holds, so a bad factor in the file turns the field pink
		// and leaves 0.85 in use.
		readFactor();
	}

	/**
	 * A factor that is not a positive number is not taken: the field turns pink and the previous
	 * factor stays in use.
	 */
	boolean readFactor() {
		try {
			double d = Double.parseDouble(debrisFactor.getText().trim());
			if (d > 0) {
				factor = d;
				debrisFactor.setBackground(Color.white);
				return true;
			}
		} catch (NumberFormatException e) {
		}
		debrisFactor.setBackground(Color.pink);
		return false;
	}

	String optionsText() {
		String text = debrisFactor.getText();
		for (int i = 0; i < checkBoxes.length; i++) {
			// The snapshot is the factor text followed by the nine booleans, such as
			// "0.85falsefalse...true"; only the equality of two snapshots is used.
			text += checkBoxes[i].isSelected();
		}
		return text;
	}

	public void startMonitoringChanges() {
		startChangesText = optionsText();
	}

	public void stopMonitoringChanges() {
		stopChangesText = optionsText();
	}

	/**
	 * Both snapshots start as empty strings, so before either monitoring call this returns false.
	 */
	public boolean didChangesOccur() {
		return !startChangesText.equals(stopChangesText);
	}

	/**
	 * Keeps the options in advanced.cfg; the factor only when it can be read.
	 */
	public void writeOptionsFile() {
		JComponent[] options = checkBoxes;
		// The field is added only when readFactor accepts it, so a pink factor never replaces the
		// saved one; the boxes are written regardless.
		if (readFactor()) {
			// An array created as JCheckBox[] cannot hold the text field, so copyOf with
			// JComponent[].class makes an array of the wider type with one empty slot at the end.
			options = java.util.Arrays.copyOf(options, checkBoxes.length + 1, JComponent[].class);
			options[checkBoxes.length] = debrisFactor;
		}
		try {
			Test.writeOptionsToFile(options, null, null, null, null);
		} catch (Exception e) {
			if (Test.enableStackTrace) e.printStackTrace();
			addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
		}
	}

	/**
	 * Hands the options to every calculator tab of the MyCalculator that holds this panel.
	 */
	public void setCalculatorOptions() {
		readFactor();
		if (getParent() instanceof MyCalculator) {
			MyCalculator calculator = (MyCalculator) getParent();
			for (int i = 0; i < calculator.getTabCount(); i++) {
				Component component = calculator.getComponentAt(i);
				if (component instanceof MyCalcPanelUi) {
					((MyCalcPanelUi) component).updateOptions(tacticalCommander.isSelected(), commandCenters.isSelected(),
						defenseCommander.isSelected(), applyDefensesToAttacker.isSelected(), lowLevel.isSelected(),
						multiDrop.isSelected(), customDrop.isSelected(), zeroFleet.isSelected(), factor,
						checkInputs.isSelected());
				}
			}
		}
	}

	public void addErrorText(String text) {
		if (getParent() instanceof MyCalculator) {
			((MyCalculator) getParent()).addErrorText(text);
		}
	}

	public void addKeyListenerAll(MyCalculator keyListener) {
		Component[] children = getComponents();
		for (int i = 0; i < children.length; i++) {
			children[i].addKeyListener(keyListener);
		}
		debrisFactor.addKeyListener(keyListener);
	}
}
