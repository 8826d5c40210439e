/*
 * A Swing panel for editing the units file named by myConstants.fileName in an undoable text area.
 * Construction lays out a Save button above the scrolled text area and then loads the file into
 * it; a missing file is first created and seeded with a default unit and defense table. Saving
 * writes the text back and then makes every MyCalcPanelUi tab of the parent MyCalculator save,
 * reload and redisplay its aliases. Problems go to the parent's error text. Callers bracket an
 * edit with startMonitoringChanges and then stopMonitoringChanges before asking didChangesOccur.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class MyUnitsPanel extends JPanel {
    /**
     * The constants object is read from Test once, when the panel is built, and supplies the file
     * name used by loading and saving.
     */
    MyConstants myConstants = Test.myConstants;
    public JScrollPane jScrollPane1;
    public JTextAreaUndoable jTextAreaUndoable;
    public JButton saveButton;
	/**
	 * Text snapshots taken by startMonitoringChanges and stopMonitoringChanges; both start empty,
	 * so didChangesOccur is false until the snapshots differ.
	 */
	String startChangesText = "";
	String stopChangesText = "";
    
	public int getCaretPosition() {
		return jTextAreaUndoable.getCaretPosition();
	}

	/**
	 * Only the two snapshots are compared, so an edit that is undone before stopMonitoringChanges,
	 * such as typing "x" and deleting it, counts as no change.
	 */
	public boolean didChangesOccur() {
		return !startChangesText.equals(stopChangesText);
	}
	
	public void stopMonitoringChanges() {
		stopChangesText = jTextAreaUndoable.getText();
	}

	public void startMonitoringChanges() {
		startChangesText = jTextAreaUndoable.getText();
	}

	public MyUnitsPanel() {
        setName(""); // NOI18N
        // initComponents must run first, because loadUnitsFile writes into jTextAreaUndoable,
        // which would still be null.
        initComponents();
		// The panel has no parent yet at this point, so any error text raised during this first
		// load finds no MyCalculator and is not shown.
		loadUnitsFile();
    }
    /**
     * Sends text to the enclosing MyCalculator. Each pass of the loop examines this panel's direct
     * parent, so when that parent is not a MyCalculator the text goes nowhere.
     */
    public void addErrorText(String text, boolean alert){
        int level = 0;
        while (level < 10){
            Container grandParent = this.getParent();
            if (grandParent instanceof MyCalculator){
                MyCalculator grandParentCalculator = (MyCalculator)grandParent;
                grandParentCalculator.addErrorText(text);
				// With alert set, the calculator also switches to the tab that holds this panel so
				// the user sees the problem.
				if (alert)
					grandParentCalculator.setSelectedIndex(grandParentCalculator.indexOfComponent(this));
                break;
            }
            level++;
        }
    }
    /**
     * getComponents returns only the direct children, the scroll pane and the button, so the text
     * area inside the scroll pane needs its own listener.
     */
    public void addKeyListenerAll(MyCalculator parent){
        Component[] components = this.getComponents();
        for (int i = 0;i < components.length;i++){
            components[i].addKeyListener(parent);
        }
        jTextAreaUndoable.addKeyListener(parent);
    }
    /**
     * Undoes addKeyListenerAll; pass the same MyCalculator that was added, or its listeners stay
     * attached.
     */
    public void removeKeyListenerAll(MyCalculator parent){
        Component[] components = this.getComponents();
        for (int i = 0;i < components.length;i++){
            components[i].removeKeyListener(parent);
        }
        jTextAreaUndoable.removeKeyListener(parent);
    }
    public void loadUnitsFile() {
        File file = new File(myConstants.fileName);
        // A missing file is created, filled with the default table and then read back by the code
        // further down, so the area shows the defaults.
        if (!file.exists()) {
        	try{
        		try {
        			file.createNewFile();
                }catch (Exception e1){
                    // A failed create is reported with an alert, but writing is still attempted; a
                    // failure there lands in the outer catch.
                    addErrorText("\nCannot write or read '" + file.getAbsolutePath() 
                    			+ ".'\nPlease make sure you have write access to the directory "
                                + "this file is contained in.\nIf you are not sure where you "
                                + "have write access, please copy\n'" + new File(MyCalculator.class.getProtectionDomain().getCodeSource().getLocation().getFile()).getAbsolutePath() 
                                + "'\nto\n'" + System.getProperty("user.home") + "'\n", true);
                }
	            // FileWriter creates or truncates the file, so this write always replaces the
	            // whole content.
	            BufferedWriter output = new BufferedWriter(new FileWriter(myConstants.fileName));
	            // Each default row holds a name, a count, a unit cost and their product, then
	            // speed, weapon and power/armour with an optional shield; for example 18329
	            // fighters at 5 each give 91645.
	            String text = "Alias: Default\n"
	                    + "Unit  Total Unit Cost   Total Cost  Speed Weapon   Modified Power/Armour (Shield)\n"
	                    + "Fighters 18329 5  91645    Laser 5.2 / 5\n"
	                    + "Bombers  53 10 530      Missiles 8.8 / 5\n"
	                    + "Heavy Bombers  4743  30 142290      Plasma   20.5 / 10\n"
	                    + "Ion Bombers 0  60 0     Ion   17.5 / 10 (2.1)\n"
	                    + "Corvette 15 20 300   16.8  Laser 9 / 10\n"
	                    + "Recycler 22913 30 687390   10.5  Laser 4.5 / 5\n"
	                    + "Destroyer   0  40 0  10.5  Plasma   16.4 / 20\n"
	                    + "Frigate  2  80 160   10.5  Missiles 26.4 / 30\n"
	                    + "Ion Frigate 1  120   120   10.5  Ion   21 / 30 (2.1)\n"
	                    + "Scout Ship  5  40 200   25.2  Laser 2.25 / 5\n"
	                    + "Outpost Ship   1  100   100   6.3   Laser 4.5 / 10\n"
	                    + "Cruiser  1224  200   244800   8.4   Plasma   49.2 / 60 (4.2)\n"
	                    + "Carrier  0  400   0  8.4   Missiles 26.4 / 60 (4.2)\n"
	                    + "Heavy Cruiser  8  500   4000  6.3   Plasma   98.4 / 120 (8.4)\n"
	                    + "Battleship  31 2000  62000 6.3   Ion   294 / 320 (21)\n"
	                    + "Fleet Carrier  30 2500  75000 6.3   Ion   112 / 240 (16.8)\n"
	                    + "Dreadnought 4  10000 40000 4.2   Photon   1398.6 / 1280 (42)\n"
	                    + "Titan 1  50000 50000 2.1   Disruptor   5443.2 / 5120 (63)\n"
	                    + "Leviathan   1  200000   200000   2.1   Photon   18500 / 16500 (84)\n"
	                    + "Death Star  0  500000   0  2.1   Disruptor   40800 / 33750 (126)\n\n"
	                    + "Defense  Total 1st Level Cost Weapon   Modified Power/Armour (Shield)\n"
	                    + "Barracks 0  5  Laser 9 / 10\n"
	                    + "Laser Turrets  0  10 Laser 18 / 20\n"
	                    + "Missile Turrets   0  20 Missiles 35.2 / 40\n"
	                    + "Plasma Turrets 0  100   Plasma   49.2 / 60\n"
	                    + "Ion Turrets 0  256   Ion   56 / 80 (4.2)\n"
	                    + "Photon Turrets 0  1024  Photon   118.4 / 160 (12.6)\n"
	                    + "Disruptor Turrets 75 4096  Disruptor   409.6 / 640 (16.8)\n"
	                    + "Deflection Shields   0  4096  Ion   3.5 / 1280 (33.6)\n"
	                    + "Planetary Shield  0  25000 Ion   7 / 5120 (42)\n"
	                    + "Planetary Ring 120   50000 Photon   3788.8 / 2560 (25.2)\n";
	            // The finally block closes the writer even when the write throws, before the outer
	            // catch reports the error.
	            try {
	                output.write(text);
	            } finally {
	                output.close();
	            }
            }catch (Exception e){
            	// The message is added without an alert, so the tab is not switched.
            	if (Test.enableStackTrace) e.printStackTrace();
            	addErrorText(e.getMessage(), false);
            	e.printStackTrace();
            }
        }else if (!file.canRead() || !file.canWrite()){
            addErrorText("\nCannot write or read '" + file.getAbsolutePath() + ".'\n"
            			+ "Please make sure you have write access to the directory "
                        + "this file is contained in.\nIf you are not sure where you "
                        + "have write access, please copy\n'" + new File(MyCalculator.class.getProtectionDomain().getCodeSource().getLocation().getFile() ).getAbsolutePath() 
                        + "'\nto\n'" + System.getProperty("user.home") + "'\n", true);
        }
        try{
            if (file.canRead()){
	            BufferedReader input = new BufferedReader(new FileReader(myConstants.fileName));
	            String inputString;
	            String aliasString = "";
	            try {
	                while ((inputString = input.readLine()) != null){
	                    // Every line is ended with "\n" whatever the file used, so CRLF endings
	                    // become LF and a last line without a newline gains one.
	                    aliasString = aliasString +  inputString + "\n";
	                }
	            } finally {
	                input.close();
	            }
	            // Replaces the whole area, discarding any text already there.
	            jTextAreaUndoable.setText(aliasString);
            }else{
                addErrorText("Cannot read file '" + file.getAbsolutePath() + ".'", true);
            }
        }catch (Exception e) {
        	if (Test.enableStackTrace) e.printStackTrace();
        	addErrorText(e.getMessage(), false);
        	e.printStackTrace();
        }
    }
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jTextAreaUndoable = new JTextAreaUndoable(null, null);
        saveButton = new JButton();

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Columns and rows only set the preferred size; the layout stretches the scroll pane
        // beyond it.
        jTextAreaUndoable.setColumns(20);
        jTextAreaUndoable.setRows(5);
        jTextAreaUndoable.setName("jTextAreaUndoable"); // NOI18N
        jScrollPane1.setViewportView(jTextAreaUndoable);

        saveButton.setText("Save");
        saveButton.setName("saveButton"); // NOI18N
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally the button and the scroll pane share one left-aligned column between
        // container gaps; the pane prefers 380 pixels and may grow without limit.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(saveButton)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically the button is fixed at 34 pixels, followed by a related gap and the scroll
        // pane, which prefers 256 pixels and takes all extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(saveButton, GroupLayout.PREFERRED_SIZE, 34, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 256, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    public void saveButtonActionPerformed(ActionEvent evt) {
        File file = new File(myConstants.fileName);
        try{
            // Saving never recreates a deleted file; a missing or read-only file only produces the
            // warning.
            if (file.exists() && file.canWrite()){
	            BufferedWriter output = new BufferedWriter(new FileWriter(myConstants.fileName));
	            try {
	                output.write(jTextAreaUndoable.getText());
	            } finally {
	                output.close();
	            }
	            
	            // Ensures clearAliases runs on just one calculator panel, before the first reload.
	            boolean clearAliases = false;
	            for (int i = 0; i < 10; i++){
	                // As in addErrorText, only the direct parent is examined on each pass.
	                Container grandParent = this.getParent();
	                if (grandParent instanceof MyCalculator){
	                    MyCalculator grandParentCalculator = (MyCalculator)grandParent;
	                    // The first pass saves the aliases of every calculator panel before any
	                    // clearing, so their current choices survive the reload in the second
	                    // pass.
	                    for (int j = 0; j < grandParentCalculator.getTabCount(); j++){
	                        Component component = grandParentCalculator.getComponentAt(j);
	                        if (component instanceof MyCalcPanelUi){
	                            MyCalcPanelUi calcPanelUi = (MyCalcPanelUi)component;
	                            calcPanelUi.saveAlias();
	                        }
	                    }
	                    for (int j = 0; j < grandParentCalculator.getTabCount(); j++){
	                        Component component = grandParentCalculator.getComponentAt(j);
	                        if (component instanceof MyCalcPanelUi){
	                            MyCalcPanelUi calcPanelUi = (MyCalcPanelUi)component;
	                            // we only need to clear the aliases one time (at the first instance of a MyCalcPanelUi)
	                            if (clearAliases == false){
	                                calcPanelUi.clearAliases();
	                                clearAliases = true;
	                            }
	                            // After the single clear, each panel refills its combo boxes from
	                            // the new file and then restores its saved alias.
	                            calcPanelUi.fillComboBoxes();
	                            calcPanelUi.loadAlias();
	                        }
	                    }
	                    // The calculator's alias list is refreshed only after every panel has
	                    // reloaded.
	                    grandParentCalculator.updateAliasList();
	                    break;
	                }
	            }
            }else{
                addErrorText("\nCannot write or read '" + file.getAbsolutePath() + ".'\nPlease make sure you have " +
                                "write access to the directory this file is contained in.\nIf you are not sure where you " +
                                "have write access, please copy\n'" + new File(MyCalculator.class.getProtectionDomain().getCodeSource().getLocation().getFile() ).getAbsolutePath() + "'\nto\n'" + System.getProperty("user.home") + "'\n", true);
            }
        }catch (Exception e) {
        	// Catches failures from writing the file and from the panel calls; a failure partway
        	// leaves the remaining panels unreloaded.
        	if (Test.enableStackTrace) e.printStackTrace();
        	addErrorText(e.getMessage(), false);
        } 
    }
}
