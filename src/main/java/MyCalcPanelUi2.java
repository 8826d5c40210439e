/*
 * Swing panel for a fleet battle calculator: the user types the attacking and defending units into
 * an input area, picks aliases, commander levels and an action, and sees the result as HTML in an
 * output pane. Submitting starts a CalculateThread, which reads the widgets, parses both fleets
 * through Test and picks by action index a single battle, a wave, a zero-fleet run or a drop
 * helper, then appends the stored result to a log file. Waves open a child tab whose new panel
 * starts from the surviving fleets and extends this panel's result history. Alias names sit in a
 * static list read from a file and shared by every panel. copyPasteResults holds the result that
 * the copy menu item and CalcTransfer put on the clipboard.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.TransferHandler;

class MyCalcPanelUi2 extends javax.swing.JPanel implements MouseListener {
	/**
	 * Taken from Test when the class loads, so Test.myConstants must be set before the first panel
	 * is created.
	 */
	static MyConstants myConstants = Test.myConstants;
	/**
	 * The last stored result. Copying reads from it, run logs it, and wave folds it into the child
	 * tab's totals; zeroFleet and wave clear it first once a plain calculation has been submitted.
	 */
	MyAstroBattleResults copyPasteResults = null;

	/**
	 * Results of the waves that led to this tab, oldest first. It is null in a top-level panel,
	 * and wave gives each child tab its own copy of it plus the newest result.
	 */
	Vector<MyAstroBattleResults> vecBattleResults = null;
	/**
	 * Set only by wave on the panel it creates, so it marks tabs that hold a follow-up wave.
	 */
	boolean isChildTab = false;
	/**
	 * Holds the two alias selections while fillComboBoxes empties and refills the combos;
	 * saveAlias and loadAlias are meant to bracket that refill.
	 */
	String savedAttackerAlias = null;
	String savedDefenderAlias = null;
	
	public void saveAlias() {
		savedAttackerAlias = (String)comboBoxAttackerAliases.getSelectedItem();
		savedDefenderAlias = (String)comboBoxDefenderAliases.getSelectedItem();
	}
	public void loadAlias() {
		comboBoxAttackerAliases.setSelectedItem(savedAttackerAlias);
		comboBoxDefenderAliases.setSelectedItem(savedDefenderAlias);
	}
	public void setSubmitAction(String action) {
		comboBoxAction.setSelectedItem(action);
	}

	public boolean getIsChildTab() {
		return isChildTab;
	}
	
	/**
	 * Fleets supplied from outside through setOriginals. Parsing, custom drops and the wave level
	 * stamps in CalculateThread read them, so setOriginals should run before an action is
	 * submitted.
	 */
	MyAstroFleet originalAttacker = null;
	MyAstroFleet originalDefender = null;
	MyAstroFleet originalAttackerResults = null;
	public void setOriginals(MyAstroFleet _originalAttacker, MyAstroFleet _originalDefender, MyAstroFleet _originalAttackerResults) {
		originalAttacker = _originalAttacker;
		originalDefender = _originalDefender;
		originalAttackerResults = _originalAttackerResults;
	}

	/**
	 * Right-click menu on the output pane. maybeShowPopup shows it, and addKeyListenerAll attaches
	 * copyWithoutBBCode to its one item.
	 */
	JPopupMenu textPaneOutputOptions = new JPopupMenu();
	JMenuItem menuItemRegularCopy = new JMenuItem("Copy Without BBCode");
	/**
	 * fields related to the major UI elements
	 */
	public javax.swing.JButton buttonSubmit;
	public javax.swing.JComboBox comboBoxAction;
	@SuppressWarnings("rawtypes")
	public javax.swing.JComboBox comboBoxAttackerAliases;
	@SuppressWarnings("rawtypes")
	public javax.swing.JComboBox comboBoxDefenderAliases;
	@SuppressWarnings("rawtypes")
	public javax.swing.JComboBox comboBoxDefenseChoices;
	public javax.swing.JLabel attackerAliasLabel;
	public javax.swing.JLabel commandCentersLabel;
	public javax.swing.JLabel defenderAliasLabel;
	public javax.swing.JLabel defenseCommanderLevelLabel;
	public javax.swing.JScrollPane jScrollPane1;
	public javax.swing.JScrollPane jScrollPane2;
	public javax.swing.JCheckBox lowDefenderLevelCheckbox;
	public javax.swing.JProgressBar progressBar;
	public javax.swing.JSpinner spinnerCommandCenter;
	public javax.swing.JSpinner spinnerDefenseCommander;
	public javax.swing.JSpinner spinnerTacticalCommander;
	public javax.swing.JLabel statusAnimationLabel;
	public javax.swing.JLabel statusMessageLabel;
	public javax.swing.JPanel statusPanel;
	public javax.swing.JLabel submitActionLabel;
	public javax.swing.JLabel tacticalCommanderLevelLabel;
	public JTextAreaUndoable textAreaInput;
	public javax.swing.JTextPane textPaneOutput;

	/**
	 * Multiplier passed into every battle and drop computation. The constructor sets it, and
	 * updateOptions replaces it with optFactor.
	 */
	double factor = 0.85;
	/**
	 * Static, so all panels share one alias list. Clearing it in one panel makes the next fill or
	 * getAliases call in any panel read the file again.
	 */
	static Vector<String> aliases;
	
	/**
	 * Option flags from the settings owner. updateOptions stores them and shows or hides widgets,
	 * and wave copies them into each child tab.
	 */
	boolean optTacticalCommander;
	boolean optCommandCenter;
	boolean optDefenseCommander;
	boolean optDefensesOwner;
	boolean optLowLevel;
	boolean optMultiDrop;
	boolean optCustomDrop;
	boolean optZeroFleet;
	double optFactor;
	boolean optCheckInputs;

	/**
	 * Set by run after any action other than the drop and custom actions. Once true, zeroFleet and
	 * wave clear copyPasteResults before their own run.
	 */
	boolean wasCalculatePressed = false;
	
	/**
	 * Focuses the input, moves the caret to the start, and asks the text area to select its
	 * attacking-side text.
	 */
	public void giveFocusToTextArea() {
		textAreaInput.requestFocusInWindow();
		textAreaInput.setCaretPosition(0);
		textAreaInput.selectAttackingText();
	}

	/**
	 * The alias list must be loaded before initComponents because the input area is built with it.
	 * The combos exist only after initComponents, so fillComboBoxes has to come after it.
	 */
	public MyCalcPanelUi2(double _factor) {
		aliases = getAliases(MyConstants.fileName);	
		factor = _factor;

		optTacticalCommander = false;
		optCommandCenter = false;
		optDefenseCommander = false;
		optDefensesOwner = false;
		optLowLevel = false;
		optMultiDrop = false;
		optCustomDrop = false;
		optZeroFleet = false;
		optFactor = 0.85;
		optCheckInputs = true;
		
		// Creates every widget and lays them out. All widget fields are null until this returns.
		initComponents();
		fillComboBoxes();
		
		// Replaces the pane's default transfer so that copying or dragging from the output yields
		// the BBCode text built by CalcTransfer.
		textPaneOutput.setTransferHandler(new CalcTransfer());
		textAreaInput.setText(myConstants.defaultCalculatorText);
		
		comboBoxAction.setMaximumRowCount(15);
		textPaneOutputOptions.add(menuItemRegularCopy);
	}
	
	/**
	 * Hands text to the enclosing MyCalculator's error log. The loop checks only this panel's
	 * direct parent, so the text is shown only when that parent is a MyCalculator; otherwise it is
	 * dropped.
	 */
	public void addErrorText(String text) {
		Container parent = this.getParent();
		for (int i=0; i < 10; i++) {
			parent = this.getParent();
			if (parent instanceof MyCalculator) {
				((MyCalculator)parent).addErrorText(text);
				break;
			}
		}
	}
	
	/**
	 * Same forwarding as addErrorText, but for the MyCalculator's battle log. Text is dropped when
	 * the direct parent is not a MyCalculator.
	 */
	public void addLogText(String text) {
		Container parent = this.getParent();
		for (int i=0; i < 10; i++) {
			parent = this.getParent();
			if (parent instanceof MyCalculator) {
				((MyCalculator)parent).addLogText(text);
				break;
			}
		}
	}
	
	/**
	 * Disables each direct child, the input area (which sits inside a scroll pane and so is not a
	 * direct child) and the panel itself.
	 */
	private boolean enableFeatures(byte options) {
		byte newOptions = (byte)((options & 1));
		Component[] child = this.getComponents();
		for (int i=0; i < child.length; i++) {
			child[i].setEnabled(false);
		}
		
		this.textAreaInput.setEnabled(false);
		this.setEnabled(false);
		return newOptions == 2;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Both press and release are checked because platforms differ in which of the two events
	 * reports the popup trigger.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		maybeShowPopup(e);	
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		maybeShowPopup(e);
	}
	
	/**
	 * Opens the copy menu 5 pixels up and left of the click point, so the pointer lands just
	 * inside the menu.
	 */
	public void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
        	textPaneOutputOptions.show(e.getComponent(),
                       e.getX() - 5, e.getY() - 5);
        }
    }

	/**
	 * Stores the options and then rebuilds the action combo. Entries 0 to 4 of calcOptions are
	 * always offered, and the optional groups follow in a fixed order. Combo positions can
	 * therefore differ from calcOptions indices; run maps the chosen text back to its calcOptions
	 * index.
	 */
	public void updateOptions(boolean _optTacticalCommander, boolean _optCommandCenter, boolean _optDefenseCommander, boolean _optDefensesOwner, boolean _optLowLevel, boolean _optMultiDrop, boolean _optCustomDrop, boolean _optZeroFleet, double _optFactor, boolean _optCheckInputs) {
		
		Vector<String> vec  = new Vector<String>(17);
		
		optTacticalCommander = _optTacticalCommander;
		optCommandCenter = _optCommandCenter;
		optDefenseCommander = _optDefenseCommander;
		optDefensesOwner = _optDefensesOwner;
		optLowLevel = _optLowLevel;
		optMultiDrop = _optMultiDrop;
		optCustomDrop = _optCustomDrop;
		optZeroFleet = _optZeroFleet;
		optFactor = _optFactor;
		optCheckInputs = _optCheckInputs;
		
		// Each commander or defense widget and its label is shown only while its option is on.
		// Hidden spinners still hold values, and run still reads them.
		spinnerTacticalCommander.setVisible(optTacticalCommander);
		tacticalCommanderLevelLabel.setVisible(optTacticalCommander);
		commandCentersLabel.setVisible(optCommandCenter);
		spinnerCommandCenter.setVisible(optCommandCenter);
		defenseCommanderLevelLabel.setVisible(optDefenseCommander);
		spinnerDefenseCommander.setVisible(optDefenseCommander);
		comboBoxDefenseChoices.setVisible(optDefensesOwner);
		lowDefenderLevelCheckbox.setVisible(optLowLevel);
		
		vec.add(myConstants.calcOptions[0]);
		vec.add(myConstants.calcOptions[1]);
		vec.add(myConstants.calcOptions[2]);
		vec.add(myConstants.calcOptions[3]);
		vec.add(myConstants.calcOptions[4]);
		// Example: with only optMultiDrop on, the combo gets six entries and the sixth is
		// calcOptions[11], which run resolves to action 11 (multi drop).
		if (optCustomDrop) {
			vec.add(myConstants.calcOptions[5]);
			vec.add(myConstants.calcOptions[6]);
		}
		if (optZeroFleet) {
			vec.add(myConstants.calcOptions[7]);
			vec.add(myConstants.calcOptions[8]);
			vec.add(myConstants.calcOptions[9]);
			vec.add(myConstants.calcOptions[10]);
		}
		if (optMultiDrop) {
			vec.add(myConstants.calcOptions[11]);
		}
		// Index 12 is added after 11, so when both custom and multi drop are on, entry 12 comes
		// last, after the multi-drop entry.
		if (optCustomDrop) {
			vec.add(myConstants.calcOptions[12]);
		}
		
		String[] actions = new String[vec.size()];
		for (int i=0; i < actions.length; i++) {
			actions[i] = vec.get(i);
		}
		// Replacing the model resets the selection to the first entry, calcOptions[0].
		comboBoxAction.setModel(new javax.swing.DefaultComboBoxModel(actions));
		// After this, every later battle in this panel uses the new factor.
		factor = optFactor;
	}

	/**
	 * The combos are refilled first; the selected aliases are kept across the refill.
	 */
	@SuppressWarnings("unchecked")
	public MyAstroFleet getAttackerAlias() {
		// Returns null when no alias is selected or when parsing fails. A MyAstroException also
		// puts its message in front of the current output.
		MyAstroFleet fleet = null;
		try {
			// removeAllItems in fillComboBoxes would lose the selection, so it is saved before and
			// restored after. A name that is no longer in the list is not selected again.
			saveAlias();
			fillComboBoxes();
			loadAlias();
			if (comboBoxAttackerAliases.getSelectedItem() != null) {
				fleet = Test.parseAlias(comboBoxAttackerAliases.getSelectedItem().toString());
			}
			return fleet;
		} catch (MyAstroException e) {
			if (Test.enableStackTrace) e.printStackTrace();
			addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
			textPaneOutput.setText(e.getMessage() + "<br>" + Test.getErrorMessageTextHtml(e) + textPaneOutput.getText());
		} catch (Exception e) {
			if (Test.enableStackTrace) e.printStackTrace();
			addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
		}
		return null;
	}
	/**
	 * The input area and output pane sit inside scroll panes, not directly in this panel, so they
	 * get the listener explicitly. Call this once after the panel is placed, because it also
	 * attaches the copy menu action and the popup mouse listener.
	 */
	public void addKeyListenerAll(MyCalculator myCalculator) {
		Component[] components = this.getComponents();
		for (int i=0; i < components.length; i++) {
			components[i].addKeyListener(myCalculator);
		}
		textAreaInput.addKeyListener(myCalculator);
		textPaneOutput.addKeyListener(myCalculator);
		textPaneOutput.addMouseListener(this);
		menuItemRegularCopy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				copyWithoutBBCode(e);
			}
		});
	}
	/**
	 * Puts the plain text of copyPasteResults on the system clipboard, limited to the range
	 * currently selected in the output pane. Nothing is copied while no result is stored.
	 */
	public void copyWithoutBBCode(ActionEvent e) {
		if (copyPasteResults != null) {
			// Pane offsets are shifted down by one before they index the plain text, and the end
			// is capped at length minus one. Example: selection 5 to 12 over a 100-character
			// result copies substring(4, 11); a selection starting at 0 starts at 0.
			StringSelection data = new StringSelection(copyPasteResults.toString().substring(
					Math.max(0, textPaneOutput.getSelectionStart() - 1),
					Math.min(textPaneOutput.getSelectionEnd() - 1, Math.max(0,copyPasteResults.toString().length() - 1))));
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			clipboard.setContents(data,null);
		}
	}
	/**
	 * Mirror of addKeyListenerAll, used when the tab is discarded. It also lets the input area
	 * release its own resources and drops the wave history.
	 */
	public void removeKeyListenerAll(MyCalculator myCalculator) {
		Component[] components = this.getComponents();
		for (int i=0; i < components.length; i++) {
			components[i].removeKeyListener(myCalculator);
		}
		textAreaInput.removeKeyListener(myCalculator);
		textPaneOutput.removeKeyListener(myCalculator);
		textAreaInput.selfCleanUp();
		textPaneOutput.removeMouseListener(this);
		// Every listener on the menu item is removed, including the anonymous one added in
		// addKeyListenerAll.
		ActionListener[] actionList = menuItemRegularCopy.getActionListeners();
		for (int i=0; i < actionList.length; i++) {
			menuItemRegularCopy.removeActionListener(actionList[i]);
		}
		
		if (vecBattleResults != null) {
			vecBattleResults.clear();
			vecBattleResults = null;
		}
	}
	/**
	 * Loads the alias list if it is null or empty, then refills both alias combos from it in the
	 * same order, so the same index means the same alias in both combos.
	 */
	@SuppressWarnings("unchecked")
	public void fillComboBoxes() {
		// An empty list triggers a new file read, so alias lines added to the file appear the next
		// time the combos are filled.
		if ((aliases == null) || (aliases.size() == 0)){
			aliases = getAliases(MyConstants.fileName);
		}
		if (aliases != null) {
			comboBoxAttackerAliases.removeAllItems();
			comboBoxDefenderAliases.removeAllItems();
			for (int i=0; i < aliases.size(); i++) {
				comboBoxAttackerAliases.addItem(aliases.get(i));
				comboBoxDefenderAliases.addItem(aliases.get(i));
			}
		}
	}
	
	/**
	 * Reads alias names from the given file into the shared list, but only while that list is
	 * empty, so repeated calls do not add duplicates. A missing file leaves the list empty. On a
	 * read error the message is reported and the lines read so far stay in the list.
	 */
	private Vector<String> getAliases(final String fileName) {
		String input = "";
		if (aliases == null) aliases = new Vector<String>(11);
		if (aliases.size() == 0) {
			try {
				boolean exists=new File(fileName).exists();
				if(exists){ // case file exists
					BufferedReader in  = new BufferedReader
							(new FileReader(fileName));
					if (in != null) {
						while ((input = in.readLine()) != null) {
							// The line is lowercased only for this test, so the prefix can be in
							// any case. The name keeps its original case because the stored text
							// comes from the unmodified line.
							if (input.toLowerCase().matches("^alias:.*")) {
								// Removes the prefix and any spaces or tabs after it. Example:
								// "ALIAS:\t home fleet" is stored as "home fleet".
								input = input.replaceAll("^[Aa][Ll][Ii][Aa][Ss]:[ \t]*","");
								aliases.add(input);
							}
						}
						in.close();
					}
				}
			} catch (Exception e) {
				if (Test.enableStackTrace) e.printStackTrace();
				addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
			}
		}
		// The shared static list is returned and also assigned by the callers, so every panel
		// keeps working on one Vector.
		return aliases;
	}
	/**
	 * Forces a reread of the alias file. The combos keep their old items until fillComboBoxes runs
	 * again.
	 */
	public void clearAliases() {
		aliases.clear();
		aliases = getAliases(MyConstants.fileName);
	}
	
	public void setTextAreaInputText(String text) {
		textAreaInput.setText(text);
	}
	
	public void setTextPaneOutputText(String text) {
		textPaneOutput.setText(text);
	}
	
	/**
	 * These setters let wave copy this panel's selections into a new child tab. The index must be
	 * valid for the target combo's current model.
	 */
	public void setComboBoxActionSelectedIndex(int index) {
		comboBoxAction.setSelectedIndex(index);
		comboBoxAction.repaint();
	}
	
	public void setComboBoxDefenseChoicesSelectedIndex(int index) {
		comboBoxDefenseChoices.setSelectedIndex(index);
		comboBoxDefenseChoices.repaint();
	}
	
	public void setComboBoxAttackerAliasesSelectedIndex(int index) {
		comboBoxAttackerAliases.setSelectedIndex(index);
		comboBoxAttackerAliases.repaint();
	}
	
	public void setComboBoxDefenderAliasesSelectedIndex(int index) {
		comboBoxDefenderAliases.setSelectedIndex(index);
		comboBoxDefenderAliases.repaint();
	}

	public void setLowDefenderLevelCheckbox(boolean flag) {
		lowDefenderLevelCheckbox.setSelected(flag);
	}
	
	/**
	 * Replaces the result used by copying and by run's log entry. Null makes CalcTransfer return
	 * its "Nothing to copy paste" text.
	 */
	public void setCopyPasteResults(MyAstroBattleResults _copyPasteResults) {
		copyPasteResults = _copyPasteResults;
	}
	
	/**
	 * Builds and lays out the widgets. Names are set on each widget, and the text pane gets its
	 * HTML content type only at the very end.
	 */
	private void initComponents() {
		buttonSubmit = new javax.swing.JButton();
		spinnerCommandCenter = new javax.swing.JSpinner();
		spinnerTacticalCommander = new javax.swing.JSpinner();
		spinnerDefenseCommander = new javax.swing.JSpinner();
		commandCentersLabel = new javax.swing.JLabel();
		tacticalCommanderLevelLabel = new javax.swing.JLabel();
		defenseCommanderLevelLabel = new javax.swing.JLabel();
		comboBoxAttackerAliases = new javax.swing.JComboBox();
		comboBoxDefenderAliases = new javax.swing.JComboBox();
		attackerAliasLabel = new javax.swing.JLabel();
		defenderAliasLabel = new javax.swing.JLabel();
		jScrollPane1 = new javax.swing.JScrollPane();
		// The input area gets the shared alias list when it is created, which is why the
		// constructor loads the aliases first.
		textAreaInput = new JTextAreaUndoable(null, aliases);
		comboBoxDefenseChoices = new javax.swing.JComboBox();
		jScrollPane2 = new javax.swing.JScrollPane();
		textPaneOutput = new javax.swing.JTextPane();
		lowDefenderLevelCheckbox = new javax.swing.JCheckBox();
		comboBoxAction = new javax.swing.JComboBox();
		submitActionLabel = new javax.swing.JLabel();

		statusPanel = new javax.swing.JPanel();
		javax.swing.JSeparator jSeparator1 = new javax.swing.JSeparator();
		statusMessageLabel = new javax.swing.JLabel();
		statusAnimationLabel = new javax.swing.JLabel();
		progressBar = new javax.swing.JProgressBar();

		setMinimumSize(new java.awt.Dimension(360, 275));
		setName(""); // NOI18N
		setPreferredSize(new java.awt.Dimension(360, 275));

		buttonSubmit.setText("Submit");
		buttonSubmit.setToolTipText("Submit the action in the box below this button");
		buttonSubmit.setName("buttonSubmit"); // NOI18N
		buttonSubmit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonSubmitActionPerformed(evt);
			}
		});

		spinnerCommandCenter.setToolTipText("Number of Command Centers");
		spinnerCommandCenter.setName("spinnerCommandCenter"); // NOI18N

		spinnerTacticalCommander.setToolTipText("Level of the Tactical Commander");
		spinnerTacticalCommander.setName("spinnerTacticalCommander"); // NOI18N

		spinnerDefenseCommander.setToolTipText("Level of the Defense Commander");
		spinnerDefenseCommander.setName("spinnerDefenseCommander"); // NOI18N

		commandCentersLabel.setText("CCs");
		commandCentersLabel.setName("commandCentersLabel"); // NOI18N

		tacticalCommanderLevelLabel.setText("Tactical");
		tacticalCommanderLevelLabel.setName("tacticalCommanderLevelLabel"); // NOI18N

		defenseCommanderLevelLabel.setText("Defense");
		defenseCommanderLevelLabel.setName("defenseCommanderLevelLabel"); // NOI18N

		comboBoxAttackerAliases.setToolTipText("Choose the attacker's alias.  This alias will be used to populate the power, armour, and shield values of the attacking units if they are not already provided");
		comboBoxAttackerAliases.setName("comboBoxAttackerAliases"); // NOI18N

		comboBoxDefenderAliases.setToolTipText("Choose the defender's alias.  This alias will be used to populate the power, armour, and shield values of the defending units if they are not already provided");
		comboBoxDefenderAliases.setName("comboBoxDefenderAliases"); // NOI18N

		attackerAliasLabel.setText("Attacker");
		attackerAliasLabel.setToolTipText("");
		attackerAliasLabel.setName("attackerAliasLabel"); // NOI18N

		defenderAliasLabel.setText("Defender");
		defenderAliasLabel.setName("defenderAliasLabel"); // NOI18N

		jScrollPane1.setName("jScrollPane1"); // NOI18N

		textAreaInput.setColumns(20);
		textAreaInput.setRows(5);
		textAreaInput.setToolTipText("Use this box to enter the attacking units and the defending units");
		textAreaInput.setName("textAreaInput"); // NOI18N
		jScrollPane1.setViewportView(textAreaInput);

		// Index 0 is "Defender" and index 1 is "Attacker"; run reads index 1 as
		// defensesOnAttacker.
		comboBoxDefenseChoices.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Defender", "Attacker" }));
		comboBoxDefenseChoices.setToolTipText("Select if the CCs, Defense Commander, and Tactical Commander apply to the Defender or the Attacker");
		comboBoxDefenseChoices.setName("comboBoxDefenseChoices"); // NOI18N

		jScrollPane2.setName("jScrollPane2"); // NOI18N

		textPaneOutput.setName("textPaneOutput"); // NOI18N
		jScrollPane2.setViewportView(textPaneOutput);

		lowDefenderLevelCheckbox.setToolTipText("Check this box if the defender's level is less than 2/3 of the attacker");
		lowDefenderLevelCheckbox.setText("Low Level");
		lowDefenderLevelCheckbox.setName("lowDefenderLevelCheckbox"); // NOI18N

		// Starts with every entry of calcOptions. updateOptions later reduces the list to the
		// entries the options allow.
		comboBoxAction.setModel(new javax.swing.DefaultComboBoxModel(MyConstants.calcOptions));
		comboBoxAction.setToolTipText("Choose the action you want to perform. Check the help tab for more information about each option");
		comboBoxAction.setName("comboBoxAction"); // NOI18N

		submitActionLabel.setText("Submit Action:");
		submitActionLabel.setName("submitActionLabel"); // NOI18N

		// Horizontally, the two scroll panes span the full width. Above them sit the submit button
		// with the tactical spinner, the action combo, the CC and defense spinners, the
		// defense-choice combo with the checkbox, and the alias labels and combos.
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
					.add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 467, Short.MAX_VALUE)
					.add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 467, Short.MAX_VALUE)
					.add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
							.add(layout.createSequentialGroup()
								.add(buttonSubmit, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 102, Short.MAX_VALUE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(tacticalCommanderLevelLabel)
								.add(8, 8, 8)
								.add(spinnerTacticalCommander, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 35, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
							.add(layout.createSequentialGroup()
								.add(submitActionLabel)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(comboBoxAction, 0, 112, Short.MAX_VALUE)))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
							.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
								.add(commandCentersLabel)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(spinnerCommandCenter, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 35, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
								.add(defenseCommanderLevelLabel)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(spinnerDefenseCommander, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 35, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
							.add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
								.add(comboBoxDefenseChoices, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
								.add(lowDefenderLevelCheckbox)))
						.add(16, 16, 16)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
							.add(attackerAliasLabel)
							.add(defenderAliasLabel))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
							.add(comboBoxAttackerAliases, 0, 56, Short.MAX_VALUE)
							.add(comboBoxDefenderAliases, 0, 56, Short.MAX_VALUE))))
				.addContainerGap())
		);
		// Vertically there are two control rows aligned on their baselines, then the input pane
		// and the output pane, which share any extra height.
		layout.setVerticalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(comboBoxAttackerAliases, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(attackerAliasLabel)
					.add(spinnerDefenseCommander, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(defenseCommanderLevelLabel)
					.add(spinnerCommandCenter, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(commandCentersLabel)
					.add(spinnerTacticalCommander, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(tacticalCommanderLevelLabel)
					.add(buttonSubmit))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(comboBoxDefenderAliases, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(defenderAliasLabel)
					.add(lowDefenderLevelCheckbox)
					.add(comboBoxDefenseChoices, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(comboBoxAction, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(submitActionLabel))
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 99, Short.MAX_VALUE)
				.addContainerGap())
		);

		statusPanel.setName("statusPanel"); // NOI18N

		statusMessageLabel.setName("statusMessageLabel"); // NOI18N

		statusAnimationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

		progressBar.setToolTipText("This will display progress after you press the Calc or Wave buttons");
		progressBar.setName("progressBarCalculationPercentage"); // NOI18N

		// The status panel, with its separator, message, animation label and progress bar, is laid
		// out here but is never added to this panel.
		org.jdesktop.layout.GroupLayout statusPanelLayout = new org.jdesktop.layout.GroupLayout(statusPanel);
		statusPanel.setLayout(statusPanelLayout);
		statusPanelLayout.setHorizontalGroup(
			statusPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(jSeparator1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 487, Short.MAX_VALUE)
			.add(statusPanelLayout.createSequentialGroup()
				.addContainerGap()
				.add(statusMessageLabel)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 467, Short.MAX_VALUE)
				.add(statusAnimationLabel)
				.addContainerGap())
			.add(statusPanelLayout.createSequentialGroup()
				.addContainerGap()
				.add(progressBar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 467, Short.MAX_VALUE)
				.addContainerGap())
		);
		statusPanelLayout.setVerticalGroup(
			statusPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(statusPanelLayout.createSequentialGroup()
				.add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.add(statusPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(statusPanelLayout.createSequentialGroup()
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 16, Short.MAX_VALUE)
						.add(statusPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
							.add(statusMessageLabel)
							.add(statusAnimationLabel))
						.add(20, 20, 20))
					.add(statusPanelLayout.createSequentialGroup()
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
						.add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.addContainerGap())))
		);

		// Setting HTML content makes setText on the output render the toHtmlString markup. The
		// pane is read-only, so users can select and copy but cannot edit.
		textPaneOutput.setContentType("text/html");
		textPaneOutput.setEditable(false);
	}
	/**
	 * Expands a drop template into the input text at the caret, or in place of the selection. The
	 * defending fleet is parsed from the current input so that units it already lists can be
	 * removed from the template. _dropName is not read.
	 */
	public void specialDrop(String _dropName, String _dropValue) {
		// The 1-based position of the chosen attacking-side alias replaces each "ALIAS" token.
		// Example: selected index 2 turns "ALIAS" into "3".
		int attackerAliasFactorDrop = comboBoxAttackerAliases.getSelectedIndex() + 1;
		String action= _dropValue.replaceAll("ALIAS", ""+ attackerAliasFactorDrop);
		// The input is lowercased before splitting, so the unit names that parseDefender returns
		// are matched against a template in its original case.
		String input = textAreaInput.getText().toLowerCase();
		String[] lines = input.split("\n");
		Test.normalizeLines(lines);
		MyAstroFleet defender = null;
		try {
			// Parsed with the attacking side's alias fleet and originalDefender. On failure the
			// message is reported and the template is not inserted.
			defender = Test.parseDefender(lines, Test.parseAlias((String)comboBoxAttackerAliases.getSelectedItem()), originalDefender); 
		} catch (MyAstroException e) {
			if (Test.enableStackTrace) e.printStackTrace();
			addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
			textPaneOutput.setText(e.getMessage() + "<br>" + Test.getErrorMessageTextHtml(e));
			return;
		} catch (Exception e) {
			if (Test.enableStackTrace) e.printStackTrace();
			addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
			return;
		}

		Vector<String> units = defender.getListOfUnits();
		int size = units.size();
		for (int i=0; i < size; i++) {
			// Each unit name is removed when a space or the end of the text follows it, so a name
			// followed by any other character stays in the template.
			action = action.replaceAll(units.get(i) +"( |$)", "");
		}
		// Removing names leaves double spaces behind, and this collapses each run of spaces into
		// one.
		action = action.replaceAll(" +", " ");
		if (textAreaInput.getSelectedText() == null) {
			textAreaInput.insert(action, textAreaInput.getCaretPosition());
		} else {
			textAreaInput.replaceRange(action, textAreaInput.getSelectionStart(), textAreaInput.getSelectionEnd());
		}
	}
	/**
	 * Runs a custom-action calculation off the event thread. Any non-default first argument sends
	 * run to action 13, where the needed count of the named unit is computed at the given
	 * percentage of its power.
	 */
	public void customDrop(String _dropName, int dropPercentageIndex) {
		try {
			Thread thread = new Thread(new CalculateThread(1, _dropName, dropPercentageIndex));
			thread.start();
		} catch (Exception e) {
			if (Test.enableStackTrace) e.printStackTrace();
			addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
		}
	}
	/**
	 * Runs the action with the given calcOptions index off the event thread, ignoring what the
	 * action combo shows.
	 */
	public void performCalculation(int buttonAction) {
		try {
			Thread thread = new Thread(new CalculateThread(buttonAction));
			thread.start();
		} catch (Exception e) {
			if (Test.enableStackTrace) e.printStackTrace();
			addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
		}
	}
	
	/**
	 * Static counter shared by all panels. It numbers the log entries and goes up only after an
	 * entry has been written.
	 */
	static int battleCount = 0;
	/**
	 * Does one submitted action on a background thread. The three constructors choose between the
	 * combo selection, a fixed action index and a custom drop. run parses the input and
	 * dispatches, and the helper methods store their result through setCopyPasteResults for
	 * logging and copying.
	 */
	class CalculateThread implements Runnable {
		/**
		 * These values equal the positions in calcOptions and the case labels in run, so the
		 * switch relies on that order.
		 */
		static final int CALCULATE_NO_RD      = 0;
		static final int WAVE_NO_AR           = 1;
		static final int WAVE_AR_ATT          = 2;
		static final int WAVE_AR_DEF          = 3;
		static final int WAVE_AR_ALL          = 4;
		static final int CUSTOM_NO_AR         = 5;               
		static final int CUSTOM_AR_DEF        = 6;
		static final int ZERO_FLEET_NO_AR     = 7;
		static final int ZERO_FLEET_AR_ATT    = 8;
		static final int ZERO_FLEET_AR_DEF    = 9;               
		static final int ZERO_FLEET_AR_ALL    = 10;
		static final int MULTI_DROP_NO_AR     = 11;              

		static final int SHARE_DROP_NO_AR     = 12;

		static final int CUSTOM_ACTION = 13;
		
		/**
		 * Mirror the two entries of comboBoxDefenseChoices; run compares the raw index with 1
		 * instead of using these.
		 */
		static final int APPLY_BONUS_TO_DEFENDER = 0;
		static final int APPLY_BONUS_TO_ATTACKER = 1;
		int buttonPress = -1;

		/**
		 * The default -1 means unset. A set customAction takes priority over buttonAction, and
		 * with both unset the action comes from the combo.
		 */
		int customAction = -1;
		int buttonAction = -1;
		/**
		 * Fraction of the base unit's power used by the custom action; the third constructor sets
		 * it from a PERCENTAGE_ index.
		 */
		double percentage = 1.0;
		String unitName;
		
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

		public CalculateThread() {					
		}
		public CalculateThread(int _buttonAction) {					
			buttonAction = _buttonAction;
		}
		/**
		 * Maps a PERCENTAGE_ index to a fraction. Example: index 3 gives 0.40, so action 13 asks
		 * for units covering 40% of the base unit's power.
		 */
		public CalculateThread(int _customAction, String _unitName, int _percentage) {
			customAction = _customAction;
			unitName = _unitName;
			switch (_percentage) {
			case PERCENTAGE_10:
				percentage = .10;
				break;
			case PERCENTAGE_20:
				percentage = .20;
				break;
			case PERCENTAGE_30:
				percentage = .30;
				break;
			case PERCENTAGE_40:
				percentage = .40;
				break;
			case PERCENTAGE_50:
				percentage = .50;
				break;
			case PERCENTAGE_60:
				percentage = .60;
				break;
			case PERCENTAGE_70:
				percentage = .70;
				break;
			case PERCENTAGE_80:
				percentage = .80;
				break;
			case PERCENTAGE_90:
				percentage = .90;
				break;
			case PERCENTAGE_100:
				percentage = 1;
				break;
			// PERCENTAGE_ALL uses 100000 times the base power, far beyond any other choice.
			case PERCENTAGE_ALL:
				percentage = 100000;
				break;
			// An index outside 0 to 10 falls back to 0.70, the same value as PERCENTAGE_70.
			default:
				percentage = .70;
				break;
			}
		}
		
	    /**
	     * Newlines are removed so matches() can scan the whole text. The "." matches any
	     * character, so "custom drop", "custom_drop" and "custom.drop" all count, though only in
	     * lower case.
	     */
	    public boolean containsCustomDrop() {
	        return textAreaInput.getText().replaceAll("\n","").matches(".*(custom.drop).*");
	    }
	    public boolean containsMultiDrop() {
	        return textAreaInput.getText().replaceAll("\n","").matches(".*(multi.drop).*");
	    }
	    public boolean containsShareDrop() {
	        return textAreaInput.getText().replaceAll("\n","").matches(".*(share.drop).*");
	    }

	    /**
	     * Reads every widget, parses both fleets, runs the chosen action and, if a result is
	     * stored afterwards, appends it to the log. It runs off the event thread and reads and
	     * updates Swing widgets directly. Errors are reported through addErrorText, and parse
	     * errors also go to the output pane.
	     */
	    public void run() {
			try {
				MyAstroBattleResults results = null;			
				String bestCaseString = "";

				int action = -1;
				// The combo holds text, so its index in calcOptions is found by equality. If the
				// text is not found, action stays -1 and, without an override, no case of the
				// switch runs.
				String currentAction = comboBoxAction.getSelectedItem().toString();
				for (int i=0; i < myConstants.calcOptions.length; i++) {
					if (myConstants.calcOptions[i].equals(currentAction)) {
						action = i;
						break;
					}
				}

				// Read before any parsing, so the whole action uses the choice made at submit
				// time.
				int otherOption = comboBoxDefenseChoices.getSelectedIndex();
				String input = textAreaInput.getText();				
				String[] lines = input.split("\n"); 
				String attackerAlias = null; 
				String defenderAlias = null;
				
				// A null selection leaves the alias null, and parseAlias receives that null.
				if (comboBoxAttackerAliases.getSelectedItem() != null) attackerAlias = comboBoxAttackerAliases.getSelectedItem().toString();
				if (comboBoxDefenderAliases.getSelectedItem() != null) defenderAlias = comboBoxDefenderAliases.getSelectedItem().toString();
				MyAstroFleet updatedAttacker = Test.parseAlias(attackerAlias);
				MyAstroFleet updatedDefender = Test.parseAlias(defenderAlias);
				
				Test.normalizeLines(lines);
				MyAstroFleet attacker = null;
				MyAstroFleet defender = null;
				
				System.out.println("ABALSGJAS");
				try {
					// The parsed fleet's level is raised to the alias level when lower, so the
					// alias acts as a minimum level. The same rule is applied to the defending
					// fleet below.
					attacker = Test.parseAttacker(lines, updatedAttacker, originalAttacker, false);
					System.out.println("Attacker Lvl:"+ attacker.getLevel());
					System.out.println("Attacker Lvl2:"+ updatedAttacker.getLevel());
					if (attacker.getLevel() < updatedAttacker.getLevel()) {
						attacker.setLevel(updatedAttacker.getLevel());
					}
				} catch (MyAstroException e) {
					if (Test.enableStackTrace) e.printStackTrace();
					addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
					textPaneOutput.setText(e.getMessage() + "<br>" + Test.getErrorMessageTextHtml(e));
				} catch (Exception e) {
					if (Test.enableStackTrace) e.printStackTrace();
					addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
				}
				try {
					// Parse failures on either side are reported but do not stop run; the fleet
					// stays null and later steps fail into the outer handler.
					defender = Test.parseDefender(lines, updatedDefender, originalDefender); 
					if (defender.getLevel() < updatedDefender.getLevel()) {
						defender.setLevel(updatedDefender.getLevel());
					}
				} catch (MyAstroException e) {
					if (Test.enableStackTrace) e.printStackTrace();
					addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
					textPaneOutput.setText(e.getMessage() + "<br>" + Test.getErrorMessageTextHtml(e));
				} catch (Exception e) {
					if (Test.enableStackTrace) e.printStackTrace();
					addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
				}

				// Spinner values are parsed as text, and each is clamped to at least 0 before it
				// reaches a battle. Example: a spinner at -2 counts as 0.
				Integer commandCenters = new Integer(spinnerCommandCenter.getValue().toString());
				Integer defenseCommander = new Integer(spinnerDefenseCommander.getValue().toString());
				Integer tacticalCommander = new Integer(spinnerTacticalCommander.getValue().toString());
				boolean lowLevel = lowDefenderLevelCheckbox.isSelected();


				// True when "Attacker" is chosen in the defense combo. The drop helpers then skip
				// applying commanders to the defending copy.
				boolean defensesOnAttacker = otherOption == 1;

				// The same fleet objects are passed twice on each side.
				MyAstroBattle battle = new MyAstroBattle(attacker, attacker, defender, defender, factor, Math.max(0, commandCenters), Math.max(0, tacticalCommander), Math.max(0, defenseCommander), lowLevel, defensesOnAttacker);

				// The drop helpers attack this copy of the defender.
				MyAstroFleet defenderCopy = new MyAstroFleet(defender);
				
				MyAstroFleet attackFleet = null;
				MyAstroUnit myUnit = null;
				Container myCont = getParent();
				// A custom action forces case 13, and a fixed button action replaces the combo
				// choice. These overrides are checked in that order.
				if (customAction != -1) {
					action = 13;
				} else if (buttonAction != -1) {
					action = buttonAction;
				}

				// Cases 0 to 4 check the input for drop keywords first, in the order custom,
				// multi, share, so a text naming several drop kinds runs only the first.
				switch(action) {
				case 0: //CALCULATE_NO_RD
					// In case 0 a drop helper runs and then calculate runs as well; in the wave
					// cases the drop helper replaces the wave.
					if (containsCustomDrop()) {
						customDrop(lines, defenderCopy, attackFleet, lowLevel, defensesOnAttacker, false);
					} else if (containsMultiDrop()) {
						multiDrop(lines, defender, defensesOnAttacker, commandCenters, tacticalCommander, defenseCommander, battle, results, lowLevel);
					} else if (containsShareDrop()) {
						shareDrop(lines, defenderCopy, attackFleet, lowLevel, defensesOnAttacker);
					} 
					calculate(battle, results);
					break;
				case 1: //WAVE_NO_AR
					if (containsCustomDrop()) {
						customDrop(lines, defenderCopy, attackFleet, lowLevel, defensesOnAttacker, false);
					} else if (containsMultiDrop()) {
						multiDrop(lines, defender, defensesOnAttacker, commandCenters, tacticalCommander, defenseCommander, battle, results, lowLevel);
					} else if (containsShareDrop()) {
						shareDrop(lines, defenderCopy, attackFleet, lowLevel, defensesOnAttacker);
					} else {
						// The four flags are, in order: the attacking side fires, the attacking
						// side repairs, the defending side repairs, the defending side fires.
						// Cases 1 to 4 differ only in the two repair flags.
						wave(true, false, false, true, battle, results, myCont);
					}
					break;
				case 2: //WAVE_AR_ATT
					if (containsCustomDrop()) {
						customDrop(lines, defenderCopy, attackFleet, lowLevel, defensesOnAttacker, false);
					} else if (containsMultiDrop()) {
						multiDrop(lines, defender, defensesOnAttacker, commandCenters, tacticalCommander, defenseCommander, battle, results, lowLevel);
					} else if (containsShareDrop()) {
						shareDrop(lines, defenderCopy, attackFleet, lowLevel, defensesOnAttacker);
					} else {
						wave(true, true, false, true, battle, results, myCont);
					}
					break;
				case 3: //WAVE_AR_DEF
					if (containsCustomDrop()) {
						// For case 3 and case 4, the custom drops repair the defending fleet after
						// each hit, matching the repairing waves.
						customDrop(lines, defenderCopy, attackFleet, lowLevel, defensesOnAttacker, true);
					} else if (containsMultiDrop()) {
						multiDrop(lines, defender, defensesOnAttacker, commandCenters, tacticalCommander, defenseCommander, battle, results, lowLevel);
					} else if (containsShareDrop()) {
						shareDrop(lines, defenderCopy, attackFleet, lowLevel, defensesOnAttacker);
					} else {
						wave(true, false, true, true, battle, results, myCont);
					}
					break;
				case 4: //WAVE_AR_ALL
					if (containsCustomDrop()) {
						customDrop(lines, defenderCopy, attackFleet, lowLevel, defensesOnAttacker, true);
					} else if (containsMultiDrop()) {
						multiDrop(lines, defender, defensesOnAttacker, commandCenters, tacticalCommander, defenseCommander, battle, results, lowLevel);
					} else if (containsShareDrop()) {
						shareDrop(lines, defenderCopy, attackFleet, lowLevel, defensesOnAttacker);
					} else {
						wave(true, true, true, true, battle, results, myCont);
					}
					break;                          
				// The action cases run their helper with no keyword check; cases 5 and 6 differ
				// only in the repair flag passed to customDrop.
				case 5: //CUSTOM_NO_AR                
					customDrop(lines, defenderCopy, attackFleet, lowLevel, defensesOnAttacker, false);
					break;                          
				case 6: //CUSTOM_AR_DEF               
					customDrop(lines, defenderCopy, attackFleet, lowLevel, defensesOnAttacker, true);
					break;                          
				// Zero-fleet flags are (attacking side repairs, defending side repairs).
				case 7: //ZERO_FLEET_NO_AR            
					zeroFleet(false, false, battle, results);
					break;
				case 8: //ZERO_FLEET_AR_ATT           
					zeroFleet(true, false, battle, results);
					break;                          
				case 9: //ZERO_FLEET_AR_DEF           
					zeroFleet(false, true, battle, results);
					break;                          
				case 10: //ZERO_FLEET_AR_ALL          
					zeroFleet(true, true, battle, results);
					break;                          
				case 11: // MULTI_DROP_NO_AR          
					multiDrop(lines, defender, defensesOnAttacker, commandCenters, tacticalCommander, defenseCommander, battle, results, lowLevel);
					break;                          
				case 12: // SHARE_DROP_NO_AR         
					shareDrop(lines, defenderCopy, attackFleet, lowLevel, defensesOnAttacker);
					break;
				// Computes how many units of unitName are needed against a copy of the defending
				// fleet and writes that unit text into the input, at the caret or over the
				// selection. The base unit is taken from the attacking alias fleet, not from the
				// typed fleet.
				case 13: //CUSTOM_ACTION              
					{
						MyAstroFleet myFleet = updatedAttacker;
						MyAstroUnit baseUnit = myFleet.getMyAstroUnit(unitName);
						// The power target is the base unit's power times percentage. Example: a
						// base power of 500 at PERCENTAGE_50 gives a target of 250.
						MyCustomDropDetails myCustomDropDetails = new MyCustomDropDetails(attackerAlias, unitName, baseUnit, baseUnit.getPower().doubleValue() * percentage, factor, Math.max(0, commandCenters), Math.max(0, tacticalCommander), Math.max(0, defenseCommander), lowLevel, defensesOnAttacker);
						myCustomDropDetails.setDefender(defenderCopy);
						try {
							myUnit = myCustomDropDetails.getNumberOfNeededUnit();
						} catch (MyAstroException e) {
							if (Test.enableStackTrace) e.printStackTrace();
							addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
							textPaneOutput.setText(e.getMessage() + "<br>" + Test.getErrorMessageTextHtml(e));
							// This break leaves the switch, so a failed lookup skips the insertion
							// but run still goes on to log.
							break;
						} catch (Exception e) {
							if (Test.enableStackTrace) e.printStackTrace();
							addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
							break;
						}

						if (textAreaInput.getSelectedText() == null) {
							textAreaInput.insert(myUnit.toString(), textAreaInput.getCaretPosition());
						} else {
							textAreaInput.replaceRange(myUnit.toString(), textAreaInput.getSelectionStart(), textAreaInput.getSelectionEnd());
						}
					}
					break;
				}
				// The drop and custom actions leave the flag as it is, so only a plain
				// calculation, wave or zero-fleet run sets it.
				if ((action != 13) && (action != 11) && (action != 5) && (action != 6) && (action != 12)) {
					wasCalculatePressed = true;
				}

				bestCaseString = "";
				// The helpers only set their own parameter; each stores its result for copying,
				// and that stored result is the one logged.
				results = copyPasteResults;
				if (results != null) {
					try {
						BufferedWriter battleResultsLog  = new BufferedWriter
								(new FileWriter(MyConstants.logName, true));
						// Each entry is framed by star lines carrying battleCount. In between come
						// the settings and the input (with blank lines collapsed), followed by the
						// result text.
						bestCaseString += "********************" + battleCount + "********************\n";
						bestCaseString += "Date/Time : " + (new java.util.Date()).toString() + "\n";
						bestCaseString += "Version Number : " + MyConstants.versionNumber + "\n";
						bestCaseString += "Submitted Action : " + comboBoxAction.getSelectedItem().toString() + "\n";
						// toString on a null alias selection throws, and the catch below then
						// skips the log entry without counting it.
						bestCaseString += "Attacker Alias :   " + comboBoxAttackerAliases.getSelectedItem().toString() + "\n";
						bestCaseString += "Defender Alias   : " + comboBoxDefenderAliases.getSelectedItem().toString() + "\n";
						bestCaseString += "Apply Defenses to: " + comboBoxDefenseChoices.getSelectedItem().toString() + "\n";
						bestCaseString += "Command Centers  : " + spinnerCommandCenter.getValue().toString() + "\n";
						bestCaseString += "Defense Commander: " + spinnerDefenseCommander.getValue().toString() + "\n";
						bestCaseString += "TacticalCommander: " + spinnerTacticalCommander.getValue().toString() + "\n";
						bestCaseString += "Low Level        : " + lowDefenderLevelCheckbox.isSelected() + "\n";
						bestCaseString += "--------------------\n";
						bestCaseString += textAreaInput.getText().replaceAll("\n+", "\n");
						bestCaseString += "--------------------\n\n";
						bestCaseString += "--------------------\n";
						bestCaseString += results.toString() + "\n";
						bestCaseString += "--------------------\n";
						bestCaseString += "********************" + battleCount + "********************\n";
						battleResultsLog.write(bestCaseString);
						battleResultsLog.close( );
						addLogText(bestCaseString);
						// The counter goes up only when the write and close both succeeded, so a
						// failed write reuses the number.
						battleCount++;
					} catch (Exception e) {
						if (Test.enableStackTrace) e.printStackTrace();
						addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
					}					
				}

	
			} catch (MyAstroException e) {
				if (Test.enableStackTrace) e.printStackTrace();
				addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
				textPaneOutput.setText(e.getMessage() + "<br>" + Test.getErrorMessageTextHtml(e));
			} catch (Exception e) {
				if (Test.enableStackTrace) e.printStackTrace();
				addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
			}
		}

		/**
		 * Turns each share-drop line into a multi-drop line with a computed unit count. Each step
		 * attacks the weakened defending copy, so later lines are sized against what earlier lines
		 * left. The combo is switched to the multi-drop action, so submitting again runs the
		 * rewritten lines. otherFleet is not read.
		 */
		public void shareDrop(String[] lines, MyAstroFleet defenderCopy, MyAstroFleet otherFleet, boolean lowLevel, boolean defensesOnAttacker) {
			Vector<MyCustomDropDetails> vecCustomDropShare = null;
			try {
				vecCustomDropShare = Test.parseShareDrop(lines);
			} catch (MyAstroException e) {
				if (Test.enableStackTrace) e.printStackTrace();
				addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
				textPaneOutput.setText(e.getMessage() + "<br>" + Test.getErrorMessageTextHtml(e));
				return;
			} catch (Exception e) {
				if (Test.enableStackTrace) e.printStackTrace();
				addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
				return;
			}
				
			Integer commandCenters = new Integer(spinnerCommandCenter.getValue().toString());
			Integer defenseCommander = new Integer(spinnerDefenseCommander.getValue().toString());
			Integer tacticalCommander = new Integer(spinnerTacticalCommander.getValue().toString());

			MyAstroUnit myUnit = null;
			int start = -1;
			int end = -1;

			// Bonuses, and commanders unless defenses are on the attacking side, are applied once
			// to the copy before the loop; each drop then fights the boosted fleet.
			defenderCopy.applyUnitBonuses();
			if (!defensesOnAttacker) {
				defenderCopy.applyCommanders(Math.max(0, commandCenters), Math.max(0, tacticalCommander), Math.max(0, defenseCommander));
			}				
			for (int i=0; i < vecCustomDropShare.size(); i++) {
				MyAstroFleet myAttackFleet = new MyAstroFleet("Attack Force");
				MyCustomDropDetails myCustomDropDetails = vecCustomDropShare.get(i);
				myCustomDropDetails.setDefender(defenderCopy);
				// The original line is searched in the lowercased input, so the parsed line must
				// also be in lower case. Lines are found by their first occurrence.
				start = textAreaInput.getText().toLowerCase().indexOf(myCustomDropDetails.getOriginalLine());
				end = start + myCustomDropDetails.getOriginalLine().length();
				myCustomDropDetails.setDetails(factor, Math.max(0, commandCenters), Math.max(0, tacticalCommander), Math.max(0, defenseCommander), lowLevel, defensesOnAttacker);
				try {
					myUnit = myCustomDropDetails.getNumberOfNeededUnit();
					// With n entries, entry i has its count plus n divided by n minus i, then
					// rounded up. The divisors for n=3 are 3, 2 and 1, so earlier lines take a
					// share and the last takes the full count.
					myUnit.setCurrentQuantityOfUnit(Math.ceil((myUnit.getCurrentQuantityOfUnit() + vecCustomDropShare.size()) / (vecCustomDropShare.size() - i)));
					myUnit.setStartQuantityOfUnit(myUnit.getCurrentQuantityOfUnit());
				} catch (MyAstroException e) {
					if (Test.enableStackTrace) e.printStackTrace();
					addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
					textPaneOutput.setText(e.getMessage() + "<br>" + Test.getErrorMessageTextHtml(e));
					continue;
				} catch (Exception e) {
					if (Test.enableStackTrace) e.printStackTrace();
					addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
					continue;
				}

				myAttackFleet.addMyAstroUnit(myUnit, null);
				// The source line is replaced by a "<alias>multi.drop:alias:unit:count" line. The
				// count is written through BigDecimal so it appears in plain notation, without an
				// exponent.
				textAreaInput.replaceRange("<" + myCustomDropDetails.getAliasName() + ">multi.drop:" + myCustomDropDetails.getAliasName() + ":" + myUnit.getUnitName() + ":" + (new BigDecimal(myUnit.getStartQuantityOfUnit())).toPlainString(), start, end);

				try {
					// The attack returns the damaged defending fleet, which is rebalanced and has
					// its unshielded units repaired before the next entry is sized.
					defenderCopy = myAttackFleet.attackOtherFleet(defenderCopy, factor, lowLevel);
					defenderCopy.rebalanceDefenses();
					defenderCopy.repairUnshieldedUnits();
				} catch (MyAstroException e) {
					if (Test.enableStackTrace) e.printStackTrace();
					addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
					textPaneOutput.setText(e.getMessage() + "<br>" + Test.getErrorMessageTextHtml(e));
				} catch (Exception e) {
					if (Test.enableStackTrace) e.printStackTrace();
					addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
				}				
				myAttackFleet = null;
			}
			// calcOptions[11] is the multi-drop action, which reads the lines just written.
			comboBoxAction.setSelectedItem(myConstants.calcOptions[11]);
			comboBoxAction.repaint();
			
			vecCustomDropShare.clear();
			vecCustomDropShare = null;
			lines = null;
			defenderCopy = null;
		}
		/**
		 * Like shareDrop, but each line gets the full needed count and is rewritten as "<alias>"
		 * plus the unit text. When repairsFleet is set, the defending copy is fully repaired after
		 * each hit. The combo then moves to index 1, which is calcOptions[1] because the first
		 * five entries are always present.
		 */
		public void customDrop(String[] lines, MyAstroFleet defenderCopy, MyAstroFleet otherFleet, boolean lowLevel, boolean defensesOnAttacker, boolean repairsFleet) {
			Vector<MyCustomDropDetails> vecCustomDrop = null;
			try {
				vecCustomDrop = Test.parseCustomDrop(lines);
			} catch (MyAstroException e) {
				if (Test.enableStackTrace) e.printStackTrace();
				addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
				textPaneOutput.setText(e.getMessage() + "<br>" + Test.getErrorMessageTextHtml(e));
				return;
			} catch (Exception e) {
				if (Test.enableStackTrace) e.printStackTrace();
				addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
				return;
			}
			
			Integer commandCenters = new Integer(spinnerCommandCenter.getValue().toString());
			Integer defenseCommander = new Integer(spinnerDefenseCommander.getValue().toString());
			Integer tacticalCommander = new Integer(spinnerTacticalCommander.getValue().toString());

			MyAstroUnit myUnit = null;
			int start = -1;
			int end = -1;

			defenderCopy.applyUnitBonuses();
			if (!defensesOnAttacker) {
				defenderCopy.applyCommanders(Math.max(0, commandCenters), Math.max(0, tacticalCommander), Math.max(0, defenseCommander));
			}				
			for (int i=0; i < vecCustomDrop.size(); i++) {
				MyAstroFleet myAttackFleet = new MyAstroFleet("Attack Force");
				MyCustomDropDetails myCustomDropDetails = vecCustomDrop.get(i);
				myCustomDropDetails.setDefender(defenderCopy);
				start = textAreaInput.getText().toLowerCase().indexOf(myCustomDropDetails.getOriginalLine());
				end = start + myCustomDropDetails.getOriginalLine().length();
				myCustomDropDetails.setDetails(factor, Math.max(0, commandCenters), Math.max(0, tacticalCommander), Math.max(0, defenseCommander), lowLevel, defensesOnAttacker);
				try {
					myUnit = myCustomDropDetails.getNumberOfNeededUnit();
				} catch (MyAstroException e) {
					if (Test.enableStackTrace) e.printStackTrace();
					addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
					textPaneOutput.setText(e.getMessage() + "<br>" + Test.getErrorMessageTextHtml(e));
					continue;
				} catch (Exception e) {
					if (Test.enableStackTrace) e.printStackTrace();
					addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
					continue;
				}
				// Unlike shareDrop, the unit is added with originalAttacker as the second
				// argument.
				myAttackFleet.addMyAstroUnit(myUnit, originalAttacker);
				textAreaInput.replaceRange("<" + myCustomDropDetails.getAliasName() + ">" + myUnit.toString(), start, end);
				try {
					defenderCopy = myAttackFleet.attackOtherFleet(defenderCopy, factor, lowLevel);
					if (repairsFleet) {
						defenderCopy.repairFleet();
					}
					defenderCopy.rebalanceDefenses();
				} catch (MyAstroException e) {
					if (Test.enableStackTrace) e.printStackTrace();
					addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
					textPaneOutput.setText(e.getMessage() + "<br>" + Test.getErrorMessageTextHtml(e));
				} catch (Exception e) {
					if (Test.enableStackTrace) e.printStackTrace();
					addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
				}				
				myAttackFleet = null;
			}
			comboBoxAction.setSelectedIndex(1);
			comboBoxAction.repaint();
			
			vecCustomDrop.clear();
			vecCustomDrop = null;
			lines = null;
			defenderCopy = null;
		}
		/**
		 * Fires each multi-drop unit, one unit per attack fleet, at a copy of the defending fleet
		 * that carries the damage from one drop to the next. The per-drop text and HTML are
		 * concatenated and followed by the running total, and the combined result is stored for
		 * copying and logging. Parse errors propagate to run.
		 */
		public void multiDrop(String[] lines, MyAstroFleet defenderCopy, boolean defensesOnAttacker, Integer commandCenters, Integer tacticalCommander, Integer defenseCommander, MyAstroBattle battle, MyAstroBattleResults results, boolean lowLevel) throws Exception {
			Vector<MyAstroUnit> vecMultiDrop = Test.parseMultiDrop(lines);
			// A copy is taken so that the defender object in run is not changed by the bonuses and
			// the repeated attacks.
			MyAstroFleet multiDropDefender = new MyAstroFleet(defenderCopy);
			multiDropDefender.applyUnitBonuses();
			if (!defensesOnAttacker) {
				multiDropDefender.applyCommanders(Math.max(0, commandCenters), Math.max(0, tacticalCommander), Math.max(0, defenseCommander));
			}				
			
			String parsedInput = "";
			String parsedOutput = "";
			MyAstroBattleResults customResults = null;
			MyAstroBattleResults customResults2 = null;
			for (int i=0; i < vecMultiDrop.size(); i++) {
				MyAstroFleet myAttackFleet = new MyAstroFleet("Attack Force");
				myAttackFleet.addMyAstroUnit(vecMultiDrop.get(i),null);
				int start = textAreaInput.getText().toLowerCase().indexOf(vecMultiDrop.get(i).getOriginalLine());
				int end = start + vecMultiDrop.get(i).getOriginalLine().length();
				// The source line is rewritten before the battle is run, so it is replaced even
				// when that drop's battle fails.
				textAreaInput.replaceRange("<" + vecMultiDrop.get(i).getAliasName() + ">" + vecMultiDrop.get(i).toString(), start, end);
				try {
					// Each drop is simulated with the flags of a wave without repairs (fire, no
					// repairs, defending side fires), and then applied to the carried fleet below.
					MyAstroBattle battle2 = new MyAstroBattle(myAttackFleet, myAttackFleet, multiDropDefender, multiDropDefender, factor, Math.max(0, commandCenters), Math.max(0, tacticalCommander), Math.max(0, defenseCommander), lowLevel, defensesOnAttacker);
					customResults = battle2.performSingleBattle(true, false, false, true, null);
					// The first result starts the running total, and each later one is added to it
					// with addTotal.
					if (customResults2 == null) {
						customResults2 = customResults;
					} else {
						customResults2 = customResults2.addTotal(customResults);
					}
					parsedInput += customResults.toString() + "\n\n";
					parsedOutput += customResults.toHtmlString() + "<br><br>";
					// After the hit, the carried fleet is rebalanced, its unshielded units are
					// repaired and it is sanitized, in that order, before the next drop.
					multiDropDefender = myAttackFleet.attackOtherFleet(multiDropDefender, factor, lowLevel);
					multiDropDefender.rebalanceDefenses();
					multiDropDefender.repairUnshieldedUnits();
					multiDropDefender.sanitizeFleet();
				} catch (MyAstroException e) {
					if (Test.enableStackTrace) e.printStackTrace();
					addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
					textPaneOutput.setText(e.getMessage() + "<br>" + Test.getErrorMessageTextHtml(e) + textPaneOutput.getText());
				} catch (Exception e) {
					if (Test.enableStackTrace) e.printStackTrace();
					addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
				}				
				myAttackFleet = null;
			}
			// The total comes last in both the text and the HTML, after every per-drop block.
			parsedInput += customResults2.toString();
			parsedOutput += customResults2.toHtmlString();
			textPaneOutput.setText(parsedOutput);

			vecMultiDrop.clear();
			vecMultiDrop = null;
			
			// A new result is built from the total's figures but with the concatenated texts, so
			// copying yields every drop plus the total.
			results = new MyAstroBattleResults(
					customResults2.attackerLostFleet,
					customResults2.defenderLostFleet,
					customResults2.attackerRepairs,
					customResults2.defenderRepairs,
					customResults2.totalDebris,
					customResults2.currentAttackerLostFleet,
					customResults2.currentDefenderLostFleet,
					customResults2.currentAttackerRepairs,
					customResults2.currentDefenderRepairs,
					customResults2.currentDebris,
					parsedInput, parsedOutput);
			setCopyPasteResults(results);
		}

		/**
		 * Runs the zero-fleet computation with the two repair flags and shows its HTML.
		 */
		public void zeroFleet(boolean attackerRepair, boolean defenderRepair, MyAstroBattle battle, MyAstroBattleResults results) throws Exception {
			if (wasCalculatePressed) {
				setCopyPasteResults(null);
			}
			// Zero-fleet results replace the output and the copy source, which run then logs.
			results = battle.zeroFleet(attackerRepair, defenderRepair, null);
			textPaneOutput.setText(results.toHtmlString());
			setCopyPasteResults(results);
		}
		/**
		 * Runs one battle with all four flags false, shows its HTML and stores it for copying. On
		 * failure the message is put in front of the existing output and the previous stored
		 * result is kept.
		 */
		public void calculate(MyAstroBattle battle, MyAstroBattleResults results) {
			try {
				results = battle.performSingleBattle(false, false, false, false, null);
			} catch (MyAstroException e) {
				if (Test.enableStackTrace) e.printStackTrace();
				addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
				textPaneOutput.setText(e.getMessage() + "<br>" + Test.getErrorMessageTextHtml(e) + textPaneOutput.getText());
				return;
			} catch (Exception e) {
				if (Test.enableStackTrace) e.printStackTrace();
				addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
				return;
			}
			
			textPaneOutput.setText(results.toHtmlString());
			setCopyPasteResults(results);
		}
		/**
		 * Runs one battle round and opens its result in a new tab right after the current one.
		 * That tab's input holds the round's result text, and its history is this panel's history
		 * plus the new result. Nothing happens when the direct parent is not a MyCalculator.
		 * myCont is overwritten.
		 */
		public void wave(boolean attackerAttack, boolean attackerRepair, boolean defenderRepair, boolean defenderFires, MyAstroBattle battle, MyAstroBattleResults results, Component myCont) {
			if (wasCalculatePressed) {
				setCopyPasteResults(null);
			}
			// Only the direct parent is checked, because getParent is called on this panel each
			// time.
			for (int i=0; i < 10; i++) {
				myCont = getParent();
				if (myCont instanceof MyCalculator) {
					MyCalculator parentJTabbedPane = (MyCalculator)myCont;
					// The new panel starts with this panel's factor; updateOptions below sets it
					// to optFactor.
					MyCalcPanelUi2 newPanel = new MyCalcPanelUi2(factor);
					try {
						results = battle.performSingleBattle(attackerAttack, attackerRepair, defenderRepair, defenderFires, null);
					} catch (MyAstroException e) {
						if (Test.enableStackTrace) e.printStackTrace();
						addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
						textPaneOutput.setText(e.getMessage() + "<br>" + Test.getErrorMessageTextHtml(e) + textPaneOutput.getText());
						return;
					} catch (Exception e) {
						if (Test.enableStackTrace) e.printStackTrace();
						addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
						return;
					}

					// toResultString becomes the new tab's input, so a submit there runs the next
					// round from this round's outcome.
					newPanel.setTextAreaInputText(results.toResultString());
					// The child gets a new Vector holding this panel's results plus the new one.
					// Example: a third-round tab holds three results while its parent keeps two.
					if (vecBattleResults == null) {
						newPanel.vecBattleResults = new Vector<MyAstroBattleResults>(19);
						newPanel.vecBattleResults.add(results);
					} else {
						newPanel.vecBattleResults = new Vector<MyAstroBattleResults>(19);
						for (int j=0; j < vecBattleResults.size(); j++) {
							newPanel.vecBattleResults.add(vecBattleResults.get(j));
						}
						newPanel.vecBattleResults.add(results);
					}
					// The totals are folded from the first result onward with
					// addTotalWithLatestCurrent, and the outcome comes from the latest round
					// alone.
					MyAstroBattleResults battleResultsTotal = newPanel.vecBattleResults.get(0);
					for (int j=1; j < newPanel.vecBattleResults.size(); j++) {
						battleResultsTotal = battleResultsTotal.addTotalWithLatestCurrent(newPanel.vecBattleResults.get(j));
					}
					battleResultsTotal.setOutcome(results.getOutcome());
					battleResultsTotal.setOutcomeHtml(results.getOutcomeHtml());
					// Both levels come from the original fleets, so setOriginals must have been
					// called before a wave.
					battleResultsTotal.setAttackerLevel(originalAttacker.getLevel());
					battleResultsTotal.setDefenderLevel(originalDefender.getLevel());
					if (copyPasteResults != null) {
						textPaneOutput.setText(battleResultsTotal.toHtmlString());
						newPanel.setCopyPasteResults(battleResultsTotal);
						newPanel.setTextPaneOutputText(battleResultsTotal.toHtmlString());
					} else {
						textPaneOutput.setText(battleResultsTotal.toHtmlString());
						newPanel.setCopyPasteResults(battleResultsTotal);
						newPanel.setTextPaneOutputText(battleResultsTotal.toHtmlString());
					}


					// darken the current tab icon for the new tab, keeping black and white pixels
					JTabbedPane pane = (JTabbedPane)myCont;
					// The child's icon is the current tab's icon drawn into an image with each
					// pixel darkened, so deeper rounds look darker.
					Icon icon = pane.getIconAt(pane.getSelectedIndex());
					int w = icon.getIconWidth();
					int h = icon.getIconHeight();
					GraphicsConfiguration gc =
							GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
					BufferedImage image = gc.createCompatibleImage(w, h);
					Graphics2D g = image.createGraphics();
					icon.paintIcon(null, g, 0, 0);
					g.dispose();

					int[] pixels = new int[image.getHeight()*image.getWidth()];
					int[] pixelFinal = null;
					// Copies the whole image into an int array, one packed ARGB value per pixel,
					// row by row.
					image.getRGB(0, 0, image.getWidth(), image.getHeight(), pixels, 0, image.getWidth());
					Color actualColor;
					for (int j=0; j < pixels.length; j++) {
						// The single-argument Color constructor ignores the alpha byte and makes
						// the colour opaque, so the rebuilt pixels are fully opaque.
						actualColor = new Color(pixels[j]);
						// Pure black and pure white are kept as they are.
						if (!(actualColor.equals(Color.black) || actualColor.equals(Color.white))) {
							// Each channel is scaled by 0.85 and truncated. Example: 200 becomes
							// 170, and 255 becomes 216.
							int redValue =  (int)(0.85*(double)actualColor.getRed());
							int greenValue =  (int)(0.85*(double)actualColor.getGreen());
							int blueValue =  (int)(0.85*(double)actualColor.getBlue());
							pixels[j] = (actualColor.getAlpha() << 24) | (redValue << 16) | (greenValue << 8) | blueValue;
						}
					}
					image.setRGB(0, 0, image.getWidth(), image.getHeight(), pixels, 0, image.getWidth());

					// The tab has an empty title and tooltip and is inserted right after the
					// selected tab, which is then selected.
					parentJTabbedPane.insertTab("", new ImageIcon(image), newPanel, "", pane.getSelectedIndex()+1);
					newPanel.addKeyListenerAll(parentJTabbedPane);
					pane.setSelectedIndex(pane.indexOfComponent(newPanel));

			    	// The total is stored in this panel too, so copying here also yields the
			    	// running total.
			    	setCopyPasteResults(battleResultsTotal);
					
					// The child is set up after insertion: options first, so its action combo has
					// the same entries, then the four selections copied by index, then the
					// checkbox.
					newPanel.updateOptions(optTacticalCommander, optCommandCenter, optDefenseCommander, optDefensesOwner, optLowLevel, optMultiDrop, optCustomDrop, optZeroFleet, optFactor, optCheckInputs);
					newPanel.setComboBoxActionSelectedIndex(comboBoxAction.getSelectedIndex());
					newPanel.setComboBoxDefenseChoicesSelectedIndex(comboBoxDefenseChoices.getSelectedIndex());
					newPanel.setComboBoxAttackerAliasesSelectedIndex(comboBoxAttackerAliases.getSelectedIndex());
					newPanel.setComboBoxDefenderAliasesSelectedIndex(comboBoxDefenderAliases.getSelectedIndex());
					newPanel.setLowDefenderLevelCheckbox(lowDefenderLevelCheckbox.isSelected());
					
					newPanel.isChildTab = true;
					break;
				}
			}
		}
	}
	/**
	 * Runs the action chosen in the combo on a new thread, so the event thread is not blocked
	 * while it computes.
	 */
	private void buttonSubmitActionPerformed(java.awt.event.ActionEvent evt) {                                             
		try {
			Thread thread = new Thread(new CalculateThread());
			thread.start();
		} catch (Exception e) {
			if (Test.enableStackTrace) e.printStackTrace();
			addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
		}
	}                                            

	/**
	 * Transfer handler for the output pane that also acts as its own transferable. Copying or
	 * dragging yields the selected part of copyPasteResults rewritten as BBCode inside code tags;
	 * imports are accepted but add nothing.
	 */
	class CalcTransfer extends TransferHandler implements Transferable {
        /**
         * Only copying is offered; move is not offered, so the pane's text is never removed by a
         * transfer.
         */
        @Override
    	public int getSourceActions(JComponent c) {
            return TransferHandler.COPY;
        }
    	@Override
        public boolean canImport(JComponent c, DataFlavor[] drop) {
            if (c instanceof javax.swing.JTextPane) {
            	return true;
            } else {
            	return false;
            }
        }
    	/**
    	 * The handler returns itself as the transferable, so the BBCode is built only when the
    	 * data is asked for, from the selection and stored result of that moment.
    	 */
    	@Override
        public Transferable createTransferable(JComponent c) {
			if (c instanceof javax.swing.JTextPane) {
				return this;
			}
			return null;
        }
		/**
		 * Returning true without reading the transferable means that a paste or drop onto the pane
		 * reports success but changes nothing.
		 */
		@Override
        public boolean importData(JComponent c, Transferable t) {
            if (c instanceof javax.swing.JTextPane) {
            	return true;
            } else {
            	return false;
            }
        }
        /**
         * The flavor argument is not checked, and the BBCode string is returned for any request.
         * With no stored result, a fixed notice is returned instead.
         */
        public Object getTransferData(DataFlavor flavor) {
            String data = null;
            if (copyPasteResults != null) {
            	// The same off-by-one offset mapping as copyWithoutBBCode is used, so both copy
            	// paths take the same slice.
            	data = "[code]" + copyPasteResults.toString().substring(
            			Math.max(0, textPaneOutput.getSelectionStart() - 1),
            			Math.min(textPaneOutput.getSelectionEnd() - 1, Math.max(0,copyPasteResults.toString().length() - 1)));

            	// Builds an alternation of every unit name, followed by spaces and a number, so
            	// the number after a unit name is wrapped in orange.
            	String specialColor = "(";
                for (int i=0; i < myConstants.unitNames.length-1; i++) {
                	specialColor += myConstants.unitNames[i] + "|";
                }
            	specialColor += myConstants.unitNames[myConstants.unitNames.length-1] + ")( +)([-0-9\\.]+)";

            	// Example: a unit name followed by three spaces and 12 becomes that name, the
            	// three spaces and "[color='orange']12[/color]".
            	data = data.replaceAll(specialColor, "$1$2[color='orange']$3[/color]");
            	data = data.replaceAll("(Attack Force)", "[b]$1[/b]");
            	data = data.replaceAll("(Defensive Force)", "[b]$1[/b]");
            	// On a line that gives two amounts and two bracketed amounts around " credits and
            	// ", all four amounts are wrapped in red.
            	data = data.replaceAll("(.* )([,0-9\\.]+ )(\\[[,0-9\\.]+\\])( credits and )([,0-9\\.]+ )(\\[[,0-9\\.]+\\])", "$1[color='red']$2[/color][color='red']$3[/color]$4[color='red']$5[/color][color='red']$6[/color]");
            	data = data.replaceAll("(Debris generated )([,0-9\\.]+ )(\\[[,0-9\\.]+\\])", "$1[color='green']$2[/color][color='green']$3[/color]");
            	data = data.replaceAll("(Profit Rate: )([,0-9\\.]+ )", "$1[color='orange']$2[/color]");
            	
            	// The four profit patterns choose green for values without a minus sign and red
            	// for negative ones. The first pattern excludes '-' and the color tags block later
            	// matches, so each line is colored once. Example: "Profit: 1,200 [-300]" gets a
            	// green 1,200 and a red -300.
            	data = data.replaceAll("(Profit: )([0-9,\\.]+ )(\\[[,0-9,\\.]+\\])", "$1[color='green']$2[/color][color='green']$3[/color]");
            	data = data.replaceAll("(Profit: )([0-9,\\.]+ )(\\[[-0-9,\\.]+\\])", "$1[color='green']$2[/color][color='red']$3[/color]");
            	data = data.replaceAll("(Profit: )([-0-9,\\.]+ )(\\[[0-9,\\.]+\\])", "$1[color='red']$2[/color][color='green']$3[/color]");
            	data = data.replaceAll("(Profit: )([-0-9,\\.]+ )(\\[[-0-9,\\.]+\\])", "$1[color='red']$2[/color][color='red']$3[/color]");
				try {
					// Takes the text between "Profit Rate" and "Profit:", turns everything except
					// digits, signs, dots, commas and spaces into spaces, and splits it into
					// numbers. Any failure here is swallowed and leaves data as it was.
					String[] aProfitRatesStr = data.substring(data.indexOf("Profit Rate"), data.indexOf("Profit:")).replaceAll("[^-0-9., ]"," ").replaceAll(" +"," ").replaceAll("^ +","").split(" ");
					// Only an exact pair of rates is handled. Commas are removed before parsing,
					// and each value is compared with 60: at least 60 selects green and below 60
					// selects red.
					if (aProfitRatesStr.length == 2) {
						if ((new Double(aProfitRatesStr[0].replaceAll(",",""))).compareTo((double)60) >= 0 &&
								(new Double(aProfitRatesStr[1].replaceAll(",",""))).compareTo((double)60) >= 0) {
							data = data.replaceAll("(Profit Rate: )(" + aProfitRatesStr[0] + ")(% \\[)(" + aProfitRatesStr[1] + ")(%\\])", "$1[color='green']$2[/color]$3[color='green']$4[/color]$5");
						} else if ((new Double(aProfitRatesStr[0].replaceAll(",",""))).compareTo((double)60) >= 0 &&
								(new Double(aProfitRatesStr[1].replaceAll(",",""))).compareTo((double)60) < 0) {
							data = data.replaceAll("(Profit Rate: )(" + aProfitRatesStr[0] + ")(% \\[)(" + aProfitRatesStr[1] + ")(%\\])", "$1[color='green']$2[/color]$3[color='red']$4[/color]$5");
						} else if ((new Double(aProfitRatesStr[0].replaceAll(",",""))).compareTo((double)60) < 0 &&
								(new Double(aProfitRatesStr[1].replaceAll(",",""))).compareTo((double)60) >= 0) {
							data = data.replaceAll("(Profit Rate: )(" + aProfitRatesStr[0] + ")(% \\[)(" + aProfitRatesStr[1] + ")(%\\])", "$1[color='red']$2[/color]$3[color='green']$4[/color]$5");
						} else if ((new Double(aProfitRatesStr[0].replaceAll(",",""))).compareTo((double)60) < 0 &&
								(new Double(aProfitRatesStr[1].replaceAll(",",""))).compareTo((double)60) < 0) {
							data = data.replaceAll("(Profit Rate: )(" + aProfitRatesStr[0] + ")(% \\[)(" + aProfitRatesStr[1] + ")(%\\])", "$1[color='red']$2[/color]$3[color='red']$4[/color]$5");
						}
					}
				} catch (Exception e) {}
            	// Each run of two or more spaces is first wrapped in black.
            	data = data.replaceAll("(  +)", "[color='black']$1[/color]");
            	// The spaces are then turned into underscores: pairs first, then any space left
            	// next to an underscore. Example: three spaces become "__ " and then "___".
            	data = data.replaceAll("  ", "__");
            	data = data.replaceAll("_ ", "__");
            	data = data.replaceAll(" _", "__");
            	data = data + "[/code]";
            	
            } else {
            	data = "Nothing to copy paste ...";
            }
            return data;
        }
        /**
         * Only the string flavor is supported, and it is checked by reference equality against the
         * shared constant.
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
        	return flavor == DataFlavor.stringFlavor;
        }
        /**
         * A new one-element array is returned on each call.
         */
        public DataFlavor[] getTransferDataFlavors() {
            DataFlavor[] flavors = new DataFlavor[1];
            flavors[0] = DataFlavor.stringFlavor;
            return flavors;
        }
    }
}
