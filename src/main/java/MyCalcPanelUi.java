/*
 * Swing panel that takes a battle description typed into an editable text area, parses the
 * attacking and defending fleets with the chosen aliases, runs battle simulations on background
 * threads and shows HTML results below the input. Alias names come from lines starting with alias:
 * in a file and are cached in a static list that every panel shares. Each calculation request
 * starts a new CalculateThread, which picks a mode (plain calculation, wave, zero fleet, custom,
 * multi or share drops) and writes into the output pane and copyPasteResults. Wave runs open a
 * child panel as a new tab after the current one, carrying over the result chain, options and
 * control states. The held results feed the log file and two clipboard paths, one plain and one
 * with BBCode tags.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.TransferHandler;

/**
 * Represents the actual input panel of the calculator.
 */
public class MyCalcPanelUi extends JPanel implements MouseListener {
	/**
	 * Shared settings object from Test; it supplies the alias file name, default input text,
	 * option names, unit names, log file name and version number used below.
	 */
	static MyConstants myConstants = Test.myConstants;
	private JPanel aliasSelectionPanel;
	private JCheckBox applyDefensesToAttackerCheckbox;
	private JLabel attackerAliasLabel;
	private JCheckBox autoRepairAttackerCheckbox;
	private JCheckBox autoRepairDefenderCheckbox;
	private JLabel autoRepairLabel;
	private JPanel autoRepairPanel;
	private JButton buttonCalculate;
	private JButton buttonWave;
	private JButton buttonZeroFleet;
	private JPanel calculatePanel;
	private JPanel calculatorPanel;
	private JComboBox comboBoxAttackerAliases;
	private JComboBox comboBoxDefenderAliases;
	private JLabel commandCentersLabel;
	private JLabel defenderAliasLabel;
	private JLabel defenseCommanderLevelLabel;
	private JPanel defensesPanel;
	private JCheckBox lowDefenderLevelCheckbox;
	private JSpinner spinnerCommandCenter;
	private JSpinner spinnerDefenseCommander;
	private JSpinner spinnerTacticalCommander;
	private JLabel statusLabel;
	private JLabel tacticalCommanderLevelLabel;
	/**
	 * Input editor with an attacking section and a defending section; it is built with this panel
	 * and the shared alias list.
	 */
	private JTextAreaUndoable textAreaInput;
	private JScrollPane textAreaInputScrollPane;
	/**
	 * Read-only HTML view of results and error messages; the constructor gives it CalcTransfer, so
	 * copying from it goes through getTransferData.
	 */
	private JTextPane textPaneOutput;
	private JScrollPane textPaneOutputScrollPane;
	/**
	 * Results currently held by this panel; they drive both copy paths and the log entry written
	 * at the end of each run, and stay null until a run stores results.
	 */
	MyAstroBattleResults copyPasteResults = null;
	/**
	 * Results of the wave chain that led to this panel, oldest first; child tabs get a new vector
	 * with these entries plus their own newest result, and overall totals are folded over it.
	 */
	Vector<MyAstroBattleResults> vecBattleResults = null;
	/**
	 * Set to true on panels created by a wave run.
	 */
	boolean isChildTab = false;
	/**
	 * Starts at 1; each wave child gets its parent's number plus one, shown in the child's status
	 * label.
	 */
	int waveNumber = 1;
	/**
	 * Selections remembered by saveAlias so that loadAlias can pick them again after the combo
	 * boxes are rebuilt.
	 */
	String savedAttackerAlias = null;
	String savedDefenderAlias = null;

	public String getStatusLabel() {
		return statusLabel.getText();
	}

	/**
	 * Call before fillComboBoxes, which empties both boxes and so loses the selections.
	 */
	public void saveAlias() {
		savedAttackerAlias = (String) comboBoxAttackerAliases.getSelectedItem();
		savedDefenderAlias = (String) comboBoxDefenderAliases.getSelectedItem();
	}

	/**
	 * A name no longer in the list leaves a non-editable combo box as it is, and a null name
	 * clears the selection.
	 */
	public void loadAlias() {
		comboBoxAttackerAliases.setSelectedItem(savedAttackerAlias);
		comboBoxDefenderAliases.setSelectedItem(savedDefenderAlias);
	}

	public boolean getIsChildTab() {
		return isChildTab;
	}
	/**
	 * Fleets handed in through setOriginals and passed to the parsers, and for custom drops to the
	 * unit add call; they stay null until set.
	 */
	MyAstroFleet originalAttacker = null;
	MyAstroFleet originalDefender = null;
	MyAstroFleet originalAttackerResults = null;

	public void setOriginals(MyAstroFleet originalAttacker,
			MyAstroFleet originalDefender, MyAstroFleet originalAttackerResults) {
		this.originalAttacker = originalAttacker;
		this.originalDefender = originalDefender;
		this.originalAttackerResults = originalAttackerResults;
	}
	/**
	 * Right-click menu on the output pane; its one item copies the selected results without BBCode
	 * tags.
	 */
	JPopupMenu textPaneOutputOptions = new JPopupMenu();
	JMenuItem menuItemRegularCopy = new JMenuItem("Copy Without BBCode");
	/**
	 * Factor passed to every battle and drop calculation; set by the constructor and replaced by
	 * updateOptions.
	 */
	double factor = 0.85;
	/**
	 * Alias names from the alias file, shared by every panel through this static field and read
	 * only while the list is empty.
	 */
	static Vector<String> aliases = null;
	/**
	 * Option flags kept so that a wave can hand the same set to its child tab through
	 * updateOptions.
	 */
	boolean optTacticalCommander = false;
	boolean optCommandCenter = false;
	boolean optDefenseCommander = false;
	boolean optDefensesOwner = false;
	boolean optLowLevel = false;
	boolean optMultiDrop = false;
	boolean optCustomDrop = false;
	boolean optZeroFleet = false;
	double optFactor = 0.85;
	boolean optCheckInputs = true;
	/**
	 * Set by plain, wave and zero-fleet runs; wave and zero-fleet runs check it and clear the held
	 * results before they start.
	 */
	boolean wasCalculatePressed = false;

	/**
	 * Passes a key event to the input area's own key handler.
	 */
	public void pressTextAreaInputKey(KeyEvent ke) {
		textAreaInput.keyPressed(ke);
	}

	/**
	 * Focuses the input, moves the caret to the start and selects the attacking section, so typing
	 * replaces that section.
	 */
	public void giveFocusToTextArea() {
		textAreaInput.requestFocusInWindow();
		textAreaInput.setCaretPosition(0);
		textAreaInput.selectAttackingText();
	}

	/**
	 * Order matters: aliases load before initComponents because the input area is built with the
	 * shared list, and the combo boxes are filled only once initComponents has created them.
	 */
	public MyCalcPanelUi(double factor) {
		aliases = getAliases(myConstants.fileName);
		this.factor = factor;
		initComponents();
		textPaneOutput.setEditable(false);
		fillComboBoxes();
		textPaneOutput.setTransferHandler(new CalcTransfer());
		textAreaInput.setText(myConstants.defaultCalculatorText);
		textPaneOutputOptions.add(menuItemRegularCopy);
	}

	/**
	 * Forwards the text only when this panel's direct parent is a MyCalculator; every pass reads
	 * that same parent, so with any other parent the text goes nowhere.
	 */
	public void addErrorText(String text) {
		Container par = getParent();
		for (int i = 0; i < 10; i++) {
			par = getParent();

			if (par instanceof MyCalculator) {
				((MyCalculator) par).addErrorText(text);
				break;
			}
		}
	}

	/**
	 * Same parent lookup as addErrorText, used for log text.
	 */
	public void addLogText(String text) {
		Container par = getParent();
		for (int i = 0; i < 10; i++) {
			par = getParent();

			if (par instanceof MyCalculator) {
				((MyCalculator) par).addLogText(text);
				break;
			}
		}
	}

	private boolean enableFeatures(byte num) {
		byte temp = (byte) (num & (byte) (1));
		Component[] comps = this.getComponents();
		for (int i = 0; i < comps.length; i++) {
			comps[i].setEnabled(false);
		}
		textAreaInput.setEnabled(false);
		this.setEnabled(false);
		return temp == 2;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Popup triggers come on press on some platforms and on release on others, so both mouse
	 * events are checked.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		maybeShowPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		maybeShowPopup(e);
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * The menu's corner is placed 5 pixels up and left of the click, so the pointer sits just
	 * inside the menu.
	 */
	public void maybeShowPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			textPaneOutputOptions.show(e.getComponent(), e.getX() - 5, e
					.getY() - 5);
		}
	}

	/**
	 * Replaces only the defending section of the input and leaves the attacking section as it is.
	 */
	public void setDefenderText(String text) {
		textAreaInput.replaceDefendingText(text);
	}

	/**
	 * Stores all ten settings for later hand-off to wave children and shows or hides the commander
	 * spinners and labels, the apply-defenses checkbox and the low-level checkbox. The multi-drop,
	 * custom-drop and zero-fleet flags are only stored; the factor replaces the one used by later
	 * runs.
	 */
	public void updateOptions(boolean _optTacticalCommander, boolean _optCommandCenter, boolean _optDefenseCommander,
			boolean _optDefensesOwner, boolean _optLowLevel, boolean _optMultiDrop, boolean _optCustomDrop, boolean _optZeroFleet,
			double factor, boolean _optCheckInputs) {
		optTacticalCommander = _optTacticalCommander;
		optCommandCenter = _optCommandCenter;
		optDefenseCommander = _optDefenseCommander;
		optDefensesOwner = _optDefensesOwner;
		optLowLevel = _optLowLevel;
		optMultiDrop = _optMultiDrop;
		optCustomDrop = _optCustomDrop;
		optZeroFleet = _optZeroFleet;
		optFactor = factor;
		optCheckInputs = _optCheckInputs;
		spinnerTacticalCommander.setVisible(optTacticalCommander);
		tacticalCommanderLevelLabel.setVisible(optTacticalCommander);
		commandCentersLabel.setVisible(optCommandCenter);
		spinnerCommandCenter.setVisible(optCommandCenter);
		defenseCommanderLevelLabel.setVisible(optDefenseCommander);
		spinnerDefenseCommander.setVisible(optDefenseCommander);
		applyDefensesToAttackerCheckbox.setVisible(optDefensesOwner);
		lowDefenderLevelCheckbox.setVisible(optLowLevel);
		this.factor = optFactor;
	}

	/**
	 * The pane holds HTML, so this returns the markup, not the plain results string.
	 */
	public String getResultsText() {
		return textPaneOutput.getText();
	}

	public String getAttackerText() {
		return textAreaInput.getAttackerText();
	}

	public String getDefenderText() {
		return textAreaInput.getDefenderText();
	}

	public String getAttackerAliasName() {
		return (String) comboBoxAttackerAliases.getSelectedItem();
	}

	/**
	 * Rebuilds both combo boxes from the alias list while keeping the current selections, then
	 * parses the selected attacking alias. Returns null when nothing is selected or parsing fails;
	 * a MyAstroException is also put in front of the output text, other exceptions go only to the
	 * error text.
	 */
	public MyAstroFleet getAttackerAlias() {
		MyAstroFleet myAttacker = null;
		try {
			saveAlias();
			fillComboBoxes();
			loadAlias();
			if (comboBoxAttackerAliases.getSelectedItem() != null) {
				myAttacker = Test.parseAlias(comboBoxAttackerAliases
						.getSelectedItem().toString());
			}
			return myAttacker;
		} catch (MyAstroException exc) {
			if (Test.enableStackTrace) {
				exc.printStackTrace();
			}
			this
					.addErrorText(exc.getMessage() + "\n"
							+ Test.getErrorMessageText(exc));
			textPaneOutput.setText(exc.getMessage() + "<br>"
					+ Test.getErrorMessageTextHtml(exc) + textPaneOutput.getText());
		} catch (Exception exc) {
			if (Test.enableStackTrace) {
				exc.printStackTrace();
			}
			this
					.addErrorText(exc.getMessage() + "\n"
							+ Test.getErrorMessageText(exc));
		}

		return null;
	}

	/**
	 * Registers the calculator as key listener on the direct children, the input and the output,
	 * this panel as mouse listener on the output for the popup, and a listener on the copy item.
	 * Each call adds one more copy-item listener; removeKeyListenerAll removes them all.
	 */
	public void addKeyListenerAll(MyCalculator mc) {
		Component[] allComponents = this.getComponents();
		for (int i = 0; i < allComponents.length; i++) {
			allComponents[i].addKeyListener(mc);
		}

		textAreaInput.addKeyListener(mc);
		textPaneOutput.addKeyListener(mc);
		textPaneOutput.addMouseListener(this);
		menuItemRegularCopy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyWithoutBBCode(e);
			}
		});
	}

	/**
	 * Copies the part of the plain results string under the output selection, with both ends moved
	 * back by one, the start clamped at 0 and the end at the last index. Example: selection 1 to
	 * 11 copies characters 0 to 9; with a 5-character string and selection end 20 the end becomes
	 * 4. With no held results nothing is copied.
	 */
	public void copyWithoutBBCode(ActionEvent e) {
		if (copyPasteResults != null) {
			StringSelection ss = new StringSelection(copyPasteResults.toString()
					.substring(
							Math.max(0, textPaneOutput.getSelectionStart() - 1),
							Math.min(textPaneOutput.getSelectionEnd() - 1,
									Math.max(0, copyPasteResults.toString()
											.length() - 1))));

			// A null owner is passed, so no notice arrives when other contents later replace the
			// clipboard.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
					ss, null);
		}
	}

	/**
	 * Undoes addKeyListenerAll, lets the input area clean itself up and removes every action
	 * listener on the copy item. The result chain is emptied and set to null, so a later wave from
	 * this panel starts a new chain.
	 */
	public void removeKeyListenerAll(MyCalculator mc) {
		Component[] allComponents = this.getComponents();
		for (int i = 0; i < allComponents.length; i++) {
			allComponents[i].removeKeyListener(mc);
		}

		textAreaInput.removeKeyListener(mc);
		textPaneOutput.removeKeyListener(mc);
		textAreaInput.selfCleanUp();
		textPaneOutput.removeMouseListener(this);
		ActionListener[] actionListeners = menuItemRegularCopy
				.getActionListeners();
		for (int i = 0; i < actionListeners.length; i++) {
			menuItemRegularCopy.removeActionListener(actionListeners[i]);
		}
		if (vecBattleResults != null) {
			vecBattleResults.clear();
			vecBattleResults = null;
		}
	}

	/**
	 * Reloads the alias list when it is missing or empty, then rebuilds both boxes with the same
	 * names in the same order, so an index means the same alias in either box. getAliases fills
	 * the static list in place, so its return value is not needed here.
	 */
	public void fillComboBoxes() {
		if ((aliases == null) || (aliases.size() == 0)) {
			getAliases(myConstants.fileName);
		}
		if (aliases != null) {
			comboBoxAttackerAliases.removeAllItems();
			comboBoxDefenderAliases.removeAllItems();
			for (int i = 0; i < aliases.size(); i++) {
				comboBoxAttackerAliases.addItem(aliases.get(i));
				comboBoxDefenderAliases.addItem(aliases.get(i));
			}
		}
	}

	/**
	 * Reads the file only while the shared list is empty; otherwise the cached list comes back
	 * untouched. Each line whose lowercase form starts with alias: adds the rest of the line, with
	 * the prefix in any case and following spaces or tabs removed: Alias:  main fleet gives main
	 * fleet. A missing file leaves the list empty; a read error is reported and keeps the names
	 * added before it.
	 */
	private Vector<String> getAliases(String fileName) {
		if (aliases == null) {
			aliases = new Vector<String>(11);
		}
		BufferedReader buff = null;
		if (aliases.size() == 0) {

			try {
				if (new File(fileName).exists()) {

					buff = new BufferedReader(new FileReader(fileName));

					if (buff != null) {
						String nextLine = null;
						while ((nextLine = buff.readLine()) != null) {
							if (nextLine.toLowerCase().matches("^alias:.*")) {
								aliases.add(nextLine.replaceAll("^[Aa][Ll][Ii][Aa][Ss]:[ \t]*", ""));
							}
						}
						buff.close();
					}
				}
			} catch (Exception e) {
				if (Test.enableStackTrace) {
					e.printStackTrace();
				}
				this.addErrorText(e.getMessage() + "\n"
						+ Test.getErrorMessageText(e));
			}
		}
		return aliases;
	}

	/**
	 * Empties the list every panel shares and rereads the file; combo boxes keep their old items
	 * until fillComboBoxes runs.
	 */
	public void clearAliases() {
		aliases.clear();
		getAliases(myConstants.fileName);
	}

	public void setTextAreaInputText(String text) {
		textAreaInput.setText(text);
	}

	public void setTextPaneOutputText(String text) {
		textPaneOutput.setText(text);
	}

	public void setComboBoxActionSelectedIndex(int index) {
	}

	public void setApplyDefensesToAttackerCheckboxIndex(boolean state) {
		applyDefensesToAttackerCheckbox.setSelected(state);
		applyDefensesToAttackerCheckbox.repaint();
	}

	/**
	 * Index -1 clears the selection; JComboBox throws for an index outside its items.
	 */
	public void setComboBoxAttackerAliasesSelectedIndex(int index) {
		comboBoxAttackerAliases.setSelectedIndex(index);
		comboBoxAttackerAliases.repaint();
	}

	public void setComboBoxDefenderAliasesSelectedIndex(int index) {
		comboBoxDefenderAliases.setSelectedIndex(index);
		comboBoxDefenderAliases.repaint();
	}

	public void setLowDefenderLevelCheckbox(boolean state) {
		lowDefenderLevelCheckbox.setSelected(state);
	}

	/**
	 * Sets the results used by both copy paths and by the log entry at the end of a run; with null
	 * the BBCode copy falls back to the pane's HTML text.
	 */
	public void setCopyPasteResults(MyAstroBattleResults battleResults) {
		copyPasteResults = battleResults;
	}

	public void toggleLowLevelAttack() {
		lowDefenderLevelCheckbox.setSelected(!lowDefenderLevelCheckbox
				.isSelected());
	}

	public void toggleApplyDefensesToAttacker() {
		applyDefensesToAttackerCheckbox
				.setSelected(!applyDefensesToAttackerCheckbox.isSelected());
	}

	public void toggleAutoRepairAttacker() {
		autoRepairAttackerCheckbox
				.setSelected(!autoRepairAttackerCheckbox.isSelected());
	}

	public void toggleAutoRepairDefender() {
		autoRepairDefenderCheckbox
				.setSelected(!autoRepairDefenderCheckbox.isSelected());
	}

	public void increaseTactical() {
		spinnerTacticalCommander.setValue(spinnerTacticalCommander
				.getNextValue());
	}

	/**
	 * The default spinner model has no bounds, so levels can step below zero; runs clamp negative
	 * values to 0 before use.
	 */
	public void decreaseTactical() {
		spinnerTacticalCommander.setValue(spinnerTacticalCommander
				.getPreviousValue());
	}

	public void increaseCommandCenters() {
		spinnerCommandCenter.setValue(spinnerCommandCenter.getNextValue());
	}

	public void decreaseCommandCenters() {
		spinnerCommandCenter.setValue(spinnerCommandCenter.getPreviousValue());
	}

	public void increaseDefenseCommander() {
		spinnerDefenseCommander.setValue(spinnerDefenseCommander
				.getNextValue());
	}

	public void decreaseDefenseCommander() {
		spinnerDefenseCommander.setValue(spinnerDefenseCommander
				.getPreviousValue());
	}

	/**
	 * Parses the defending side from the whole lowercased input, line by line after normalization,
	 * with the alias selected in the attacking box and originalDefender. Returns null on failure
	 * after reporting it; a MyAstroException also replaces the output text.
	 */
	public MyAstroFleet getDefenderFleet() {
		String[] inputText = textAreaInput.getText().toLowerCase().split("\n");
		MyAstroFleet defender = null;
		Test.normalizeLines(inputText);
		try {
			defender = Test.parseDefender(inputText,
					Test
							.parseAlias((String) comboBoxAttackerAliases
									.getSelectedItem()), originalDefender);
		} catch (MyAstroException exc) {
			if (Test.enableStackTrace) {
				exc.printStackTrace();
			}
			this
					.addErrorText(exc.getMessage() + "\n"
							+ Test.getErrorMessageText(exc));
			textPaneOutput.setText(exc.getMessage() + "<br>"
					+ Test.getErrorMessageTextHtml(exc));
		} catch (Exception exc) {
			if (Test.enableStackTrace) {
				exc.printStackTrace();
			}
			this
					.addErrorText(exc.getMessage() + "\n"
							+ Test.getErrorMessageText(exc));
		}

		return defender;
	}

	/**
	 * Inserts at the caret when nothing is selected; otherwise the selection is replaced.
	 */
	public void insertText(String text) {
		if (textAreaInput.getSelectedText() == null) {
			textAreaInput.insert(text, textAreaInput.getCaretPosition());
		} else {
			textAreaInput.replaceRange(text, textAreaInput.getSelectionStart(),
					textAreaInput.getSelectionEnd());
		}
	}

	/**
	 * Every ALIAS in the template becomes the 1-based index of the attacking alias, so the third
	 * entry gives 3 and an empty selection, index -1, gives 0. Then each unit name from the parsed
	 * defender is removed where a space or the end follows it, runs of spaces shrink to one, and
	 * the result goes in at the caret or over the selection.
	 */
	public void specialDrop(String attacker, String string) {
		string = string.replaceAll("ALIAS", ""
				+ (comboBoxAttackerAliases.getSelectedIndex() + 1));

		String[] inputText = textAreaInput.getText().toLowerCase().split("\n");
		MyAstroFleet defender = null;
		Test.normalizeLines(inputText);
		try {
			defender = Test.parseDefender(inputText,
					Test
							.parseAlias((String) comboBoxAttackerAliases
									.getSelectedItem()), originalDefender);
		} catch (MyAstroException exc) {
			if (Test.enableStackTrace) {
				exc.printStackTrace();
			}
			this
					.addErrorText(exc.getMessage() + "\n"
							+ Test.getErrorMessageText(exc));
			textPaneOutput.setText(exc.getMessage() + "<br>"
					+ Test.getErrorMessageTextHtml(exc));
			return;
		} catch (Exception exc) {
			if (Test.enableStackTrace) {
				exc.printStackTrace();
			}
			this
					.addErrorText(exc.getMessage() + "\n"
							+ Test.getErrorMessageText(exc));
			return;
		}

		// A parse failure above has been reported and inserts nothing.
		Vector<String> expandedRDs = defender.getListOfUnits();
		for (int i = 0, isize = expandedRDs.size(); i < isize; i++) {
			// Unit names act as regular expressions and match anywhere in the string, not only at
			// the start of a word.
			string = string.replaceAll(expandedRDs.get(i) + "( |$)", "");
		}
		string = string.replaceAll(" +", " ");
		if (textAreaInput.getSelectedText() == null) {
			textAreaInput.insert(string, textAreaInput.getCaretPosition());
		} else {
			textAreaInput.replaceRange(string, textAreaInput
					.getSelectionStart(),
					textAreaInput.getSelectionEnd());
		}
	}

	/**
	 * Starts a background run that sizes one unit of the attacking alias against the defender for
	 * the power share chosen by dropIndex and inserts the unit text. The 1 only has to differ from
	 * -1, which is what makes run pick CUSTOM_ACTION.
	 */
	public void customDrop(String attacker, int dropIndex) {
		try {
			Thread calculate = new Thread(new CalculateThread(1, attacker,
					dropIndex, true));
			calculate.start();
		} catch (Exception exc) {
			if (Test.enableStackTrace) {
				exc.printStackTrace();
			}
			this
					.addErrorText(exc.getMessage() + "\n"
							+ Test.getErrorMessageText(exc));
		}
	}

	/**
	 * Starts a run with one of the CalculateThread action codes; each call gets its own thread, so
	 * overlapping calls run at the same time over the same widgets.
	 */
	public void performCalculation(int action) {
		try {
			Thread calculate = new Thread(new CalculateThread(action));
			calculate.start();
		} catch (Exception exc) {
			if (Test.enableStackTrace) {
				exc.printStackTrace();
			}
			this
					.addErrorText(exc.getMessage() + "\n"
							+ Test.getErrorMessageText(exc));
		}
	}
	/**
	 * Count of logged battles shared by all panels; it is written into each log entry's header and
	 * footer and raised after a write succeeds.
	 */
	static int battleCount = 0;

	/**
	 * One calculation run. The no-argument form serves the Calculate button, the action form the
	 * wave, zero-fleet and other modes, and the custom form also fixes a unit name and power
	 * share. run reads all inputs from the panel's widgets when it executes, not when the object
	 * is built.
	 */
	class CalculateThread implements Runnable {

		/**
		 * Action codes handled by the switch in run; CUSTOM_ACTION is chosen whenever a custom
		 * unit drop was requested.
		 */
		static final int CALCULATE_NO_RD = 0;
		static final int WAVE_NO_AR = 1;
		static final int WAVE_AR_ATT = 2;
		static final int WAVE_AR_DEF = 3;
		static final int WAVE_AR_ALL = 4;
		static final int CUSTOM_NO_AR = 5;
		static final int CUSTOM_AR_DEF = 6;
		static final int ZERO_FLEET_NO_AR = 7;
		static final int ZERO_FLEET_AR_ATT = 8;
		static final int ZERO_FLEET_AR_DEF = 9;
		static final int ZERO_FLEET_AR_ALL = 10;
		static final int MULTI_DROP_NO_AR = 11;
		static final int SHARE_DROP_NO_AR = 12;
		static final int CUSTOM_ACTION = 13;
		static final int APPLY_BONUS_TO_DEFENDER = 0;
		static final int APPLY_BONUS_TO_ATTACKER = 1;
		/**
		 * -1 means unset; run prefers customAction, then buttonAction, and otherwise keeps the
		 * default action.
		 */
		int buttonPress = -1, customAction = -1, buttonAction = -1;
		/**
		 * Share of the unit's power to size a custom drop for; set only by the custom constructor.
		 */
		double percentage = 1;
		String unitName;
		/**
		 * Indexes from the custom-drop caller: 0 to 9 map to 10% up to 100% of the unit's power,
		 * 10 maps to a multiplier of 100000, and any other index to 70%.
		 */
		static final int PERCENTAGE_10 = 0;
		static final int PERCENTAGE_20 = 1;
		static final int PERCENTAGE_30 = 2;
		static final int PERCENTAGE_40 = 3;
		static final int PERCENTAGE_50 = 4;
		static final int PERCENTAGE_60 = 5;
		static final int PERCENTAGE_70 = 6;
		static final int PERCENTAGE_80 = 7;
		static final int PERCENTAGE_90 = 8;
		static final int PERCENTAGE_100 = 9;
		static final int PERCENTAGE_ALL = 10;
		/**
		 * Passed to the parser of the attacking side; true only for custom unit drops.
		 */
		boolean isDrop = false;

		public CalculateThread() {
		}

		public CalculateThread(int action) {
			buttonAction = action;
		}

		/**
		 * Example: index 4 sets percentage to 0.5, so a unit with power 1000 is sized for a power
		 * of 500.
		 */
		public CalculateThread(int action, String unitName, int index,
				boolean isDrop) {
			customAction = action;
			this.unitName = unitName;
			this.isDrop = isDrop;

			switch (index) {
				case PERCENTAGE_10:
					percentage = .1;
					break;
				case PERCENTAGE_20:
					percentage = .2;
					break;
				case PERCENTAGE_30:
					percentage = .3;
					break;
				case PERCENTAGE_40:
					percentage = .4;
					break;
				case PERCENTAGE_50:
					percentage = .5;
					break;
				case PERCENTAGE_60:
					percentage = .6;
					break;
				case PERCENTAGE_70:
					percentage = .7;
					break;
				case PERCENTAGE_80:
					percentage = .8;
					break;
				case PERCENTAGE_90:
					percentage = .9;
					break;
				case PERCENTAGE_100:
					percentage = 1;
					break;
				case PERCENTAGE_ALL:
					percentage = 100000;
					break;
				default:
					percentage = .7;
					break;
			}
		}

		/**
		 * Tests the raw input with newlines removed; the dot matches any character, so custom
		 * drop, custom_drop and custom.drop all count, and the check is case-sensitive because the
		 * text is not lowercased.
		 */
		public boolean containsCustomDrop() {
			return textAreaInput.getText().replaceAll("\n", "").matches(
					".*(custom.drop).*");
		}

		/**
		 * Same test as containsCustomDrop for multi.drop markers.
		 */
		public boolean containsMultiDrop() {
			return textAreaInput.getText().replaceAll("\n", "").matches(
					".*(multi.drop).*");
		}

		/**
		 * Same test as containsCustomDrop for share.drop markers.
		 */
		public boolean containsShareDrop() {
			return textAreaInput.getText().replaceAll("\n", "").matches(
					".*(share.drop).*");
		}

		/**
		 * Reads all settings, parses both sides, builds the battle, runs the chosen mode and then
		 * logs the held results. Each side is parsed in its own try, so a failure on one side is
		 * reported without hiding errors from the other; a failed side leaves its fleet null.
		 */
		public void run() {
			try {
				// The search finds calcOptions[0] at index 0, so when that entry is not null the
				// default action is 0, CALCULATE_NO_RD, unless customAction or buttonAction
				// overrides it.
				int action = -1;
				String defaultOption = myConstants.calcOptions[0];
				for (int i = 0; i < myConstants.calcOptions.length; i++) {
					if (myConstants.calcOptions[i].equals(defaultOption)) {
						action = i;
						break;
					}
				}

				// Read once here and passed to the battle and the drop modes, where it decides
				// whether commanders are applied to the defender.
				boolean boolApplyDefenses = applyDefensesToAttackerCheckbox
						.isSelected();
				// Lines keep their case here, unlike the lowercased lines used by getDefenderFleet
				// and specialDrop.
				String[] inputText = textAreaInput.getText().split("\n");
				String attackerAlias = null, defenderAlias = null;
				if (comboBoxAttackerAliases.getSelectedItem() != null) {
					attackerAlias = comboBoxAttackerAliases.getSelectedItem()
							.toString();
				}
				if (comboBoxDefenderAliases.getSelectedItem() != null) {
					defenderAlias = comboBoxDefenderAliases.getSelectedItem()
							.toString();
				}
				// With no selection in a box, a null name is passed to parseAlias.
				MyAstroFleet attackerAliasFleet = Test.parseAlias(attackerAlias);
				MyAstroFleet defenderAliasFleet = Test.parseAlias(defenderAlias);
				// Normalization is applied before either parser reads the lines.
				Test.normalizeLines(inputText);
				MyAstroFleet attacker = null;
				MyAstroFleet defender = null;
				try {

					attacker = Test.parseAttacker(inputText, attackerAliasFleet, originalAttacker, isDrop);
					String fullAttackerText = textAreaInput.getAttackerText().replaceAll(
							"\n", "");
					boolean isAllMatched = true;
					Vector<String> allTech = attacker.getTechnologies();
					String allWarnings = attacker.getUsedTechnology(0, 0, 0);
					for (int i = 0, bsize = allTech.size(); i < bsize; i++) {
						if (fullAttackerText.matches(".*"
								+ allTech.get(i).toLowerCase()
								+ " [0-9]+.*")) {
							allWarnings = allWarnings.replaceAll(allTech.get(i)
									.toLowerCase()
									+ ".*\n", "");
						}
					}
					if (!allWarnings.equals("")) {
						isAllMatched = false;
					}
					// A parsed level of 0 is replaced by the level of the attacking alias fleet.
					if (attacker.getLevel() == 0) {
						attacker.setLevel(attackerAliasFleet.getLevel());
					}

				} catch (MyAstroException exc) {
					if (Test.enableStackTrace) {
						exc.printStackTrace();
					}
					addErrorText(exc.getMessage() + "\n"
							+ Test.getErrorMessageText(exc));
					textPaneOutput.setText(exc.getMessage() + "<br>"
							+ Test.getErrorMessageTextHtml(exc));
				} catch (Exception exc) {
					if (Test.enableStackTrace) {
						exc.printStackTrace();
					}
					addErrorText(exc.getMessage() + "\n"
							+ Test.getErrorMessageText(exc));
				}
				try {
					defender = Test.parseDefender(inputText,
							defenderAliasFleet, originalDefender);
					String fullDefenderText = textAreaInput.getDefenderText().replaceAll(
							"\n", "");
					boolean isAllMatched = true;
					Vector<String> allTech = defender.getTechnologies();
					String allWarnings = defender.getUsedTechnology(0, 0, 0);
					for (int i = 0, bsize = allTech.size(); i < bsize; i++) {
						if (fullDefenderText.matches(".*"
								+ allTech.get(i).toLowerCase()
								+ " [0-9]+.*")) {
							allWarnings = allWarnings.replaceAll(allTech.get(i)
									.toLowerCase()
									+ ".*\n", "");
						}
					}
					if (!allWarnings.equals("")) {
						isAllMatched = false;
					}
					// Same rule for the defending side, taking the level from its alias fleet.
					if (defender.getLevel() == 0) {
						defender.setLevel(defenderAliasFleet.getLevel());
					}
				} catch (MyAstroException exc) {
					if (Test.enableStackTrace) {
						exc.printStackTrace();
					}
					addErrorText(exc.getMessage() + "\n"
							+ Test.getErrorMessageText(exc));
					textPaneOutput.setText(exc.getMessage() + "<br>"
							+ Test.getErrorMessageTextHtml(exc));
				} catch (Exception exc) {
					if (Test.enableStackTrace) {
						exc.printStackTrace();
					}
					addErrorText(exc.getMessage() + "\n"
							+ Test.getErrorMessageText(exc));
				}

				// Spinner values go through their string form into Integer; negatives are clamped
				// to 0 wherever they are passed on.
				Integer commandCenterSize = new Integer(spinnerCommandCenter
						.getValue().toString());
				Integer defCommanderLevel = new Integer(spinnerDefenseCommander
						.getValue().toString());
				Integer tacticalCommanderLevel = new Integer(
						spinnerTacticalCommander.getValue().toString());
				// Checks the low-level box when both levels are known and the defender is below
				// 65% of the attacking level: 100 and 60 give 65 > 60 and check it, 100 and 65 do
				// not. The box is never cleared here, so an earlier check stays.
				if ((attacker.getLevel() > 0) && (defender.getLevel() > 0)
						&& (attacker.getLevel() * 0.65 > defender.getLevel())) {
					lowDefenderLevelCheckbox.setSelected(true);
				}
				boolean match = lowDefenderLevelCheckbox.isSelected();
				// Always ends equal to boolApplyDefenses; multiDrop receives it under this name.
				boolean applyDefensesBonusToAttacker = true;
				if (boolApplyDefenses) {
					applyDefensesBonusToAttacker = true;
				} else {
					applyDefensesBonusToAttacker = false;
				}
				MyAstroBattleResults bR = null;
				// The same fleets fill both pairs of slots; clamped commander values and the
				// low-level state are fixed when the battle is built.
				MyAstroBattle battle = new MyAstroBattle(attacker, attacker,
						defender, defender, factor, Math.max(0,
								commandCenterSize.intValue()), Math.max(0,
								tacticalCommanderLevel.intValue()),
						Math.max(0, defCommanderLevel.intValue()),
						((match) ? true : false),
						boolApplyDefenses);
				// Copy of the parsed defender for the custom and share drop modes, which apply
				// bonuses and battle damage to it instead of to the battle's defender.
				MyAstroFleet defenderCopy = new MyAstroFleet(defender);
				MyAstroFleet attacker2 = null;
				MyAstroUnit neededUnit = null;
				// Handed to wave, which rereads the parent itself.
				Container cont = MyCalcPanelUi.this.getParent();
				if (customAction != -1) {
					action = CUSTOM_ACTION;
				} else if (buttonAction != -1) {
					action = buttonAction;
				}
				switch (action) {
					// A drop marker runs that drop mode first; the plain calculation then always
					// follows and replaces the output with its own result.
					case CALCULATE_NO_RD:
						if (containsCustomDrop()) {
							customDrop(inputText, defenderCopy, attacker2,
									match, boolApplyDefenses, false);
						} else if (containsMultiDrop()) {
							multiDrop(inputText, defender, applyDefensesBonusToAttacker,
									commandCenterSize, tacticalCommanderLevel,
									defCommanderLevel, battle, bR, match);
						} else if (containsShareDrop()) {
							shareDrop(inputText, defenderCopy, attacker2, match,
									boolApplyDefenses);
						}
						calculate(battle, bR);
						break;
					// In the wave modes a drop marker runs that drop instead of a wave; otherwise
					// one wave is fought with attack and step-into on and the repair flags of the
					// mode.
					case WAVE_NO_AR:
						if (containsCustomDrop()) {
							customDrop(inputText, defenderCopy, attacker2,
									match, boolApplyDefenses, false);
						} else if (containsMultiDrop()) {
							multiDrop(inputText, defender, applyDefensesBonusToAttacker,
									commandCenterSize, tacticalCommanderLevel,
									defCommanderLevel, battle, bR, match);
						} else if (containsShareDrop()) {
							shareDrop(inputText, defenderCopy, attacker2, match,
									boolApplyDefenses);
						} else {
							wave(true, false, false, true, battle, bR, cont);
						}
						break;
					case WAVE_AR_ATT:
						if (containsCustomDrop()) {
							customDrop(inputText, defenderCopy, attacker2,
									match, boolApplyDefenses, false);
						} else if (containsMultiDrop()) {
							multiDrop(inputText, defender, applyDefensesBonusToAttacker,
									commandCenterSize, tacticalCommanderLevel,
									defCommanderLevel, battle, bR, match);
						} else if (containsShareDrop()) {
							shareDrop(inputText, defenderCopy, attacker2, match,
									boolApplyDefenses);
						} else {
							wave(true, true, false, true, battle, bR, cont);
						}
						break;
					// With defender auto-repair the custom drops also repair the defender between
					// units.
					case WAVE_AR_DEF:
						if (containsCustomDrop()) {
							customDrop(inputText, defenderCopy, attacker2,
									match, boolApplyDefenses, true);
						} else if (containsMultiDrop()) {
							multiDrop(inputText, defender, applyDefensesBonusToAttacker,
									commandCenterSize, tacticalCommanderLevel,
									defCommanderLevel, battle, bR, match);
						} else if (containsShareDrop()) {
							shareDrop(inputText, defenderCopy, attacker2, match,
									boolApplyDefenses);
						} else {
							wave(true, false, true, true, battle, bR, cont);
						}
						break;
					case WAVE_AR_ALL:
						if (containsCustomDrop()) {
							customDrop(inputText, defenderCopy, attacker2,
									match, boolApplyDefenses, true);
						} else if (containsMultiDrop()) {
							multiDrop(inputText, defender, applyDefensesBonusToAttacker,
									commandCenterSize, tacticalCommanderLevel,
									defCommanderLevel, battle, bR, match);
						} else if (containsShareDrop()) {
							shareDrop(inputText, defenderCopy, attacker2, match,
									boolApplyDefenses);
						} else {
							wave(true, true, true, true, battle, bR, cont);
						}
						break;
					case CUSTOM_NO_AR:
						customDrop(inputText, defenderCopy, attacker2, match,
								boolApplyDefenses, false);
						break;
					case CUSTOM_AR_DEF:
						customDrop(inputText, defenderCopy, attacker2, match,
								boolApplyDefenses, true);
						break;
					case MULTI_DROP_NO_AR:
						multiDrop(inputText, defender, applyDefensesBonusToAttacker,
								commandCenterSize, tacticalCommanderLevel,
								defCommanderLevel, battle, bR, match);
						break;
					case SHARE_DROP_NO_AR:
						shareDrop(inputText, defenderCopy, attacker2, match,
								boolApplyDefenses);
						break;
					// Zero-fleet modes pass the two auto-repair choices, first for the attacking
					// side and then for the defending side.
					case ZERO_FLEET_NO_AR:
						zeroFleet(false, false, battle, bR);
						break;
					case ZERO_FLEET_AR_ATT:
						zeroFleet(true, false, battle, bR);
						break;
					case ZERO_FLEET_AR_DEF:
						zeroFleet(false, true, battle, bR);
						break;
					case ZERO_FLEET_AR_ALL:
						zeroFleet(true, true, battle, bR);
						break;
					// Sizes the named unit of the attacking alias for the chosen share of its
					// power and inserts the result at the caret or over the selection. On failure
					// break leaves the switch, so nothing is inserted but logging still runs.
					case CUSTOM_ACTION:
						MyAstroUnit aliasUnit = attackerAliasFleet.getMyAstroUnit(
								unitName);
						MyCustomDropDetails customDrop = new MyCustomDropDetails(
								attackerAlias, unitName, aliasUnit, new Double(
										aliasUnit.getPower().doubleValue()
										* percentage), factor, Math.max(0,
										commandCenterSize.intValue()), Math.max(0,
										tacticalCommanderLevel.intValue()), Math
										.max(0, defCommanderLevel.intValue()),
								match, boolApplyDefenses);
						customDrop.setDefender(defenderCopy);
						try {
							neededUnit = customDrop.getNumberOfNeededUnit();
						} catch (MyAstroException exc) {
							if (Test.enableStackTrace) {
								exc.printStackTrace();
							}
							addErrorText(exc.getMessage()
									+ "\n" + Test.getErrorMessageText(exc));
							textPaneOutput.setText(exc.getMessage() + "<br>"
									+ Test.getErrorMessageTextHtml(exc));
							break;
						} catch (Exception exc) {
							if (Test.enableStackTrace) {
								exc.printStackTrace();
							}
							addErrorText(exc.getMessage()
									+ "\n" + Test.getErrorMessageText(exc));
							break;
						}
						if (textAreaInput.getSelectedText() == null) {
							textAreaInput.insert(neededUnit.toString(), textAreaInput
									.getCaretPosition());
						} else {
							textAreaInput.replaceRange(neededUnit.toString(),
									textAreaInput.getSelectionStart(), textAreaInput
									.getSelectionEnd());
						}
						break;
				}
				// Drop and custom runs leave wasCalculatePressed as it was.
				if ((action != CUSTOM_ACTION) && (action != MULTI_DROP_NO_AR)
						&& (action != CUSTOM_NO_AR) && (action != CUSTOM_AR_DEF)
						&& (action != SHARE_DROP_NO_AR)) {
					wasCalculatePressed = true;
				}
				// Logs whatever results the panel holds now, which are the previous ones when this
				// run stored none.
				MyAstroBattleResults currentResults = copyPasteResults;
				if (currentResults != null) {
					FileWriter fw = null;
					BufferedWriter bw = null;
					String text = "";
					try {
						// The log file opens in append mode, so entries pile up across runs and
						// sessions.
						fw = new FileWriter(myConstants.logName, true);
						bw = new BufferedWriter(fw);
						text += "********************" + battleCount
								+ "********************\n";
						text += "Date/Time : " + (new Date()).toString() + "\n";
						text += "Version Number : " + myConstants.versionNumber + "\n";
						// Both boxes need a selection; otherwise the exception is reported, no
						// entry is written and the count stays.
						text += "Attacker Alias :   "
								+ comboBoxAttackerAliases.getSelectedItem().toString()
								+ "\n";
						text += "Defender Alias   : "
								+ comboBoxDefenderAliases.getSelectedItem().toString()
								+ "\n";
						text += "Apply Defenses to: "
								+ (((applyDefensesToAttackerCheckbox.isSelected()) ? "Attacker"
								: "Defender")) + "\n";
						text += "Command Centers  : "
								+ spinnerCommandCenter.getValue().toString() + "\n";
						text += "Defense Commander: "
								+ spinnerDefenseCommander.getValue().toString() + "\n";
						text += "TacticalCommander: "
								+ spinnerTacticalCommander.getValue().toString() + "\n";
						text += "Low Level        : "
								+ lowDefenderLevelCheckbox.isSelected() + "\n";
						text += "--------------------" + "\n";
						// Runs of newlines collapse to one, so the entry holds the input without
						// blank lines.
						text += textAreaInput.getText().replaceAll("\n+", "\n");
						text += "--------------------" + "\n\n";
						text += "--------------------" + "\n";
						text += currentResults.toString() + "\n";
						text += "--------------------" + "\n";
						text += "********************" + battleCount
								+ "********************\n";
						bw.write(text);
						bw.close();
						addLogText(text);
						battleCount++;
					} catch (Exception exc) {
						if (Test.enableStackTrace) {
							exc.printStackTrace();
						}
						addErrorText(exc.getMessage() + "\n"
								+ Test.getErrorMessageText(exc));
					} finally {
						// Closing the file writer after the buffered writer has closed it has no
						// effect; any failure here, including a null writer when opening failed,
						// is ignored.
						try {
							fw.close();
						} catch (Exception exc) {
						}
					}
				}
				inputText = null;
				attacker = null;
				defender = null;
				defenderCopy = null;
				currentResults = null;
				bR = null;
				battle = null;
				neededUnit = null;
			} catch (MyAstroException exc) {
				if (Test.enableStackTrace) {
					exc.printStackTrace();
				}
				addErrorText(exc.getMessage() + "\n"
						+ Test.getErrorMessageText(exc));
				textPaneOutput.setText(exc.getMessage() + "<br>"
						+ Test.getErrorMessageTextHtml(exc));
			} catch (Exception exc) {
				if (Test.enableStackTrace) {
					exc.printStackTrace();
				}
				addErrorText(exc.getMessage() + "\n"
						+ Test.getErrorMessageText(exc));
			}
		}

		/**
		 * Sizes each share-drop entry against a defender worn down entry by entry, rewrites the
		 * entry's input line as a multi.drop line with the computed quantity, then applies that
		 * unit's attack. The defender passed in is changed in place by the bonus and commander
		 * steps.
		 */
		public void shareDrop(String[] inputText, MyAstroFleet defender,
				MyAstroFleet attacker, boolean match, boolean boolApplyDefenses) {
			Vector<MyCustomDropDetails> multiDrop = null;
			try {
				multiDrop = Test.parseShareDrop(inputText);
			} catch (MyAstroException exc) {
				if (Test.enableStackTrace) {
					exc.printStackTrace();
				}
				addErrorText(exc.getMessage()
						+ "\n" + Test.getErrorMessageText(exc));
				textPaneOutput.setText(exc.getMessage() + "<br>"
						+ Test.getErrorMessageTextHtml(exc));
				return;
			} catch (Exception exc) {
				if (Test.enableStackTrace) {
					exc.printStackTrace();
				}
				addErrorText(exc.getMessage()
						+ "\n" + Test.getErrorMessageText(exc));
				return;
			}
			Integer commandCenterSize = new Integer(spinnerCommandCenter
					.getValue().toString());
			Integer defCommanderLevel = new Integer(spinnerDefenseCommander
					.getValue().toString());
			Integer tacticalCommanderLevel = new Integer(
					spinnerTacticalCommander.getValue().toString());
			MyAstroUnit neededUnit = null;
			MyCustomDropDetails customDropDetails = null;
			// Unit bonuses always apply; commanders go onto the defender only when defenses are
			// not given to the attacking side.
			defender.applyUnitBonuses();
			if (!boolApplyDefenses) {
				defender.applyCommanders(Math.max(0, commandCenterSize
						.intValue()), Math.max(0, tacticalCommanderLevel
						.intValue()), Math.max(0, defCommanderLevel.intValue()));
			}
			for (int i = 0; i < multiDrop.size(); i++) {
				MyAstroFleet attackFleet = new MyAstroFleet("Attack Force");
				customDropDetails = multiDrop.get(i);
				customDropDetails.setDefender(defender);
				// The line is looked up in the lowercased input; if it is not there the start is
				// -1, replaceRange throws and the exception leaves this method for run's outer
				// handler.
				int stringStart = textAreaInput.getText()
						.toLowerCase().indexOf(
						customDropDetails.getOriginalLine());
				int stringEnd = stringStart
						+ (customDropDetails.getOriginalLine())
						.length();
				customDropDetails.setDetails(factor, Math.max(0, commandCenterSize
						.intValue()), Math.max(0, tacticalCommanderLevel
						.intValue()), Math.max(0, defCommanderLevel.intValue()),
						match, boolApplyDefenses);
				try {
					neededUnit = customDropDetails
							.getNumberOfNeededUnit();
					// Spreads the need over the remaining entries: with 2 entries and a computed
					// 10, the first gets ceil((10 + 2) / 2) = 6; the last entry always divides by
					// 1 and gets its computed amount plus the entry count.
					neededUnit
							.setCurrentQuantityOfUnit(Math.ceil((neededUnit
							.getCurrentQuantityOfUnit() + multiDrop.size())
							/ (multiDrop.size() - i)));
					// The start quantity is made to match, so the text written below shows the
					// adjusted amount.
					neededUnit
							.setStartQuantityOfUnit(neededUnit.getCurrentQuantityOfUnit());
				} catch (MyAstroException exc) {
					if (Test.enableStackTrace) {
						exc.printStackTrace();
					}
					addErrorText(exc.getMessage()
							+ "\n" + Test.getErrorMessageText(exc));
					textPaneOutput.setText(exc.getMessage() + "<br>"
							+ Test.getErrorMessageTextHtml(exc));
					// A sizing failure skips the entry, leaving its line and the defender
					// unchanged.
					continue;
				} catch (Exception exc) {
					if (Test.enableStackTrace) {
						exc.printStackTrace();
					}
					addErrorText(exc.getMessage()
							+ "\n" + Test.getErrorMessageText(exc));
					continue;
				}
				attackFleet.addMyAstroUnit(neededUnit, null);
				// Example: alias a, unit u and quantity 6 give <a>multi.drop:a:u:6; toPlainString
				// keeps large quantities out of exponent notation.
				textAreaInput
						.replaceRange("<"
						+ customDropDetails.getAliasName()
						+ ">" + "multi.drop:"
						+ customDropDetails.getAliasName()
						+ ":"
						+ neededUnit.getUnitName()
						+ ":"
						+ new BigDecimal(neededUnit
						.getStartQuantityOfUnit().doubleValue())
						.toPlainString(), stringStart,
						stringEnd);
				// What survives the attack replaces the local defender, so the next entry is sized
				// against it; a failure keeps the previous defender.
				try {
					defender = attackFleet.attackOtherFleet(defender,
							factor, match);
					defender.rebalanceDefenses();
					defender.repairUnshieldedUnits();
				} catch (MyAstroException exc) {
					if (Test.enableStackTrace) {
						exc.printStackTrace();
					}
					addErrorText(exc.getMessage()
							+ "\n" + Test.getErrorMessageText(exc));
					textPaneOutput.setText(exc.getMessage() + "<br>"
							+ Test.getErrorMessageTextHtml(exc));
				} catch (Exception exc) {
					if (Test.enableStackTrace) {
						exc.printStackTrace();
					}
					addErrorText(exc.getMessage()
							+ "\n" + Test.getErrorMessageText(exc));
				}
				attackFleet = null;
			}
			multiDrop.clear();
			multiDrop = null;
			customDropDetails = null;
			neededUnit = null;
			defender = null;
		}

		/**
		 * Like shareDrop, but each entry keeps its computed quantity, is added with
		 * originalAttacker, and its input line becomes <alias> followed by the unit's own text.
		 * With boolAutoRepair the defender is fully repaired after each attack, before
		 * rebalancing.
		 */
		public void customDrop(String[] inputText, MyAstroFleet defender,
				MyAstroFleet attacker, boolean match, boolean boolApplyDefenses,
				boolean boolAutoRepair) {
			Vector<MyCustomDropDetails> customDrops = null;
			try {
				customDrops = Test.parseCustomDrop(inputText);
			} catch (MyAstroException exc) {
				if (Test.enableStackTrace) {
					exc.printStackTrace();
				}
				addErrorText(exc.getMessage()
						+ "\n" + Test.getErrorMessageText(exc));
				textPaneOutput.setText(exc.getMessage() + "<br>"
						+ Test.getErrorMessageTextHtml(exc));
				return;
			} catch (Exception exc) {
				if (Test.enableStackTrace) {
					exc.printStackTrace();
				}
				addErrorText(exc.getMessage()
						+ "\n" + Test.getErrorMessageText(exc));
				return;
			}
			Integer commandCenterSize = new Integer(spinnerCommandCenter
					.getValue().toString());
			Integer defCommanderLevel = new Integer(spinnerDefenseCommander
					.getValue().toString());
			Integer tacticalCommanderLevel = new Integer(
					spinnerTacticalCommander.getValue().toString());
			MyAstroUnit neededUnit = null;
			MyCustomDropDetails customDropDetails = null;
			defender.applyUnitBonuses();
			if (!boolApplyDefenses) {
				defender.applyCommanders(Math.max(0, commandCenterSize
						.intValue()), Math.max(0, tacticalCommanderLevel
						.intValue()), Math.max(0, defCommanderLevel.intValue()));
			}
			for (int i = 0; i < customDrops.size(); i++) {
				MyAstroFleet attackFleet = new MyAstroFleet("Attack Force");
				customDropDetails = customDrops.get(i);
				customDropDetails.setDefender(defender);
				// Same rule as in shareDrop: the entry's original line must occur in the
				// lowercased input, or replaceRange throws out of this method.
				int stringStart = textAreaInput.getText()
						.toLowerCase().indexOf(
						customDropDetails.getOriginalLine());
				int stringEnd = stringStart
						+ (customDropDetails.getOriginalLine())
						.length();
				customDropDetails.setDetails(factor, Math.max(0, commandCenterSize
						.intValue()), Math.max(0, tacticalCommanderLevel
						.intValue()), Math.max(0, defCommanderLevel.intValue()),
						match, boolApplyDefenses);
				try {
					neededUnit = customDropDetails
							.getNumberOfNeededUnit();
				} catch (MyAstroException exc) {
					if (Test.enableStackTrace) {
						exc.printStackTrace();
					}
					addErrorText(exc.getMessage()
							+ "\n" + Test.getErrorMessageText(exc));
					textPaneOutput.setText(exc.getMessage() + "<br>"
							+ Test.getErrorMessageTextHtml(exc));
					continue;
				} catch (Exception exc) {
					if (Test.enableStackTrace) {
						exc.printStackTrace();
					}
					addErrorText(exc.getMessage()
							+ "\n" + Test.getErrorMessageText(exc));
					continue;
				}
				// Unlike shareDrop, the unit is added with originalAttacker.
				attackFleet.addMyAstroUnit(neededUnit, originalAttacker);
				textAreaInput
						.replaceRange("<"
						+ customDropDetails.getAliasName()
						+ ">" + neededUnit.toString(), stringStart,
						stringEnd);
				try {
					defender = attackFleet.attackOtherFleet(defender,
							factor, match);
					if (boolAutoRepair) {
						defender.repairFleet();
					}
					defender.rebalanceDefenses();
				} catch (MyAstroException exc) {
					if (Test.enableStackTrace) {
						exc.printStackTrace();
					}
					addErrorText(exc.getMessage()
							+ "\n" + Test.getErrorMessageText(exc));
					textPaneOutput.setText(exc.getMessage() + "<br>"
							+ Test.getErrorMessageTextHtml(exc));
				} catch (Exception exc) {
					if (Test.enableStackTrace) {
						exc.printStackTrace();
					}
					addErrorText(exc.getMessage()
							+ "\n" + Test.getErrorMessageText(exc));
				}
				attackFleet = null;
			}
			customDrops.clear();
			customDrops = null;
			customDropDetails = null;
			neededUnit = null;
			defender = null;
		}

		/**
		 * Fights each listed unit as its own single battle against a defender copy that carries
		 * damage forward, sums results with addTotal and shows every battle followed by the total.
		 * The defender passed in is not changed, and a failure to parse the drop list is thrown to
		 * run's outer handler.
		 */
		public void multiDrop(String[] inputText, MyAstroFleet defender,
				boolean boolApplyDefenses, Integer commandCenterSize,
				Integer tacticalCommanderLevel, Integer defCommanderLevel,
				MyAstroBattle battle, MyAstroBattleResults bR, boolean lowLevel)
				throws Exception {
			Vector<MyAstroUnit> multiDropUnits = Test.parseMultiDrop(inputText);
			MyAstroFleet defendForce = new MyAstroFleet(defender);
			defendForce.applyUnitBonuses();
			if (!boolApplyDefenses) {
				defendForce.applyCommanders(Math.max(0, commandCenterSize
						.intValue()), Math.max(0, tacticalCommanderLevel
						.intValue()), Math.max(0, defCommanderLevel.intValue()));
			}
			String stringSum = "";
			String stringSumHtml = "";
			MyAstroBattleResults attBR = null;
			for (int i = 0; i < multiDropUnits.size(); i++) {
				MyAstroFleet attackFleet = new MyAstroFleet("Attack Force");
				attackFleet.addMyAstroUnit(multiDropUnits.get(i), null);
				int stringStart = textAreaInput.getText()
						.toLowerCase().indexOf(
						multiDropUnits.get(i).getOriginalLine());
				int stringEnd = stringStart
						+ (multiDropUnits.get(i)
						.getOriginalLine()).length();
				// The input line is rewritten before the battle, so it changes even when that
				// battle fails.
				textAreaInput.replaceRange("<"
						+ (multiDropUnits.get(i)).getAliasName()
						+ ">" + (multiDropUnits.get(i))
						.toString(), stringStart, stringEnd);
				try {
					// Each unit fights with attack and step-into on and both repairs off,
					// reporting progress through the status label.
					MyAstroBattle mb = new MyAstroBattle(
							attackFleet,
							attackFleet,
							defendForce,
							defendForce,
							factor,
							Math.max(0, commandCenterSize.intValue()),
							Math.max(0, tacticalCommanderLevel.intValue()),
							Math.max(0, defCommanderLevel.intValue()),
							lowLevel,
							boolApplyDefenses);
					MyAstroBattleResults currBR = mb
							.performSingleBattle(
							true,
							false,
							false,
							true,
							statusLabel);
					if (attBR == null) {
						attBR = currBR;
					} else {
						// The first success starts the total; later ones are added with addTotal,
						// so failed units are left out of it.
						attBR = attBR.addTotal(currBR);
					}
					stringSum += currBR.toString() + "\n\n";
					stringSumHtml += currBR.toHtmlString() + "<br><br>";
					// After the result is recorded, the defender becomes what survives this unit,
					// then is rebalanced, repaired where unshielded and sanitized for the next
					// unit.
					defendForce = attackFleet.attackOtherFleet(defendForce,
							factor, lowLevel);
					defendForce.rebalanceDefenses();
					defendForce.repairUnshieldedUnits();
					defendForce.sanitizeFleet();
				} catch (MyAstroException exc) {
					if (Test.enableStackTrace) {
						exc.printStackTrace();
					}
					addErrorText(exc.getMessage()
							+ "\n" + Test.getErrorMessageText(exc));
					textPaneOutput.setText(exc.getMessage() + "<br>"
							+ Test.getErrorMessageTextHtml(exc)
							+ textPaneOutput.getText());
				} catch (Exception exc) {
					if (Test.enableStackTrace) {
						exc.printStackTrace();
					}
					addErrorText(exc.getMessage()
							+ "\n" + Test.getErrorMessageText(exc));
				}
				attackFleet = null;
			}
			// With no battle fought there is no total; errors have been reported above.
			if (attBR == null) {
				return;
			}
			// The plain text is kept for copying and logging while the pane shows the HTML form.
			String outputText = stringSum + attBR.toString();
			String outputHtml = stringSumHtml + attBR.toHtmlString();
			textPaneOutput.setText(outputHtml);
			multiDropUnits.clear();
			multiDropUnits = null;
			// Rebuilt from the total's figures with the combined text, so copying and logging give
			// every battle plus the total.
			MyAstroBattleResults multiDropResults = new MyAstroBattleResults(
					attBR.attackerLostFleet,
					attBR.defenderLostFleet,
					attBR.attackerRepairs,
					attBR.defenderRepairs,
					attBR.totalDebris,
					attBR.currentAttackerLostFleet,
					attBR.currentDefenderLostFleet,
					attBR.currentAttackerRepairs,
					attBR.currentDefenderRepairs,
					attBR.currentDebris,
					outputText,
					outputHtml);
			setCopyPasteResults(multiDropResults);
		}

		/**
		 * Runs the battle's zero-fleet calculation with the given repair choices and shows it.
		 * When this panel sits directly in a JTabbedPane, the result is added to a copy of the
		 * wave chain, and the overall total replaces the output and held results and goes into the
		 * status label.
		 */
		public void zeroFleet(boolean attAR, boolean defAR,
				MyAstroBattle battle, MyAstroBattleResults bR) throws Exception {
			if (wasCalculatePressed) {
				setCopyPasteResults(null);
			}
			MyAstroBattleResults zeroFleetResults = battle.zeroFleet(attAR, defAR,
					statusLabel);
			textPaneOutput.setText(zeroFleetResults.toHtmlString());
			setCopyPasteResults(zeroFleetResults);
			MyAstroBattleResults oaBR = null;
			// Every pass reads the same parent, so the loop either does its work once and breaks,
			// or does nothing.
			for (int i = 0; i < 10; i++) {
				Container tab = MyCalcPanelUi.this.getParent();
				if (tab instanceof JTabbedPane) {
					// This panel only gathers the chain and totals; it is not added to the tabs
					// here.
					MyCalcPanelUi newTab = new MyCalcPanelUi(factor);
					if (vecBattleResults == null) {
						newTab.vecBattleResults = new Vector<MyAstroBattleResults>(19);
						newTab.vecBattleResults.add(zeroFleetResults);
					} else {
						newTab.vecBattleResults = new Vector<MyAstroBattleResults>(
								19);
						for (int j = 0; j < vecBattleResults.size(); j++) {
							newTab.vecBattleResults.add(vecBattleResults.get(j));
						}
						newTab.vecBattleResults.add(zeroFleetResults);
					}

					// Sum the chain from its oldest entry, then take the outcome wording from the
					// zero-fleet result itself.
					oaBR = newTab.vecBattleResults.get(0);
					for (int j = 1; j < newTab.vecBattleResults.size(); j++) {
						oaBR = oaBR.addTotalWithLatestCurrent(newTab.vecBattleResults.get(j));
					}
					oaBR.setOutcome(zeroFleetResults.getOutcome());
					oaBR.setOutcomeHtml(zeroFleetResults.getOutcomeHtml());
					if (copyPasteResults != null) {
						textPaneOutput.setText(oaBR.toHtmlString());
						newTab.setCopyPasteResults(oaBR);
						newTab.setTextPaneOutputText(oaBR.toHtmlString());
					} else {
						textPaneOutput.setText(oaBR.toHtmlString());
						newTab.setCopyPasteResults(oaBR);
						newTab.setTextPaneOutputText(oaBR.toHtmlString());
					}
					setCopyPasteResults(oaBR);
					// The status shows the profit rate of the whole chain.
					statusLabel.setText("[Overall Profit: "
							+ oaBR.getProfitRate() + "%]");
					break;
				}
			}
		}

		/**
		 * Runs one battle with attack, both repairs and step-into off and shows it; inside a
		 * JTabbedPane it is added to a copy of the chain for an overall total and profit. A failed
		 * battle leaves the held results and status unchanged, and only a MyAstroException is put
		 * in front of the output.
		 */
		public void calculate(MyAstroBattle battle, MyAstroBattleResults bR) {
			try {
				bR = battle.performSingleBattle(false, false, false,
						false, statusLabel);
			} catch (MyAstroException exc) {
				if (Test.enableStackTrace) {
					exc.printStackTrace();
				}
				MyCalcPanelUi.this.addErrorText(exc.getMessage() + "\n"
						+ Test.getErrorMessageText(exc));
				textPaneOutput.setText(exc.getMessage() + "<br>"
						+ Test.getErrorMessageTextHtml(exc) + textPaneOutput.getText());
				return;
			} catch (Exception exc) {
				if (Test.enableStackTrace) {
					exc.printStackTrace();
				}
				MyCalcPanelUi.this.addErrorText(exc.getMessage() + "\n"
						+ Test.getErrorMessageText(exc));
				return;
			}
			textPaneOutput.setText(bR.toHtmlString());
			setCopyPasteResults(bR);
			MyAstroBattleResults oaBR = null;
			for (int i = 0; i < 10; i++) {
				Container tab = MyCalcPanelUi.this.getParent();
				if (tab instanceof JTabbedPane) {
					MyCalcPanelUi newTab = new MyCalcPanelUi(factor);
					if (vecBattleResults == null) {
						newTab.vecBattleResults = new Vector<MyAstroBattleResults>(19);
						newTab.vecBattleResults.add(bR);
					} else {
						newTab.vecBattleResults = new Vector<MyAstroBattleResults>(
								19);
						for (int j = 0; j < vecBattleResults.size(); j++) {
							newTab.vecBattleResults.add(vecBattleResults.get(j));
						}
						newTab.vecBattleResults.add(bR);
					}

					oaBR = newTab.vecBattleResults.get(0);
					for (int j = 1; j < newTab.vecBattleResults.size(); j++) {
						oaBR = oaBR.addTotalWithLatestCurrent(newTab.vecBattleResults.get(j));
					}
					oaBR.setOutcome(bR.getOutcome());
					oaBR.setOutcomeHtml(bR.getOutcomeHtml());
					if (copyPasteResults != null) {
						textPaneOutput.setText(oaBR.toHtmlString());
						newTab.setCopyPasteResults(oaBR);
						newTab.setTextPaneOutputText(oaBR.toHtmlString());
					} else {
						textPaneOutput.setText(oaBR.toHtmlString());
						newTab.setCopyPasteResults(oaBR);
						newTab.setTextPaneOutputText(oaBR.toHtmlString());
					}
					setCopyPasteResults(oaBR);
					statusLabel.setText("[Overall Profit: "
							+ oaBR.getProfitRate() + "%]");
					break;
				}
			}
		}

		/**
		 * Fights one battle and opens a child panel as a new tab after the selected one: its input
		 * is the battle's result text, its chain is this panel's chain plus the new result, and it
		 * gets this panel's options, selections and checkbox states. Nothing happens unless the
		 * direct parent is a JTabbedPane, and that pane is cast to MyCalculator for key handling.
		 */
		public void wave(boolean doAttack, boolean boolRepairAttacker,
				boolean boolRepairDefender, boolean boolStepInto,
				MyAstroBattle battle, MyAstroBattleResults bR, Component cont) {
			if (wasCalculatePressed) {
				setCopyPasteResults(null);
			}
			for (int i = 0; i < 10; i++) {
				cont = MyCalcPanelUi.this.getParent();
				if (cont instanceof JTabbedPane) {
					MyCalcPanelUi newTab = new MyCalcPanelUi(factor);

					try {
						bR = battle.performSingleBattle(doAttack,
								boolRepairAttacker, boolRepairDefender, boolStepInto,
								statusLabel);
					} catch (MyAstroException exc) {
						if (Test.enableStackTrace) {
							exc.printStackTrace();
						}
						addErrorText(exc.getMessage()
								+ "\n" + Test.getErrorMessageText(exc));
						textPaneOutput.setText(exc.getMessage() + "<br>"
								+ Test.getErrorMessageTextHtml(exc)
								+ textPaneOutput.getText());
						return;
					} catch (Exception exc) {
						if (Test.enableStackTrace) {
							exc.printStackTrace();
						}
						addErrorText(exc.getMessage()
								+ "\n" + Test.getErrorMessageText(exc));
						return;
					}
					// The child's input starts from the result text, so the next wave goes on from
					// the state this battle left.
					newTab.setTextAreaInputText(bR.toResultString());
					if (vecBattleResults == null) {
						newTab.vecBattleResults = new Vector<MyAstroBattleResults>(19);
						newTab.vecBattleResults.add(bR);
					} else {
						newTab.vecBattleResults = new Vector<MyAstroBattleResults>(
								19);
						for (int j = 0; j < vecBattleResults.size(); j++) {
							newTab.vecBattleResults.add(vecBattleResults.get(j));
						}
						newTab.vecBattleResults.add(bR);
					}

					// Totals are folded left with `addTotalWithLatestCurrent` from the first result. The
					// outcome text always comes from the latest battle, not from the sum.
					MyAstroBattleResults oaBR = newTab.vecBattleResults.get(0);
					for (int j = 1; j < newTab.vecBattleResults.size(); j++) {
						oaBR = oaBR.addTotalWithLatestCurrent(newTab.vecBattleResults.get(j));
					}
					oaBR.setOutcome(bR.getOutcome());
					oaBR.setOutcomeHtml(bR.getOutcomeHtml());
					if (copyPasteResults != null) {
						textPaneOutput.setText(oaBR.toHtmlString());
						newTab.setCopyPasteResults(oaBR);
						newTab.setTextPaneOutputText(oaBR.toHtmlString());
					} else {
						textPaneOutput.setText(oaBR.toHtmlString());
						newTab.setCopyPasteResults(oaBR);
						newTab.setTextPaneOutputText(oaBR.toHtmlString());
					}

					JTabbedPane tabs = (JTabbedPane) cont;
					// The selected tab must have an icon; a darkened copy of it marks the child
					// tab.
					Icon origTab = tabs.getIconAt(tabs.getSelectedIndex());
					int width = origTab.getIconWidth();
					int height = origTab.getIconHeight();
					// A translucent compatible image keeps the icon's transparency when it is
					// painted in.
					BufferedImage image = GraphicsEnvironment
							.getLocalGraphicsEnvironment().getDefaultScreenDevice()
							.getDefaultConfiguration().createCompatibleImage(
							width, height, java.awt.Transparency.TRANSLUCENT);
					Graphics2D g2d = image.createGraphics();
					origTab.paintIcon(null, g2d, 0, 0);
					g2d.dispose();

					int[] rgb = new int[image.getHeight() * image.getWidth()];
					rgb = image.getRGB(0, 0, image.getWidth(), image.getHeight(),
							null, 0, image.getWidth());
					Color c;
					// Each pixel keeps its alpha and has red, green and blue scaled to 85% and
					// truncated: (200, 100, 50) becomes (170, 85, 42). Only pixels equal to opaque
					// black or opaque white are kept, since Color.equals compares alpha too.
					for (int i2 = 0; i2 < rgb.length; i2++) {
						c = new Color(rgb[i2], true);
						if ((c.equals(Color.black)) || (c.equals(Color.white))) {
							continue;
						}
						rgb[i2] = (c.getAlpha() << (0x18)
								| (((int) (0.85 * c.getRed())) << (0x10))
								| (((int) (0.85 * c.getGreen())) << (0x8))
								| (int) (0.85 * c.getBlue()));
					}
					image.setRGB(0, 0, image.getWidth(), image.getHeight(), rgb,
							0, image.getWidth());
					// Inserted with empty title and tip, then selected through its index.
					tabs.insertTab("", new ImageIcon(image), newTab, "", tabs
							.getSelectedIndex() + 1);
					tabs.setSelectedIndex(tabs.indexOfComponent(newTab));
					setCopyPasteResults(oaBR);
					newTab.updateOptions(optTacticalCommander, optCommandCenter,
							optDefenseCommander, optDefensesOwner, optLowLevel,
							optMultiDrop, optCustomDrop, optZeroFleet, optFactor,
							optCheckInputs);
					newTab.setApplyDefensesToAttackerCheckboxIndex(applyDefensesToAttackerCheckbox
							.isSelected());
					// Indexes carry over because both panels fill their boxes from the same shared
					// alias list.
					newTab.setComboBoxAttackerAliasesSelectedIndex(comboBoxAttackerAliases
							.getSelectedIndex());
					newTab.setComboBoxDefenderAliasesSelectedIndex(comboBoxDefenderAliases
							.getSelectedIndex());
					newTab.setLowDefenderLevelCheckbox(lowDefenderLevelCheckbox
							.isSelected());
					newTab.autoRepairAttackerCheckbox
							.setSelected(autoRepairAttackerCheckbox.isSelected());
					newTab.autoRepairDefenderCheckbox
							.setSelected(autoRepairDefenderCheckbox.isSelected());
					newTab.isChildTab = true;
					newTab.waveNumber = waveNumber + 1;
					newTab.statusLabel.setText("Wave #" + (waveNumber + 1)
							+ " [Overall Profit "
							+ oaBR.getProfitRate() + "%]");
					// Gives the child the same key handling as the panel it came from.
					newTab.addKeyListenerAll((MyCalculator) tabs);
					break;
				}
			}
		}
	}

	private void buttonSubmitActionPerformed(ActionEvent evt) {
		try {
			Thread calculate = new Thread(new CalculateThread());
			calculate.start();
		} catch (Exception exc) {
			if (Test.enableStackTrace) {
				exc.printStackTrace();
			}
			this
					.addErrorText(exc.getMessage() + "\n"
							+ Test.getErrorMessageText(exc));
		}
	}

	/**
	 * Replaces the output pane's transfer behaviour: it offers only copying and serves as its own
	 * Transferable, building the clipboard text when asked. Imports into a text pane return true
	 * without inserting anything.
	 */
	class CalcTransfer extends TransferHandler implements Transferable {

		public CalcTransfer() {
		}

		public int getSourceActions(JComponent c) {
			return COPY;
		}

		public boolean canImport(JComponent c, DataFlavor[] flavors) {
			if (!(c instanceof JTextPane)) {
				return false;
			}
			return true;
		}

		public Transferable createTransferable(JComponent c) {
			if (!(c instanceof JTextPane)) {
				return null;
			}
			return this;
		}

		public boolean importData(JComponent c, Transferable t) {
			if (!(c instanceof JTextPane)) {
				return false;
			}
			return true;
		}

		/**
		 * Ignores the flavor. With held results it takes the selected part of the plain results,
		 * cut as in copyWithoutBBCode, wraps it in [code] tags and adds color and bold tags;
		 * without results it returns the pane's HTML text.
		 */
		public Object getTransferData(DataFlavor flavor) {
			Object temp = null;
			if (copyPasteResults != null) {
				String rawText = "[code]"
						+ copyPasteResults.toString().substring(
						Math.max(0, textPaneOutput.getSelectionStart() - 1),
						Math.min(textPaneOutput.getSelectionEnd() - 1,
								Math.max(0, copyPasteResults.toString()
										.length() - 1)));

				// An alternation of every unit name, so a unit name, its spacing and the number
				// after it keep their text while only the number goes into orange tags; it needs
				// at least one unit name.
				String regex = "(";
				for (int i = 0; i < myConstants.unitNames.length - 1; i++) {
					regex += myConstants.unitNames[i] + "|";
				}
				regex += myConstants.unitNames[myConstants.unitNames.length - 1] + ")( +)([-0-9\\.]+)";
				String regex2 = "$1$2" + "[color=orange]" + "$3" + "[/color]";
				rawText = rawText.replaceAll(regex, regex2);
				rawText = rawText.replaceAll("(Attack Force)", "[b]$1[/b]");
				rawText = rawText.replaceAll("(Defensive Force)", "[b]$1[/b]");
				// Lines of the form text N [N] credits and N [N] get all four figures in red.
				rawText = rawText.replaceAll("(.* )([,0-9\\.]+ )(\\[[,0-9\\.]+\\])( credits and )([,0-9\\.]+ )(\\[[,0-9\\.]+\\])", "$1[color=red]$2[/color]"
						+ "[color=red]$3[/color]$4[color=red]$5[/color][color=red]$6[/color]");
				// Both debris figures go green.
				rawText = rawText.replaceAll("(Debris generated )([,0-9\\.]+ )(\\[[,0-9\\.]+\\])", "$1[color=green]$2[/color][color=green]$3[/color]");
				rawText = rawText.replaceAll("(Profit Rate: )([,0-9\\.]+ )", "$1"
						+ "[color=orange]$2" + "[/color]");
				// The four Profit patterns color a figure green without a minus sign and red with
				// one; once a line is tagged the later patterns no longer match it, so the first
				// fitting one wins.
				rawText = rawText.replaceAll("(Profit: )([0-9,\\.]+ )(\\[[,0-9,\\.]+\\])", "$1[color=green]$2[/color][color=green]$3[/color]");
				rawText = rawText.replaceAll("(Profit: )([0-9,\\.]+ )(\\[[-0-9,\\.]+\\])", "$1[color=green]$2[/color][color=red]$3[/color]");
				rawText = rawText.replaceAll("(Profit: )([-0-9,\\.]+ )(\\[[0-9,\\.]+\\])", "$1[color=red]$2[/color][color=green]$3[/color]");
				rawText = rawText.replaceAll("(Profit: )([-0-9,\\.]+ )(\\[[-0-9,\\.]+\\])", "$1[color=red]$2[/color][color=red]$3[/color]");
				try {
					// Takes the text between Profit Rate and Profit:, turns every character other
					// than digits, minus, comma, dot and space into a space and squeezes spaces,
					// so Profit Rate: 72.5% [45%] yields 72.5 and 45.
					String firstRate = rawText.substring(rawText.indexOf("Profit Rate"), rawText.indexOf("Profit:")).replaceAll("[^-0-9., ]", " ").replaceAll(" +", " ").replaceAll("^ +", "");
					String[] allRates = firstRate.split(" ");
					// With exactly two rates each is green at 60 or more and red below 60, so 72.5
					// turns green and 45 red; the replacement needs the text to read Profit Rate:
					// X% [Y%].
					if (allRates.length == 2) {
						if ((new Double(allRates[0].replaceAll(",", "")).doubleValue() >= 60)
								&& (new Double(allRates[1].replaceAll(",", "")).doubleValue() >= 60)) {
							rawText = rawText.replaceAll("(Profit Rate: )(" + allRates[0] + ")(% \\[)(" + allRates[1] + ")(%\\])", "$1[color=green]$2[/color]$3[color=green]$4[/color]$5");
						} else if ((new Double(allRates[0].replaceAll(",", "")).doubleValue() >= 60)
								&& (new Double(allRates[1].replaceAll(",", "")).doubleValue() < 60)) {
							rawText = rawText.replaceAll("(Profit Rate: )(" + allRates[0] + ")(% \\[)(" + allRates[1] + ")(%\\])", "$1[color=green]$2[/color]$3[color=red]$4[/color]$5");
						} else if ((new Double(allRates[0].replaceAll(",", "")).doubleValue() < 60)
								&& (new Double(allRates[1].replaceAll(",", "")).doubleValue() >= 60)) {
							rawText = rawText.replaceAll("(Profit Rate: )(" + allRates[0] + ")(% \\[)(" + allRates[1] + ")(%\\])", "$1[color=red]$2[/color]$3[color=green]$4[/color]$5");
						} else if ((new Double(allRates[0].replaceAll(",", "")).doubleValue() < 60)
								&& (new Double(allRates[1].replaceAll(",", "")).doubleValue() < 60)) {
							rawText = rawText.replaceAll("(Profit Rate: )(" + allRates[0] + ")(% \\[)(" + allRates[1] + ")(%\\])", "$1[color=red]$2[/color]$3[color=red]$4[/color]$5");
						}
					}
				} catch (Exception e) {
				}
				rawText += "[/code]";
				temp = rawText;
			} else {
				temp = textPaneOutput.getText();
			}
			return temp;
		}

		/**
		 * Compared by identity with the shared string flavor instance.
		 */
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			if (flavor == DataFlavor.stringFlavor) {
				return true;
			}
			return false;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] {DataFlavor.stringFlavor};
		}
	}

	/**
	 * Creates every widget and lays out four bordered panels in a row (buttons with the low-level
	 * checkbox, auto-repair checkboxes, commander spinners, alias boxes) above a panel with the
	 * input, a status line and the output. The one GroupLayout variable is reassigned for each
	 * container in turn.
	 */
	private void initComponents() {
		autoRepairPanel = new JPanel();
		autoRepairLabel = new JLabel();
		autoRepairAttackerCheckbox = new JCheckBox();
		autoRepairDefenderCheckbox = new JCheckBox();
		defensesPanel = new JPanel();
		applyDefensesToAttackerCheckbox = new JCheckBox();
		tacticalCommanderLevelLabel = new JLabel();
		defenseCommanderLevelLabel = new JLabel();
		spinnerTacticalCommander = new JSpinner();
		spinnerDefenseCommander = new JSpinner();
		commandCentersLabel = new JLabel();
		spinnerCommandCenter = new JSpinner();
		aliasSelectionPanel = new JPanel();
		attackerAliasLabel = new JLabel();
		defenderAliasLabel = new JLabel();
		comboBoxAttackerAliases = new JComboBox();
		comboBoxDefenderAliases = new JComboBox();
		calculatePanel = new JPanel();
		buttonCalculate = new JButton();
		buttonWave = new JButton();
		buttonZeroFleet = new JButton();
		lowDefenderLevelCheckbox = new JCheckBox();
		calculatorPanel = new JPanel();
		textAreaInputScrollPane = new JScrollPane();
		// Built with the shared alias list, which the constructor loads before this method runs.
		textAreaInput = new JTextAreaUndoable(this, aliases);
		textPaneOutputScrollPane = new JScrollPane();
		textPaneOutput = new JTextPane();
		statusLabel = new JLabel();
		org.jdesktop.layout.GroupLayout GroupLayout = null;

		autoRepairPanel.setBorder(BorderFactory.createEtchedBorder());
		autoRepairPanel.setName("autoRepairPanel");

		autoRepairLabel.setText("Auto Repair");
		autoRepairLabel.setName("autoRepairLabel");

		autoRepairAttackerCheckbox.setText("Attacker");
		autoRepairAttackerCheckbox.setName("autoRepairAttackerCheckbox");

		autoRepairDefenderCheckbox.setText("Defender");
		autoRepairDefenderCheckbox.setName("autoRepairDefenderCheckbox");

		GroupLayout = new org.jdesktop.layout.GroupLayout(autoRepairPanel);
		autoRepairPanel.setLayout(GroupLayout);
		GroupLayout.setHorizontalGroup(
				GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(GroupLayout.createSequentialGroup().add(GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(GroupLayout.createSequentialGroup().addContainerGap().add(GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(autoRepairDefenderCheckbox).add(autoRepairAttackerCheckbox))).add(GroupLayout.createSequentialGroup().add(10, 10, 10).add(autoRepairLabel))).addContainerGap(10, Short.MAX_VALUE)));
		GroupLayout.setVerticalGroup(
				GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(GroupLayout.createSequentialGroup().add(0, 11, Short.MAX_VALUE).add(autoRepairLabel).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(autoRepairAttackerCheckbox).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(autoRepairDefenderCheckbox).add(5, 5, 5)));

		defensesPanel.setBorder(BorderFactory.createEtchedBorder());
		defensesPanel.setName("defensesPanel");

		applyDefensesToAttackerCheckbox.setText("Apply to Attacker");
		applyDefensesToAttackerCheckbox.setName(
				"applyDefensesToAttackerCheckbox");

		tacticalCommanderLevelLabel.setText("Tactical");
		tacticalCommanderLevelLabel.setName("tacticalCommanderLevelLabel");

		defenseCommanderLevelLabel.setText("Defense");
		defenseCommanderLevelLabel.setName("defenseCommanderLevelLabel");

		spinnerTacticalCommander.setName("spinnerTacticalCommander");

		spinnerDefenseCommander.setName("spinnerDefenseCommander");

		commandCentersLabel.setText("CCs");
		commandCentersLabel.setName("commandCentersLabel");

		spinnerCommandCenter.setName("spinnerCommandCenter");

		GroupLayout = new org.jdesktop.layout.GroupLayout(defensesPanel);
		defensesPanel.setLayout(GroupLayout);
		GroupLayout.setHorizontalGroup(
				GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(GroupLayout.createSequentialGroup().add(GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(applyDefensesToAttackerCheckbox).add(GroupLayout.createSequentialGroup().add(GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(defenseCommanderLevelLabel).add(tacticalCommanderLevelLabel)).add(18, 18, 18).add(GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false).add(org.jdesktop.layout.GroupLayout.TRAILING, spinnerDefenseCommander, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 37, Short.MAX_VALUE).add(org.jdesktop.layout.GroupLayout.TRAILING, spinnerTacticalCommander)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(commandCentersLabel).addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED).add(spinnerCommandCenter, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))).addContainerGap()));
		GroupLayout.setVerticalGroup(
				GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(GroupLayout.createSequentialGroup().add(applyDefensesToAttackerCheckbox).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(tacticalCommanderLevelLabel).add(spinnerTacticalCommander, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(commandCentersLabel).add(spinnerCommandCenter, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(defenseCommanderLevelLabel).add(spinnerDefenseCommander, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))));

		aliasSelectionPanel.setBorder(BorderFactory.createEtchedBorder());
		aliasSelectionPanel.setName("aliasSelectionPanel");

		attackerAliasLabel.setText("Attacker");
		attackerAliasLabel.setName("attackerAliasLabel");

		defenderAliasLabel.setText("Defender");
		defenderAliasLabel.setName("defenderAliasLabel");

		comboBoxAttackerAliases.setName("comboBoxAttackerAliases");

		comboBoxDefenderAliases.setName("comboBoxDefenderAliases");

		GroupLayout = new org.jdesktop.layout.GroupLayout(aliasSelectionPanel);
		aliasSelectionPanel.setLayout(GroupLayout);
		GroupLayout.setHorizontalGroup(
				GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(GroupLayout.createSequentialGroup().addContainerGap().add(GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(defenderAliasLabel).add(attackerAliasLabel)).addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED).add(GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(comboBoxDefenderAliases, 0, 155, Short.MAX_VALUE).add(comboBoxAttackerAliases, 0, 155, Short.MAX_VALUE)).addContainerGap()));
		GroupLayout.setVerticalGroup(
				GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(GroupLayout.createSequentialGroup().addContainerGap().add(GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(comboBoxAttackerAliases, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(attackerAliasLabel)).add(7, 7, 7).add(GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(defenderAliasLabel).add(comboBoxDefenderAliases, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addContainerGap(16, Short.MAX_VALUE)));

		// Both alias boxes get the same height.
		GroupLayout.linkSize(new Component[]{comboBoxAttackerAliases, comboBoxDefenderAliases}, org.jdesktop.layout.GroupLayout.VERTICAL);

		calculatePanel.setBorder(BorderFactory.createEtchedBorder());
		calculatePanel.setName("calculatePanel");

		buttonCalculate.setText("Calculate");
		buttonCalculate.setName("buttonCalculate");
		buttonCalculate.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						buttonCalculateActionPerformed(evt);
					}
				});

		buttonWave.setText("Wave");
		buttonWave.setName("buttonWave");
		buttonWave.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						buttonWaveActionPerformed(evt);
					}
				});

		buttonZeroFleet.setText("Zero Fleet");
		buttonZeroFleet.setName("buttonZeroFleet");
		buttonZeroFleet.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						buttonZeroFleetActionPerformed(evt);
					}
				});

		lowDefenderLevelCheckbox.setText("Defender is less than 65% of your level");
		lowDefenderLevelCheckbox.setName("lowDefenderLevelCheckbox");

		GroupLayout = new org.jdesktop.layout.GroupLayout(calculatePanel);
		calculatePanel.setLayout(GroupLayout);
		GroupLayout.setHorizontalGroup(
				GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(GroupLayout.createSequentialGroup().add(buttonCalculate).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(buttonWave).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(buttonZeroFleet)).add(lowDefenderLevelCheckbox));
		GroupLayout.setVerticalGroup(
				GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(GroupLayout.createSequentialGroup().add(GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(buttonCalculate).add(buttonWave).add(buttonZeroFleet)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(lowDefenderLevelCheckbox).addContainerGap(30, Short.MAX_VALUE)));

		calculatorPanel.setName("calculatorPanel");

		textAreaInputScrollPane.setName("textAreaInputScrollPane");

		textAreaInput.setColumns(20);
		textAreaInput.setRows(5);
		textAreaInput.setName("textAreaInput");
		textAreaInputScrollPane.setViewportView(textAreaInput);

		textPaneOutputScrollPane.setName("textPaneOutputScrollPane");

		// HTML content, which is why error text placed in the pane joins lines with <br>.
		textPaneOutput.setContentType("text/html");
		textPaneOutput.setName("textPaneOutput");
		textPaneOutputScrollPane.setViewportView(textPaneOutput);

		statusLabel.setName("statusLabel");

		GroupLayout = new org.jdesktop.layout.GroupLayout(calculatorPanel);
		calculatorPanel.setLayout(GroupLayout);
		GroupLayout.setHorizontalGroup(
				GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(textAreaInputScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 755, Short.MAX_VALUE).add(textPaneOutputScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 755, Short.MAX_VALUE).add(org.jdesktop.layout.GroupLayout.TRAILING, statusLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 755, Short.MAX_VALUE));
		GroupLayout.setVerticalGroup(
				GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(GroupLayout.createSequentialGroup().add(textAreaInputScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE).add(2, 2, 2).add(statusLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 14, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(2, 2, 2).add(textPaneOutputScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)));

		GroupLayout = new org.jdesktop.layout.GroupLayout(this);
		setLayout(GroupLayout);
		GroupLayout.setHorizontalGroup(
				GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, GroupLayout.createSequentialGroup().addContainerGap().add(GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(org.jdesktop.layout.GroupLayout.LEADING, calculatorPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(org.jdesktop.layout.GroupLayout.LEADING, GroupLayout.createSequentialGroup().add(calculatePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(autoRepairPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(defensesPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(aliasSelectionPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))).addContainerGap()));
		GroupLayout.setVerticalGroup(
				GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(GroupLayout.createSequentialGroup().addContainerGap().add(GroupLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false).add(aliasSelectionPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(defensesPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 82, Short.MAX_VALUE).add(autoRepairPanel, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(org.jdesktop.layout.GroupLayout.TRAILING, calculatePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).add(30, 30, 30).add(calculatorPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));

	}

	/**
	 * The no-argument run uses the default action, a plain calculation unless the input holds a
	 * drop marker.
	 */
	public void buttonCalculateActionPerformed(ActionEvent evt) {
		try {
			Thread calculate = new Thread(new CalculateThread());
			calculate.start();
		} catch (Exception exc) {
			if (Test.enableStackTrace) {
				exc.printStackTrace();
			}
			this
					.addErrorText(exc.getMessage() + "\n"
							+ Test.getErrorMessageText(exc));
		}
	}

	/**
	 * Both auto-repair boxes give WAVE_AR_ALL, a single box its own mode and none WAVE_NO_AR; each
	 * press starts a new thread.
	 */
	public void buttonWaveActionPerformed(ActionEvent evt) {
		try {
			int action = CalculateThread.WAVE_NO_AR;
			if ((autoRepairAttackerCheckbox.isSelected())
					&& (autoRepairDefenderCheckbox.isSelected())) {
				action = CalculateThread.WAVE_AR_ALL;
			} else if (autoRepairAttackerCheckbox.isSelected()) {
				action = CalculateThread.WAVE_AR_ATT;
			} else if (autoRepairDefenderCheckbox.isSelected()) {
				action = CalculateThread.WAVE_AR_DEF;
			}
			Thread wave = new Thread(new CalculateThread(action));
			wave.start();
		} catch (Exception exc) {
			if (Test.enableStackTrace) {
				exc.printStackTrace();
			}
			this
					.addErrorText(exc.getMessage() + "\n"
							+ Test.getErrorMessageText(exc));
		}
	}

	/**
	 * Picks the zero-fleet mode from the auto-repair boxes in the same way as the wave button.
	 */
	public void buttonZeroFleetActionPerformed(ActionEvent evt) {
		try {
			int action = CalculateThread.ZERO_FLEET_NO_AR;
			if ((autoRepairAttackerCheckbox.isSelected())
					&& (autoRepairDefenderCheckbox.isSelected())) {
				action = CalculateThread.ZERO_FLEET_AR_ALL;
			} else if (autoRepairAttackerCheckbox.isSelected()) {
				action = CalculateThread.ZERO_FLEET_AR_ATT;
			} else if (autoRepairDefenderCheckbox.isSelected()) {
				action = CalculateThread.ZERO_FLEET_AR_DEF;
			}
			Thread zeroFleet = new Thread(new CalculateThread(action));
			zeroFleet.start();
		} catch (Exception exc) {
			if (Test.enableStackTrace) {
				exc.printStackTrace();
			}
			this
					.addErrorText(exc.getMessage() + "\n"
							+ Test.getErrorMessageText(exc));
		}
	}
}
