/*
 * Swing panel that turns an arrival date and time, a travel distance and a set of level inputs
 * into a table of travel and launch times per unit and level, and copies selected rows out as
 * BB-code text. Any edit to the date, time or distance fields or to the six spinners runs
 * processChanges. It colours each input green or pink and, when the inputs pass, calls fillTable
 * to rebuild the rows. Two coordinate fields feed getDistance, whose result is written into the
 * distance field. A popup of per-column check boxes, saved through Test.writeOptionsToFile, picks
 * the copied columns, and readColors loads colours from the advanced options file into the static
 * BB-code arrays the copy handler reads.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;
import javax.swing.text.NumberFormatter;

/**
 * Acts as its own listener for spinner changes, text-field property changes, popup check-box
 * actions and table mouse presses; these routes end in processChanges, setCopyState or showing the
 * popup.
 */
public class MyFleetLauncherSchedulerPanel extends JPanel implements ChangeListener, PropertyChangeListener, ActionListener, MouseListener {
	static MyConstants myConstants = Test.myConstants;
	JPopupMenu jPopupMenu;
	/**
	 * One check box per table column, in column order; getTransferData reads entry i to decide
	 * whether column i is copied, so the array must be as long as the table's column count.
	 */
	JCheckBoxMenuItem[] jCheckBoxMenuItemOptions;
	private JFormattedTextField jFormattedTextField1;
	private JFormattedTextFieldUndoable jFormattedTextField2;
	private JFormattedTextFieldUndoable jFormattedTextField3;
	private JFormattedTextFieldUndoable jFormattedTextField4;
	private JFormattedTextFieldUndoable jFormattedTextField5;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel10;
	private javax.swing.JLabel jLabel11;
	private javax.swing.JLabel jLabel12;
	private javax.swing.JLabel jLabel13;
	private javax.swing.JLabel jLabel14;
	private javax.swing.JLabel jLabel15;
	private javax.swing.JLabel jLabel16;
	private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JSpinner jSpinner1;
	private javax.swing.JSpinner jSpinner2;
	private javax.swing.JSpinner jSpinner3;
	private javax.swing.JSpinner jSpinner4;
	private javax.swing.JSpinner jSpinner5;
	private javax.swing.JSpinner jSpinner6;
	private javax.swing.JTable jTable1;
	
	/**
	 * Adds the listener only to the panel's direct children; components nested deeper, such as
	 * jTable1 inside jScrollPane1 or the spinners' editor fields, are not reached.
	 */
	public void addKeyListenerAll(MyCalculator parent) {
		for (Component component: this.getComponents()) {
			component.addKeyListener(parent);
		}
	}
	/**
	 * Walks the same direct children as addKeyListenerAll, so the pair must be called with the
	 * same parent for the removal to match the earlier additions.
	 */
	public void removeKeyListenerAll(MyCalculator parent) {
		for (Component component: this.getComponents()) {
			component.removeKeyListener(parent);
		}
	}
	/**
	 * Set once by the constructor from the clock; dateToday and timeToday keep that moment, and
	 * processChanges falls back to them when the typed date or time is too short.
	 */
	Date today = null;
	SimpleDateFormat sdf = null;
	String[] fullDate = null;
	String dateToday = null;
	String timeToday = null;
	//indices into MyConstants.unitVelocities
	int[] stellarUnitsWithTheSameSpeed = new int[] { 4, 5 };
	/**
	 * Each index here gets its own block of rows in fillTable, labelled by the string at the same
	 * position in unitWarpStrings, so those two arrays must stay the same length; the same pairing
	 * holds between the stellar index array and unitStellarStrings.
	 */
	int[] warpUnitsWithTheSameSpeed =    new int[] { 9, 10, 11, 16, 17 };
	String[] unitStellarStrings =        new String[] {    "CV", "RC/DE/FR/IF" };
    String[] unitWarpStrings =           new String[] {    "SS", "OS/HC/BS/FC", "CR/CA", "DN", "TI/LE" };
    static String COLOR_REPLACEMENT = "RRGGBB"; //Placeholder in the BB code templates; replaced by the configured color.
    /**
     * Row colour templates: entries 0 to 3 open the colour for table columns 0 to 3 in one row
     * style and entry 4 closes it; entries 5 to 9 do the same for the other style. Each opener
     * after the first also closes the previous colour, so the columns chain into one run.
     * readColors overwrites these entries with concrete colours.
     */
    static String BB_CODE[] = new String[] { "[color="+COLOR_REPLACEMENT+"]",
                                             "[/color][color="+COLOR_REPLACEMENT+"]", 
                                             "[/color][color="+COLOR_REPLACEMENT+"]", 
                                             "[/color][color="+COLOR_REPLACEMENT+"]", 
                                             "[/color]",
                                             "[color="+COLOR_REPLACEMENT+"]",
                                             "[/color][color="+COLOR_REPLACEMENT+"]", 
                                             "[/color][color="+COLOR_REPLACEMENT+"]", 
                                             "[/color][color="+COLOR_REPLACEMENT+"]",
                                             "[/color]"
                                           };
    /**
     * Header counterpart with bold tags: one opener per column and a closer at index 4, which
     * getTransferData appends after the last copied column.
     */
    static String BB_CODE_HEADER[] = new String[] { "[b][color="+COLOR_REPLACEMENT+"]",  "[/color][/b][color="+COLOR_REPLACEMENT+"][b]", "[/b][/color][color="+COLOR_REPLACEMENT+"][b]", "[/b][/color][color="+COLOR_REPLACEMENT+"][b]", "[/b][/color]" };
    /**
     * Unchanged copy of the row templates; readColors substitutes colours from here into BB_CODE,
     * so the placeholder is still available on later reads after BB_CODE has been overwritten.
     */
    static String[] BB_CODE_2 = new String[] { "[color="+COLOR_REPLACEMENT+"]",
        "[/color][color="+COLOR_REPLACEMENT+"]", 
        "[/color][color="+COLOR_REPLACEMENT+"]", 
        "[/color][color="+COLOR_REPLACEMENT+"]", 
        "[/color]",
        "[color="+COLOR_REPLACEMENT+"]",
        "[/color][color="+COLOR_REPLACEMENT+"]", 
        "[/color][color="+COLOR_REPLACEMENT+"]", 
        "[/color][color="+COLOR_REPLACEMENT+"]",
        "[/color]"	};
    /**
     * Unchanged header templates, used the same way for BB_CODE_HEADER.
     */
    static String[] BB_CODE_HEADER_2 = new String[] { "[b][color="+COLOR_REPLACEMENT+"]",  "[/color][/b][color="+COLOR_REPLACEMENT+"][b]", "[/b][/color][color="+COLOR_REPLACEMENT+"][b]", "[/b][/color][color="+COLOR_REPLACEMENT+"][b]", "[/b][/color]" };
    /**
     * Option-file keys for the header colours, one per BB_CODE_HEADER slot; the empty string marks
     * the closing slot, which readColors skips.
     */
    static String[] COLOR_HEADER = new String[] { "FleetLaunchHeaderUnit:",
                                                  "FleetLaunchHeaderLevel:",
                                                  "FleetLaunchHeaderTravelTime:",
                                                  "FleetLaunchHeaderLaunchTime:",
                                                  ""
    };
    /**
     * Option-file keys for the two row styles, aligned with BB_CODE indices: slots 0 to 3 take the
     * First keys, slots 5 to 8 the Second keys, and the empty entries mark the closers.
     */
    static String[] COLOR_ROW = new String[] { "FleetLaunchFirstUnit:",
                                               "FleetLaunchFirstLevel:",
                                               "FleetLaunchFirstTravelTime:",
                                               "FleetLaunchFirstLaunchTime:",
                                               "",
                                               "FleetLaunchSecondUnit:",
                                               "FleetLaunchSecondLevel:",
                                               "FleetLaunchSecondTravelTime:",
                                               "FleetLaunchSecondLaunchTime:",
                                               ""
    };
    //blue: 0000FF gray: 808080 light green: 8af59e orange: FF8000 pink: FFC0CB purple: 800080 red: FF0000 white: FFFFFF
    static String[] DEFAULT_HEADER_BB_CODE = new String[] { "white", "white", "white", "white", "" };
    /**
     * Default row colours in the same slot order, one colour for the First style and another for
     * the Second.
     */
    static String[] DEFAULT_ROW_BB_CODE    = new String[] { "orange", "orange", "orange", "orange", "", "gray", "gray", "gray", "gray", "" };
    
    /*
     * Write out the default colors.
     */
    public void writeColors(){
		// Calls Test.writeOptionsToFile once per key group with only the colour arguments filled;
		// any failure is reported with the absolute path of the options file attached.
		try {
			Test.writeOptionsToFile(null, null, null, COLOR_HEADER, DEFAULT_HEADER_BB_CODE);
			Test.writeOptionsToFile(null, null,	null, COLOR_ROW,    DEFAULT_ROW_BB_CODE);
		} catch (Exception e) {
    		if (Test.enableStackTrace) e.printStackTrace();
			addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e) + "[" + new File(MyConstants.advancedOptionsFileName).getAbsolutePath() + "]");	    		
		}
    }
    
    /*
     * Read the advanced options file and overwrite the colors.
     */
    public void readColors() {
    	// Each line of the options file is tested against every non-empty key as a prefix; on a
    	// match the text after the first colon replaces the placeholder in the matching template.
    	// A matching line with nothing after the colon makes line[1] throw, which lands in the
    	// catch below and is reported. When the file is absent the arrays keep whatever they held
    	// before.
    	try {
    		File f = new File(MyConstants.advancedOptionsFileName);
    		if (f.exists()) {
    			BufferedReader br = new BufferedReader(new FileReader(MyConstants.advancedOptionsFileName));
    			String currentLine = null;
    			Vector<String> lines = new Vector<String>(11);
    			while ((currentLine=br.readLine())!=null) {
    				lines.add(currentLine);
    			}
    			br.close();
    			String[] line = null;
    			// Lines are applied in file order, so a key listed twice ends with the value from
    			// its last line.
    			for (int i=0; i<lines.size(); i++) {
    				currentLine = lines.get(i);
    				for (int header=0; header<COLOR_HEADER.length; header++) {
    					if (!COLOR_HEADER[header].equals("")) {
    						// The key is used as a regex prefix; keys are letters followed by a
    						// colon, so none of their characters needs escaping.
    						if (currentLine.matches(COLOR_HEADER[header]+".*")) {
    							line = currentLine.split(":");
    							// Example: for the line FleetLaunchHeaderUnit:white, line[1] is
    							// white and slot 0 becomes [b][color=white].
    							BB_CODE_HEADER[header] = BB_CODE_HEADER_2[header].replaceAll(COLOR_REPLACEMENT, line[1]);
    						}
    					}
    				}
    				
    				for (int row=0; row < COLOR_ROW.length; row++) {
    					if (!COLOR_ROW[row].equals("")) {
    						if (currentLine.matches(COLOR_ROW[row]+".*")) {
    							line = currentLine.split(":");
    							// Same substitution for the row slots;
    							// FleetLaunchSecondLevel:gray, for instance, sets BB_CODE[6] to
    							// [/color][color=gray].
    							BB_CODE[row] = BB_CODE_2[row].replaceAll(COLOR_REPLACEMENT, line[1]);
    						}						
    					}
    				}
    			}
    		}
    		
    		//error checking: if every unit is the same color (constant!), just define every column after the first as "".
    		String e = BB_CODE[0].replaceAll(".*color=(.*)\\]", "$1");
    		boolean allOneColorHeader = true;
    		// With every First key set to orange, slots 0 to 3 all hold orange and slot 4 is
    		// [/color], so the flag stays true and slots 1 to 3 are blanked, leaving one colour
    		// run across the row.
    		for (int i=0; i < (BB_CODE.length/2); i++) allOneColorHeader &= (BB_CODE[i].indexOf(e) > -1 || BB_CODE[i].equals("[/color]"));
    		// Blanked slots come back on a later call only if the file supplies their keys again,
    		// because each substitution starts from BB_CODE_2.
    		if (allOneColorHeader) {
    			BB_CODE[1] = "";
    			BB_CODE[2] = "";
    			BB_CODE[3] = "";
    		}
    		
    		// Same collapse for the second style, starting from slot 5 and covering slots 5 to 9.
    		e = BB_CODE[5].replaceAll(".*color=(.*)\\]", "$1");
    		boolean allOneColorRow = true;
    		for (int i=(BB_CODE.length/2); i < BB_CODE.length; i++) allOneColorRow &= (BB_CODE[i].indexOf(e) > -1 || BB_CODE[i].equals("[/color]"));
    		if (allOneColorRow) {
    			BB_CODE[6] = "";
    			BB_CODE[7] = "";
    			BB_CODE[8] = "";
    		}
    		
		} catch (Exception e) {
    		if (Test.enableStackTrace) e.printStackTrace();
			addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e) + "[" + new File(MyConstants.advancedOptionsFileName).getAbsolutePath() + "]");	    		
		}
    }
    
    /**
     * Widths per copied column, indexed by column number; %12s left-pads a value with spaces to at
     * least 12 characters, and runs of eight spaces are later turned into tabs.
     */
    static String[] BB_CODE_FORMAT_VALUES = new String[] {"%12s", "%25s", "%30s", "%40s"};
    static String[] BB_CODE_FORMAT_HEADER = new String[] {"%12s", "%25s", "%30s", "%40s"};
    /**
     * Per-column value type that picks how getTransferData formats a cell; all three per-column
     * arrays hold four entries, matching the table's four columns.
     */
    static Class[]  BB_CODE_CLASS = new Class[]  {String.class, String.class, String.class, String.class};
    
    /**
     * Transfer handler that is also its own Transferable: createTransferable hands back this
     * object, so the BB-code text is built only when getTransferData is called, from the table
     * selection, check boxes and input fields as they are at that moment.
     */
    class FleetSchedulerTransfer extends javax.swing.TransferHandler implements java.awt.datatransfer.Transferable {
    	
    	public FleetSchedulerTransfer() {
    		super();
    	}
    	
    	public int getSourceActions(javax.swing.JComponent c) {
    		return javax.swing.TransferHandler.COPY;
    	}
        
        public boolean canImport(javax.swing.JComponent c, java.awt.datatransfer.DataFlavor[] flavors) {
            if ( c instanceof javax.swing.JTable ) {
            	return true;
            }
            return false;
        }
        
        public java.awt.datatransfer.Transferable createTransferable(javax.swing.JComponent c) {
            if ( c instanceof javax.swing.JTable ) {
            	return this;
            }
            return null;
        }
        
        public boolean importData(javax.swing.JComponent c, java.awt.datatransfer.Transferable t) {
            if ( c instanceof javax.swing.JTable ) {
            	return true;
            }
            return false;
        }
        
        /**
         * Character budget per [code] block; once a row would take a block to this length, the
         * output closes the block and opens a new one with the header line repeated.
         */
        final int MAX_CHARS = 4800;
        /**
         * Builds the text in three parts: a [code] block with the launch details, a header line of
         * the ticked column names, and one line per selected row, split into several blocks when
         * long.
         */
        public Object getTransferData(DataFlavor flavor) {
        	String selectedTableContent = "";
        	String rowData = "";
        	// Rows come back as view indices from the JTable; with nothing selected the output is
        	// only the details block and a header line.
        	int[] selectedRows = jTable1.getSelectedRows();
        	String[] unitCharacteristicsValues = new String[jTable1.getColumnCount()];
        	// Colours are re-read on every copy, so edits to the options file apply to the next
        	// copy.
        	readColors();
        	// The regex swaps the first two number groups, turning the field's MM/dd/yyyy text
        	// into dd-MM-yyyy; each coordinate is shown only when it fully matches COORD_REGEX and
        	// is left blank otherwise.
        	String landingTime = "[code]" + "Landing Time             : " + jFormattedTextField1.getText().replaceAll("([0-9]+)/([0-9]+)/([0-9]+)", "$2-$1-$3") + " " + jFormattedTextField2.getText() +
        	                     "\nTravel Distance          : " + jFormattedTextField3.getText() + 
        	                     "\nJump Gate Level          : " + jSpinner1.getValue() + 
        	                     "\nLogistics Commander Level: " + jSpinner2.getValue().toString() +
        	                     "\n[color=red][size=5]Launch Gate              : " + (jFormattedTextField4.getText().matches(COORD_REGEX)?jFormattedTextField4.getText():"") + " [/size][/color]" +
        	                     "\n[color=red][size=5]Landing Zone             : " + (jFormattedTextField5.getText().matches(COORD_REGEX)?jFormattedTextField5.getText():"") + " [/size][/color]" +
        	                     "\n[size=4]Remember to leave a FT/CV/SS behind so you cannot be tracked!" + 
        	                     "" + "[/size]"+
                                 "[/code]" + "\n\n";
        	
        	String bbHeaderLine = "[code]";
        	for (int i=0; i < unitCharacteristicsValues.length; i++) {
        		// A column is included only while its popup check box is ticked; column i pairs
        		// with header template i and header width i.
        		if (jCheckBoxMenuItemOptions[i].isSelected()) {
        			bbHeaderLine += BB_CODE_HEADER[i]+String.format(Locale.US, BB_CODE_FORMAT_HEADER[i], jTable1.getColumnName(i));
        		}
        	}
        	// The closer from the last header slot ends the bold colour run whichever columns were
        	// included.
        	bbHeaderLine += BB_CODE_HEADER[BB_CODE_HEADER.length-1];
        	bbHeaderLine = bbHeaderLine.concat("\n");
        	landingTime = landingTime.concat(bbHeaderLine);
        	selectedTableContent = landingTime;
        	// Tracks the length of the block being filled, starting with the details block plus
        	// the header line.
        	int currentCharCount = selectedTableContent.length();
        	for (int i = 0; i < selectedRows.length; i++) {
        		rowData = "";
        		int j = 0; //rows alternate between the two color sets.
        		// With i counting selected rows from zero, the first, third and fifth rows use
        		// slots 5 to 9, fed by the Second keys, and the other rows use slots 0 to 4.
        		if (i%2 == 0) j = 5; //if even row, use second color.
        		//empty cells throw a NullPointerException; add a single line break per row for them.
        		boolean firstNegativeCostInRow = true;
        		// The separator rows that fillTable inserts after each unit group have all four
        		// cells null, which is where the catch below takes over.
        		for (int k=0; k < unitCharacteristicsValues.length; k++) {
        			if (jCheckBoxMenuItemOptions[k].isSelected()) {
            			try {
            				unitCharacteristicsValues[k] = jTable1.getValueAt(selectedRows[i], k).toString();
            				if (BB_CODE_CLASS[k] == String.class) {
            					// Example: column 0 holding CV with %12s gives ten spaces and then
            					// CV, prefixed by that slot's colour opener.
            					rowData += BB_CODE[k+j]+String.format(Locale.US, BB_CODE_FORMAT_VALUES[k], unitCharacteristicsValues[k]);
            				}
            				else if (BB_CODE_CLASS[k] == Double.class) {
            					rowData += BB_CODE[k+j]+String.format(Locale.US, BB_CODE_FORMAT_VALUES[k], new Double(unitCharacteristicsValues[k]));
            				}
            			} catch (NullPointerException e) {
            				//Keep going.
            				if (firstNegativeCostInRow) {
            					rowData += String.format(Locale.US, "\n");
            					firstNegativeCostInRow = false;
            				}
            			}
        			}
        		}
        		// Closes the row's colour unless the row was a blank separator.
        		if (firstNegativeCostInRow) rowData += BB_CODE[4+j];
        		rowData += "\n";
        		// Each run of eight spaces becomes one tab, so the ten-space padding before CV
        		// turns into a tab and two spaces.
        		rowData = rowData.replaceAll("        ","\t");
        		//currentCharCount refers to the total that will be in the current block.
        		if (rowData.length() + currentCharCount < MAX_CHARS) {
        			selectedTableContent += rowData;
        			currentCharCount += rowData.length();
        		}
        		else {
        			selectedTableContent += "[color=white][/code]\n\n\n\n" + bbHeaderLine + rowData;
        			// The counter restarts from the new block's contents instead of continuing the
        			// running total.
        			currentCharCount = 9 + bbHeaderLine.length() + rowData.length();
        		}
        	}
        	// Closes the last block; a [code] opened by the header line is still open at this
        	// point whichever branch ran last.
        	selectedTableContent += "[color=white][/code]";
        	
            return selectedTableContent;
        }
        
        public boolean isDataFlavorSupported( DataFlavor flavor ) {
            // Identity comparison with the shared stringFlavor constant, the single flavor this
            // handler lists.
            return flavor == DataFlavor.stringFlavor;
        }
        
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { DataFlavor.stringFlavor };
        }    	
    }

    /*
     * Constructor.
     */
	public MyFleetLauncherSchedulerPanel() {
		// Components must exist before anything below touches the fields, table or spinners.
		// Colours are then written and read back so the static BB-code arrays hold concrete
		// colours before the first copy.
		initComponents();
		
    	writeColors();
    	readColors();

		try {		
			// Captures the clock once and splits it into MM/dd/yyyy and HH:mm:ss halves, the same
			// patterns that the date and time field formatters use.
			today = new Date();
			sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
			fullDate = sdf.format(today).split(" ");
			dateToday = fullDate[0];
			timeToday = fullDate[1];
		} catch (Exception e) {
			addErrorText(e.getMessage());
		}
		
		// Replaces the placeholder texts that initComponents put into the date and time fields.
		jFormattedTextField1.setText(dateToday);
		jFormattedTextField2.setText(timeToday);
		
		//Attach the transfer handler to the JTable to allow copy-paste.
		jTable1.setTransferHandler(new FleetSchedulerTransfer());        
		
		//add the popup menu.
        jCheckBoxMenuItemOptions = new JCheckBoxMenuItem[jTable1.getColumnCount()];
        jPopupMenu = new JPopupMenu();
        // The array is allocated before this loop because getCopyState sizes its table from the
        // array's length; each box starts from the saved state for its column name and is ticked
        // when none is found.
        for (int i=0; i < jCheckBoxMenuItemOptions.length; i++) {
            jCheckBoxMenuItemOptions[i] = new JCheckBoxMenuItem(jTable1.getColumnName(i));
            jCheckBoxMenuItemOptions[i].setSelected(getCopyState(jCheckBoxMenuItemOptions[i].getText()));
            jCheckBoxMenuItemOptions[i].addActionListener(this);
            jPopupMenu.add(jCheckBoxMenuItemOptions[i]);
        }
        // Right-clicks on the table open the column menu through the mouse handlers below.
        jTable1.addMouseListener(this);
		
		// Listeners are attached only after the initial texts are set, so construction itself does
		// not run processChanges; the table keeps its empty starting rows until the first edit.
		jFormattedTextField1.addPropertyChangeListener(this);
		jFormattedTextField2.addPropertyChangeListener(this);
		jFormattedTextField3.addPropertyChangeListener(this);
		
		// Every spinner, the jump gate and commander levels included, triggers a full recompute on
		// any change.
		jSpinner1.addChangeListener(this);
		jSpinner2.addChangeListener(this);
		jSpinner3.addChangeListener(this);
		jSpinner4.addChangeListener(this);
		jSpinner5.addChangeListener(this);
		jSpinner6.addChangeListener(this);
	}
	
	/*
	 * Get/set the copy states.
	 */
	public boolean getCopyState(String optionName) {
	     // Starts as true, so a missing key, an unreadable file or any other failure leaves the
	     // box ticked.
	     boolean b = true;
	     try {
		        // Sized from the check-box array, so this must not run before that array exists.
		        Hashtable<String, Boolean> h = new Hashtable<String, Boolean>(jCheckBoxMenuItemOptions.length*2+1);
		        BufferedReader br = new BufferedReader(new FileReader(MyConstants.advancedOptionsFileName));
		        String[] s = null;
		        String line = null;
		        while ( (line = br.readLine()) != null ) {
		        	// Only lines that split into two parts on colons are kept; the value follows
		        	// Boolean's rule, so anything other than true in any letter case gives false,
		        	// including colour lines such as FleetLaunchFirstUnit:orange.
		        	s = line.split(":");
		        	if (s.length == 2) {
		        		h.put(new String(s[0]), new Boolean(s[1]));
		        	}
		        	s = null;
		        }
		        br.close();
		        // Looks up the key equal to the check box's text, which the constructor sets to
		        // the column name.
		        if (h.containsKey(optionName)) {
		        	b = h.get(optionName).booleanValue();
		        }
		 } catch (Exception e) {
	    		if (Test.enableStackTrace) e.printStackTrace();
		    	// When this runs from the constructor the panel has no parent yet, so addErrorText
		    	// finds no MyCalculator and the message is dropped.
		    	addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));	    		
		 }
	     return b;
	}
	
	/**
	 * Hands the whole check-box array to Test.writeOptionsToFile, so every column's state is
	 * passed together, not only the box that changed.
	 */
	public void setCopyState() {
		try {
			Test.writeOptionsToFile(null, null, jCheckBoxMenuItemOptions, null, null);
		} catch (Exception e) {
    		if (Test.enableStackTrace) e.printStackTrace();
			addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));	    		
		}
	}
	
    /*
     * Menu event handler.
     */
    public void actionPerformed(ActionEvent e) {
    	// Any check-box toggle saves the states; getTransferData reads the boxes directly, so the
    	// next copy follows the new ticks even if saving fails.
    	setCopyState(); //Set the copy field.
    }
    /*
     * java.awt.event.MouseListener interface.
     */
	public void mouseEntered(MouseEvent evt) {}
	public void mouseExited(MouseEvent evt) {}
	public void mousePressed(MouseEvent evt) {
		// Both press and release are checked because isPopupTrigger is set on press on some
		// platforms and on release on others; the BUTTON3 test keeps left clicks out.
		if (evt.getButton() == MouseEvent.BUTTON3) maybeShowPopup(evt);
	}
	public void mouseReleased(MouseEvent evt) {
		if (evt.getButton() == MouseEvent.BUTTON3) maybeShowPopup(evt);
	}
	public void mouseClicked(MouseEvent evt) {}
	/*
	 * Event handler.
	 */
	public void maybeShowPopup(MouseEvent evt) {
		// Opens the menu five pixels up and left of the pointer, in the clicked component's
		// coordinates.
		if (evt.isPopupTrigger()) jPopupMenu.show(evt.getComponent(), evt.getX() -5, evt.getY() - 5);
	}
	
	/*
	 * Listener for the spinner.
	 */
	public void stateChanged(ChangeEvent e) {
		processChanges();
	}

	/*
	 * Listener properly for the JFormattedTextField box.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Registered on the date, time and distance fields for every property name, so it also
		// runs for the background changes that processChanges makes; the nested run sets equal
		// colours, which fire no further event.
		processChanges();
	}
	
	/**
	 * Reads all inputs, then takes one of three routes: all valid fills the table with the typed
	 * date and time; all valid except a too-short date or time fills it with the time captured at
	 * construction; otherwise each input is coloured on its own and the table is left as it was.
	 */
	public void processChanges() {
		String textDate = jFormattedTextField1.getText();
		String textTime = jFormattedTextField2.getText();
		Double distance = new Double("0.0");
		// An empty distance field, or one that is not a number, counts as 0.0, which fails the >
		// 0.0 check instead of throwing.
		try {
			if (jFormattedTextField3.getText().length() > 0) distance = new Double(jFormattedTextField3.getText());
		} catch (NumberFormatException e) {
		}
		// The spinners use the default unbounded integer model starting at 0, so negative levels
		// can be entered and are what the >= 0 checks below reject.
		Integer jumpGateLvl = new Integer(jSpinner1.getValue().toString());
		Integer commanderLvl = new Integer(jSpinner2.getValue().toString());
		Integer stellarLvl1 = new Integer(jSpinner3.getValue().toString());
		Integer stellarLvl2 = new Integer(jSpinner5.getValue().toString());
		Integer warpLvl1 = new Integer(jSpinner4.getValue().toString());
		Integer warpLvl2 = new Integer(jSpinner6.getValue().toString());
		// Only one drive range needs to pass: stellar 0 to 0 fails stellarLvl2 > 0, but warp 1 to
		// 3 passes both its checks, so the condition holds. The length tests match the ten and
		// eight characters of MM/dd/yyyy and HH:mm:ss.
		if (jumpGateLvl >= 0 && distance > 0.0 && (stellarLvl1 >= 0 && stellarLvl2 > 0 || warpLvl1 >= 0 && warpLvl2 > 0 ) && textDate.length() >= 10 && textTime.length() >= 8 && (stellarLvl1 <= stellarLvl2 || warpLvl1 <= warpLvl2) && commanderLvl >= 0) {	
			((JSpinner.DefaultEditor)jSpinner1.getEditor()).getTextField().setBackground(Color.green.brighter());
			jFormattedTextField3.setBackground(Color.green.brighter());
			((JSpinner.DefaultEditor)jSpinner3.getEditor()).getTextField().setBackground(Color.green.brighter());
			((JSpinner.DefaultEditor)jSpinner5.getEditor()).getTextField().setBackground(Color.green.brighter());
			((JSpinner.DefaultEditor)jSpinner4.getEditor()).getTextField().setBackground(Color.green.brighter());
			((JSpinner.DefaultEditor)jSpinner6.getEditor()).getTextField().setBackground(Color.green.brighter());
			jFormattedTextField1.setBackground(Color.green.brighter());
			jFormattedTextField2.setBackground(Color.green.brighter());
			((JSpinner.DefaultEditor)jSpinner3.getEditor()).getTextField().setBackground(Color.green.brighter());
			((JSpinner.DefaultEditor)jSpinner5.getEditor()).getTextField().setBackground(Color.green.brighter());
			((JSpinner.DefaultEditor)jSpinner4.getEditor()).getTextField().setBackground(Color.green.brighter());
			((JSpinner.DefaultEditor)jSpinner6.getEditor()).getTextField().setBackground(Color.green.brighter());
			((JSpinner.DefaultEditor)jSpinner2.getEditor()).getTextField().setBackground(Color.green.brighter());
			// The typed texts go to fillTable, which parses them as MM/dd/yyyy HH:mm:ss and only
			// reports a parse failure.
			fillTable(jumpGateLvl, commanderLvl, stellarLvl1, stellarLvl2, warpLvl1, warpLvl2, textDate, textTime, distance);
		}
		else if (jumpGateLvl >= 0 && distance > 0.0 && (stellarLvl1 >= 0 && stellarLvl2 > 0 || warpLvl1 >= 0 && warpLvl2 > 0 ) && (stellarLvl1 <= stellarLvl2 || warpLvl1 <= warpLvl2) && commanderLvl >= 0) {
			((JSpinner.DefaultEditor)jSpinner1.getEditor()).getTextField().setBackground(Color.green.brighter());
			jFormattedTextField3.setBackground(Color.green.brighter());
			((JSpinner.DefaultEditor)jSpinner3.getEditor()).getTextField().setBackground(Color.green.brighter());
			((JSpinner.DefaultEditor)jSpinner5.getEditor()).getTextField().setBackground(Color.green.brighter());
			((JSpinner.DefaultEditor)jSpinner4.getEditor()).getTextField().setBackground(Color.green.brighter());
			((JSpinner.DefaultEditor)jSpinner6.getEditor()).getTextField().setBackground(Color.green.brighter());
			jFormattedTextField1.setBackground(Color.green.brighter());
			jFormattedTextField2.setBackground(Color.green.brighter());
			((JSpinner.DefaultEditor)jSpinner3.getEditor()).getTextField().setBackground(Color.green.brighter());
			((JSpinner.DefaultEditor)jSpinner5.getEditor()).getTextField().setBackground(Color.green.brighter());
			((JSpinner.DefaultEditor)jSpinner4.getEditor()).getTextField().setBackground(Color.green.brighter());
			((JSpinner.DefaultEditor)jSpinner6.getEditor()).getTextField().setBackground(Color.green.brighter());
			((JSpinner.DefaultEditor)jSpinner2.getEditor()).getTextField().setBackground(Color.green.brighter());
			// Reaching here means the date or time text is shorter than required, so the
			// constructor's captured date and time stand in, while the fields were still coloured
			// green above.
			fillTable(jumpGateLvl, commanderLvl, stellarLvl1, stellarLvl2, warpLvl1, warpLvl2, dateToday, timeToday, distance);
		}
		else { //everything doesn't check out...
			// Each check colours its own input; the range checks further down run later and can
			// turn a spinner pink that was just set green.
			if (!(jumpGateLvl >= 0)) ((JSpinner.DefaultEditor)jSpinner1.getEditor()).getTextField().setBackground(Color.pink);
			else ((JSpinner.DefaultEditor)jSpinner1.getEditor()).getTextField().setBackground(Color.green.brighter()); 
			
			if (!(distance > 0.0)) jFormattedTextField3.setBackground(Color.pink);
			else jFormattedTextField3.setBackground(Color.green.brighter());
			
			if (!(stellarLvl1 >= 0)) ((JSpinner.DefaultEditor)jSpinner3.getEditor()).getTextField().setBackground(Color.pink);
			else ((JSpinner.DefaultEditor)jSpinner3.getEditor()).getTextField().setBackground(Color.green.brighter());

			if (!(stellarLvl2 > 0)) ((JSpinner.DefaultEditor)jSpinner5.getEditor()).getTextField().setBackground(Color.pink);
			else ((JSpinner.DefaultEditor)jSpinner5.getEditor()).getTextField().setBackground(Color.green.brighter());
			
			if (!(warpLvl1 >= 0)) ((JSpinner.DefaultEditor)jSpinner4.getEditor()).getTextField().setBackground(Color.pink);
			else ((JSpinner.DefaultEditor)jSpinner4.getEditor()).getTextField().setBackground(Color.green.brighter());
			if (!(warpLvl2 > 0)) ((JSpinner.DefaultEditor)jSpinner6.getEditor()).getTextField().setBackground(Color.pink);
			else ((JSpinner.DefaultEditor)jSpinner6.getEditor()).getTextField().setBackground(Color.green.brighter());
			
			if (textDate.length() < 10) jFormattedTextField1.setBackground(Color.pink);
			else jFormattedTextField1.setBackground(Color.green.brighter());
			
			if (textTime.length() < 8) jFormattedTextField2.setBackground(Color.pink);
			else jFormattedTextField2.setBackground(Color.green.brighter());
			
			// Equal low and high levels count as out of order here, so both spinners of the pair
			// turn pink.
			if (stellarLvl1 >= stellarLvl2) {
				((JSpinner.DefaultEditor)jSpinner3.getEditor()).getTextField().setBackground(Color.pink);
				((JSpinner.DefaultEditor)jSpinner5.getEditor()).getTextField().setBackground(Color.pink);
			}
			else {
				((JSpinner.DefaultEditor)jSpinner3.getEditor()).getTextField().setBackground(Color.green.brighter());
				((JSpinner.DefaultEditor)jSpinner5.getEditor()).getTextField().setBackground(Color.green.brighter());
			}
			
			if (warpLvl1 >= warpLvl2) {
				((JSpinner.DefaultEditor)jSpinner4.getEditor()).getTextField().setBackground(Color.pink);
				((JSpinner.DefaultEditor)jSpinner6.getEditor()).getTextField().setBackground(Color.pink);				
			}
			else {
				((JSpinner.DefaultEditor)jSpinner4.getEditor()).getTextField().setBackground(Color.green.brighter());
				((JSpinner.DefaultEditor)jSpinner6.getEditor()).getTextField().setBackground(Color.green.brighter());				
			}
			
			if (!(commanderLvl >= 0)) ((JSpinner.DefaultEditor)jSpinner2.getEditor()).getTextField().setBackground(Color.pink);
			else ((JSpinner.DefaultEditor)jSpinner2.getEditor()).getTextField().setBackground(Color.green.brighter()); 
		}
	}
	
	/*
	 * Utility method for outputting errors to the master frame.
	 */
	public void addErrorText(String string) {
		// Climbs at most ten ancestors and hands the text to the first MyCalculator found; with
		// none in reach, or no parent at all, the message is dropped.
		Component parent = this;
		for (int i=0; i < 10 && parent != null; i++) {
			parent = parent.getParent();
			if (parent instanceof MyCalculator) {
				((MyCalculator)parent).addErrorText(string);
				break;
			}
		}
	}
	
	/*
	 * Internal method for filling the table. Calling it this way allows outside code to call it as well.
	 */
	public void fillTable(int jumpGateLvl, int commanderLvl, int stellarLvl1, int stellarLvl2, int warpLvl1, int warpLvl2, String textDate, String textTime, double distance)
	{
		// Builds rows in this order: each stellar unit group, then each warp unit group, each
		// group followed by one blank separator row, then one row per warp level for the
		// DEATHSTAR_INDEX velocity with no separator after it.
		try {
			// Example: jump gate level 2 and commander level 10 give 3 / 0.9, about 3.33;
			// commander level 100 divides by zero, which for doubles gives infinity and travel
			// times of zero.
			double jumpGate = (jumpGateLvl + 1) / (1-commanderLvl/100.0);
			// Same commander bonus without the gate term; only the last group uses it.
			double commanderFactor     =  1 / (1-commanderLvl/100.0);
			// Text that does not parse throws a ParseException into the catch below before the
			// table is cleared, so the old rows stay.
			Date date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(textDate + " " + textTime);
			Date now = new Date();
			Date launchTime = new Date();

			SimpleDateFormat launchTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss (EEE, dd-MMM-yyyy)");
					
			// Only a message is added here; the launch times below are still found by subtracting
			// travel time from the given arrival.
			long timeDiffReturn = date.getTime() - now.getTime();
			if (timeDiffReturn < 0) {
				addErrorText("The time entered was before today's date--taking the absolute value between then and now.");
			}
			
			((DefaultTableModel)jTable1.getModel()).setRowCount(0);
			
			// After clearing the model to zero rows, every row below is inserted at rowCount just
			// before its cells are set. Example: stellar levels 0 to 2 and warp levels 5 to 6 give
			// 2 x (3 + 1) + 5 x (2 + 1) + 2 = 25 rows.
			int rowCount = 0;
			for (int row=0; row < stellarUnitsWithTheSameSpeed.length; row++) {
				// When stellarLvl1 exceeds stellarLvl2 this loop runs zero times, but the group's
				// separator row is still added.
				for (int level = stellarLvl1; level <= stellarLvl2; level++) {
					// Speed rises 5 percent per level: level 10 multiplies the unit's base
					// velocity by 1.5, then by the jump gate factor.
					Double warp = MyConstants.unitVelocities[stellarUnitsWithTheSameSpeed[row]] * (1+level/20.0) * jumpGate;
					if (rowCount >= jTable1.getRowCount()) {
						((DefaultTableModel)jTable1.getModel()).insertRow(rowCount, new Object[] { null, null, null, null } );
					}
					// Example: distance 100 at a speed of 40 per hour gives 2.5 hours, rounded to
					// 9000 seconds and shown as 0002:30:00.
					Double timeInHours = distance / warp;
					Double timeInSeconds = (double)Math.round(distance / warp * 3600);
					Double hoursCount   = Math.floor(timeInSeconds/3600);
					Double minutesCount = Math.floor(timeInSeconds/60)%60;
					Double secondsCount = timeInSeconds%60;
					String time             = String.format(Locale.US, "%04.0f:%02.0f:%02.0f", hoursCount, minutesCount, secondsCount);
			    	jTable1.setValueAt(unitStellarStrings[row], rowCount, 0);
			    	jTable1.setValueAt(new Integer(level).toString(), rowCount, 1);
			    	jTable1.setValueAt(time, rowCount, 2);
					// Launch time uses the unrounded hours, so it can differ from arrival minus
					// the displayed travel time by up to about half a second.
					launchTime.setTime(new Double(date.getTime() - timeInHours*3600*1000).longValue());
					// launchTime is one reused Date; formatting it at once stores each row's own
					// text before the next row moves it.
					jTable1.setValueAt(launchTimeFormat.format(launchTime), rowCount, 3);
					rowCount++;
				}
				// Blank separator row that closes this unit's group; its null cells are what the
				// copy handler turns into a bare line break.
				if (rowCount >= jTable1.getRowCount()) {
					((DefaultTableModel)jTable1.getModel()).insertRow(rowCount, new Object[] { null, null, null, null } );
				}
				rowCount++;
			}
			for (int row=0; row < warpUnitsWithTheSameSpeed.length; row++) {
				for (int level = warpLvl1; level <= warpLvl2; level++) {
					// Same per-level formula as the stellar block, with warp levels and the warp
					// velocity indices.
					Double warp = MyConstants.unitVelocities[warpUnitsWithTheSameSpeed[row]] * (1+level/20.0) * jumpGate;
					if (rowCount >= jTable1.getRowCount()) {
						((DefaultTableModel)jTable1.getModel()).insertRow(rowCount, new Object[] { null, null, null, null } );
					}
					Double timeInHours = distance / warp;
					Double timeInSeconds = (double)Math.round(distance / warp * 3600);
					Double hoursCount   = Math.floor(timeInSeconds/3600);
					Double minutesCount = Math.floor(timeInSeconds/60)%60;
					Double secondsCount = timeInSeconds%60;
					String time             = String.format(Locale.US, "%04.0f:%02.0f:%02.0f", hoursCount, minutesCount, secondsCount);			
			    	jTable1.setValueAt(unitWarpStrings[row], rowCount, 0);
			    	jTable1.setValueAt(new Integer(level).toString(), rowCount, 1);
			    	jTable1.setValueAt(time, rowCount, 2);
					launchTime.setTime(new Double(date.getTime() - timeInHours*3600*1000).longValue());
					jTable1.setValueAt(launchTimeFormat.format(launchTime), rowCount, 3);
					rowCount++;
				}
				if (rowCount >= jTable1.getRowCount()) {
					((DefaultTableModel)jTable1.getModel()).insertRow(rowCount, new Object[] { null, null, null, null } );
				}
				rowCount++;
			}
			// Reuses the warp level range, giving one DS row per warp level.
			for (int level = warpLvl1; level <= warpLvl2; level++) {
				//Special case: DS ships have no jumpgate bonus.
				Double warp = MyConstants.unitVelocities[MyAstroFleet.DEATHSTAR_INDEX] * (1+level/20.0) * commanderFactor;
				if (rowCount >= jTable1.getRowCount()) {
					((DefaultTableModel)jTable1.getModel()).insertRow(rowCount, new Object[] { null, null, null, null } );
				}
				Double timeInHours = distance / warp;
				Double timeInSeconds = (double)Math.round(distance / warp * 3600);
				Double hoursCount   = Math.floor(timeInSeconds/3600);
				Double minutesCount = Math.floor(timeInSeconds/60)%60;
				Double secondsCount = timeInSeconds%60;
				String time             = String.format(Locale.US, "%04.0f:%02.0f:%02.0f", hoursCount, minutesCount, secondsCount);
		    	jTable1.setValueAt("DS", rowCount, 0);
		    	jTable1.setValueAt(new Integer(level).toString(), rowCount, 1);
		    	jTable1.setValueAt(time, rowCount, 2);
				launchTime.setTime(new Double(date.getTime() - timeInHours*3600*1000).longValue());
				jTable1.setValueAt(launchTimeFormat.format(launchTime), rowCount, 3);
				rowCount++;				
			}		
			
		} catch (Exception e) {
			// Any failure, such as an index outside MyConstants.unitVelocities, only reaches the
			// error text; rows filled before it stay in the table.
			addErrorText(e.getMessage());
		}		
	}
	
	/*
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc="Generated Code">
        jFormattedTextField1 = new JFormattedTextField(dateToday);
        // Runs before the constructor captures the clock, so the date field created just above
        // starts from a null dateToday.
        jFormattedTextField2 = new JFormattedTextFieldUndoable();
        jFormattedTextField3 = new JFormattedTextFieldUndoable();
        jFormattedTextField4 = new JFormattedTextFieldUndoable();
        jFormattedTextField5 = new JFormattedTextFieldUndoable();
        jSpinner1 = new javax.swing.JSpinner();
        jSpinner2 = new javax.swing.JSpinner();
        jSpinner3 = new javax.swing.JSpinner();
        jSpinner4 = new javax.swing.JSpinner();
        jSpinner5 = new javax.swing.JSpinner();
        jSpinner6 = new javax.swing.JSpinner();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        jLabel13 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        jLabel15 = new javax.swing.JLabel();
        jLabel16 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();

        jFormattedTextField1.setText("jFormattedTextField1");
        jFormattedTextField1.setName("jFormattedTextField1"); // NOI18N

        jFormattedTextField2.setText("jFormattedTextField2");
        jFormattedTextField2.setName("jFormattedTextField2"); // NOI18N

        jFormattedTextField3.setText("jFormattedTextField3");
        jFormattedTextField3.setName("jFormattedTextField3"); // NOI18N

        jFormattedTextField4.setText("jFormattedTextField4");
        jFormattedTextField4.setName("jFormattedTextField4"); // NOI18N

        jFormattedTextField5.setText("jFormattedTextField5");
        jFormattedTextField5.setName("jFormattedTextField5"); // NOI18N

        // The date and time patterns match the ones the constructor and fillTable use for the same
        // texts.
        jFormattedTextField1.setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(new SimpleDateFormat("MM/dd/yyyy"))));
        jFormattedTextField1.setName("jFormattedTextField1"); // NOI18N

        jFormattedTextField2.setFormatterFactory(new DefaultFormatterFactory(new DateFormatter(new SimpleDateFormat("HH:mm:ss"))));
        jFormattedTextField2.setName("jFormattedTextField2"); // NOI18N

        // Pattern ####.# formats values with at most one decimal place.
        jFormattedTextField3.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(new DecimalFormat("####.#"))));
        jFormattedTextField3.setName("jFormattedTextField3"); // NOI18N

        try {
			// Mask U##:##:##:## takes one letter, shown in upper case, then digits, matching
			// COORD_REGEX and LOCATION_LENGTH of 12; the MaskFormatter constructor throws
			// ParseException for a bad mask, hence the try.
			jFormattedTextField4.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter(new String("U##:##:##:##"))));
			jFormattedTextField5.setFormatterFactory(new DefaultFormatterFactory(new MaskFormatter(new String("U##:##:##:##"))));
        } catch (Exception e) {
    		if (Test.enableStackTrace) e.printStackTrace();
	    	addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e) + "[" + new File(MyConstants.advancedOptionsFileName).getAbsolutePath() + "]");	    		
	    }
        
        // A change to either coordinate field rechecks both, so the distance updates whichever
        // field is completed last.
        jFormattedTextField4.addPropertyChangeListener(new PropertyChangeListener() {
        	public void propertyChange(PropertyChangeEvent evt) {
        		jFormattedTextField4PropertyChange(evt);
        	}
        });

        jFormattedTextField5.addPropertyChangeListener(new PropertyChangeListener() {
        	public void propertyChange(PropertyChangeEvent evt) {
        		jFormattedTextField5PropertyChange(evt);
        	}
        });
        
        jSpinner1.setName("jSpinner1"); // NOI18N

        jSpinner2.setName("jSpinner2"); // NOI18N

        jSpinner3.setName("jSpinner3"); // NOI18N

        jSpinner4.setName("jSpinner4"); // NOI18N

        jSpinner5.setName("jSpinner5"); // NOI18N

        jSpinner6.setName("jSpinner6"); // NOI18N

        jLabel1.setText("Arrival Date");
        jLabel1.setName("jLabel1"); // NOI18N

        jLabel2.setText("Arrival Time");
        jLabel2.setName("jLabel2"); // NOI18N

        jLabel3.setText("Distance");
        jLabel3.setName("jLabel3"); // NOI18N

        jLabel4.setText("Launch Gate");
        jLabel4.setName("jLabel4"); // NOI18N

        jLabel5.setText("Landing Zone");
        jLabel5.setName("jLabel5"); // NOI18N

        jLabel6.setText("Jump Gate Level");
        jLabel6.setName("jLabel6"); // NOI18N

        jLabel7.setText("Logistics Commander Level");
        jLabel7.setName("jLabel7"); // NOI18N
        
        jLabel8.setText("Lowest Stellar Drive");
        jLabel8.setName("jLabel8"); // NOI18N

        jLabel9.setText("Lowest Warp Drive");
        jLabel9.setName("jLabel9"); // NOI18N

        jLabel10.setText("Highest Stellar Drive");
        jLabel10.setName("jLabel10"); // NOI18N

        jLabel11.setText("Highest Warp Drive");
        jLabel11.setName("jLabel11"); // NOI18N

        jLabel12.setText("MM/dd/yyyy");
        jLabel12.setName("jLabel12"); // NOI18N

        jLabel13.setText("HH:mm:ss (24 hour clock)");
        jLabel13.setName("jLabel13"); // NOI18N
        
        jLabel14.setText("Light years");
        jLabel14.setName("jLabel14"); // NOI18N

        jLabel15.setText("[A-Z][0-9][0-9]:[0-9][0-9]:[0-9][0-9]:[0-9][0-9]");
        jLabel15.setName("jLabel15"); // NOI18N

        jLabel16.setText("[A-Z][0-9][0-9]:[0-9][0-9]:[0-9][0-9]:[0-9][0-9]");
        jLabel16.setName("jLabel16"); // NOI18N
        
        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Four empty starting rows under four column names; this column count sets the length of
        // the check-box array and must match the four-entry BB-code width and class arrays.
        jTable1.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Unit", "Stellar or Warp Level", "Travel Time (hours)", "Launch Time (server)"
            }
        ) {
            Class[] types = new Class [] {
                String.class, String.class, String.class, String.class
            };

            // Every column reports String, matching the text that fillTable stores.
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        jTable1.setName("jTable1"); // NOI18N
        jScrollPane1.setViewportView(jTable1);

        // Layout from the org.jdesktop swing-layout classes: a label column, a field column, and a
        // third column with the high-level spinners and format hints, with the table below
        // spanning the width.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
	            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	            .add(layout.createSequentialGroup()
	                        .addContainerGap()
	                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	                                        .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 519, Short.MAX_VALUE)
	                                        .add(layout.createSequentialGroup()
	                                                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	                                                                    .add(jLabel1)
	                                                                    .add(jLabel2)
	                                                                    .add(jLabel3)
	                                                                    .add(jLabel4)
	                                                                    .add(jLabel5)
	                                                                    .add(jLabel6)
	                                                                    .add(jLabel7)
	                                                                    .add(jLabel8)
	                                                                    .add(jLabel9))
	                                                    .add(58, 58, 58)
	                                                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
	                                                                    .add(jSpinner4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
	                                                                    .add(jSpinner2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
	                                                                    .add(org.jdesktop.layout.GroupLayout.LEADING, jSpinner1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
	                                                                    .add(org.jdesktop.layout.GroupLayout.LEADING, jFormattedTextField5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
	                                                                    .add(org.jdesktop.layout.GroupLayout.LEADING, jFormattedTextField4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
	                                                                    .add(org.jdesktop.layout.GroupLayout.LEADING, jFormattedTextField3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
	                                                                    .add(org.jdesktop.layout.GroupLayout.LEADING, jFormattedTextField2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
	                                                                    .add(org.jdesktop.layout.GroupLayout.LEADING, jFormattedTextField1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE)
	                                                                    .add(org.jdesktop.layout.GroupLayout.LEADING, jSpinner3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 94, Short.MAX_VALUE))
	                                                    .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
	                                                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	                                                                    .add(layout.createSequentialGroup()
	                                                                                .add(35, 35, 35)
	                                                                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
	                                                                                                .add(jLabel10)
	                                                                                                .add(jLabel11))
	                                                                                .add(18, 18, 18)
	                                                                                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	                                                                                                .add(jSpinner6, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)
	                                                                                                .add(jSpinner5, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)))
	                                                                    .add(jLabel12)
	                                                                    .add(jLabel13)
	                                                                    .add(jLabel14)
	                                                                    .add(jLabel15)
	                                                                    .add(jLabel16))))
	                        .addContainerGap())
	           );
	        // Vertical order: date, time, distance, the two coordinates, jump gate, commander,
	        // then the stellar and warp rows with low and high spinners side by side, then the
	        // table taking the spare height.
	        layout.setVerticalGroup(
	            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
	            .add(layout.createSequentialGroup()
	            .addContainerGap()
	            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
	            		.add(jFormattedTextField1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
	            		.add(jLabel1)
	            		.add(jLabel12))
	            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
	            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
	            		.add(jFormattedTextField2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
	            		.add(jLabel2)
	            		.add(jLabel13))
	            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
	            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
	            		.add(jFormattedTextField3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
	            		.add(jLabel3)
	            		.add(jLabel14))
	            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
	            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
	            		.add(jFormattedTextField4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
	            		.add(jLabel4)
	            		.add(jLabel15))
	            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
	            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
	            		.add(jFormattedTextField5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
	            		.add(jLabel5)
	            		.add(jLabel16))
	            .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
	            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
	            		.add(jSpinner1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
	            		.add(jLabel6))
	            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
	            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
	            		.add(jSpinner2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
	            		.add(jLabel7))
	            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
	            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
	            		.add(jSpinner3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
	            		.add(jLabel8)
	            		.add(jSpinner5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
	            		.add(jLabel10))
	            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
	            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
	            		.add(jSpinner4, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
	            		.add(jLabel9)
	            		.add(jSpinner6, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
	            		.add(jLabel11))
	            .add(18, 18, 18)
	            .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 131, Short.MAX_VALUE)
	            .addContainerGap())
	        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Recomputes the distance only when both coordinate texts fully match, writes it as text into
     * the distance field and moves focus there.
     */
    private void jFormattedTextField4PropertyChange(PropertyChangeEvent evt) {
    		if (jFormattedTextField4.getText().matches(COORD_REGEX) && jFormattedTextField5.getText().matches(COORD_REGEX)) {
    			double distance = getDistance(jFormattedTextField4.getText(), jFormattedTextField5.getText());
    			jFormattedTextField3.setText(distance+"");
    			jFormattedTextField3.requestFocus();
    		}
    }
    /**
     * Same check as the launch gate handler, run for landing zone changes.
     */
    private void jFormattedTextField5PropertyChange(PropertyChangeEvent evt) {
		if (jFormattedTextField4.getText().matches(COORD_REGEX) && jFormattedTextField5.getText().matches(COORD_REGEX)) {
			double distance = getDistance(jFormattedTextField4.getText(), jFormattedTextField5.getText());
			jFormattedTextField3.setText(distance+"");
			jFormattedTextField3.requestFocus();
		}
    }
    
    final static int LOCATION_LENGTH = 12; //U01:01:01:01
    /**
     * One letter, then four colon-separated pairs of digits, the shape the mask in initComponents
     * produces.
     */
    final static String COORD_REGEX = "[A-Z][0-9][0-9]:[0-9][0-9]:[0-9][0-9]:[0-9][0-9]";
    /**
     * Returns 0.0 unless both texts match COORD_REGEX after upper-casing. Otherwise the first
     * digit pair decides first, then the second and third pairs, then the first digit of the
     * fourth pair, each used only when everything before it is equal.
     */
    public double getDistance(String locationA, String locationB) {
    	double distance = 0.0;
    	locationA = locationA.toUpperCase();
    	locationB = locationB.toUpperCase();
		double a1 = 0;
		double b1 = 0;
		double a2 = 0;
		double b2 = 0;
		double a3 = 0;
		double b3 = 0;
		double a4 = 0;
		double b4 = 0;
		double a5 = 0;
		double b5 = 0;
		double a6 = 0;
		double b6 = 0;
		
    	if (locationA.matches(COORD_REGEX) && locationB.matches(COORD_REGEX)) {
    		// Digits sit at fixed positions 1-2, 4-5, 7-8 and 10-11, around the colons at 3, 6 and
    		// 9.
    		a1 = Double.parseDouble(locationA.charAt(1)+"");
    		b1 = Double.parseDouble(locationB.charAt(1)+"");
    		a2 = Double.parseDouble(locationA.charAt(2)+"");
    		b2 = Double.parseDouble(locationB.charAt(2)+"");
    		
    		a3 = Double.parseDouble(locationA.charAt(4)+"");
    		b3 = Double.parseDouble(locationB.charAt(4)+"");
    		a4 = Double.parseDouble(locationA.charAt(5)+"");
    		b4 = Double.parseDouble(locationB.charAt(5)+"");
    		
    		a5 = Double.parseDouble(locationA.charAt(7)+"");
    		b5 = Double.parseDouble(locationB.charAt(7)+"");
    		a6 = Double.parseDouble(locationA.charAt(8)+"");    		
    		b6 = Double.parseDouble(locationB.charAt(8)+"");
    		
    		double a7 = Double.parseDouble(locationA.charAt(10)+"");
    		double b7 = Double.parseDouble(locationB.charAt(10)+"");
    		
    		// x joins the second digits of pairs two and three, y their first digits; U01:00:43:00
    		// gives x = 3 and y = 4.
    		double x1 = 10*a4+a6;
    		double y1 = 10*a3+a5;
    		double x2 = 10*b4+b6;
    		double y2 = 10*b3+b5;
    		
    		// q is zero only when the first pairs are equal, since a difference of single digits
    		// cannot reach 19.
    		double q = Math.abs(19*(a1-b1)+a2-b2);
    		// Example: U01:00:00:00 to U01:00:43:00 gives x and y differences of 3 and 4, so r =
    		// ceil(5) = 5.
    		double r = Math.ceil(Math.sqrt(Math.pow(x2-x1,2)+Math.pow(y2-y1, 2)));
    		double s = Math.abs(a7-b7);
    		
    		// When the first digits differ, the steps to the end of one group and from the start
    		// of the other are counted: U05 to U12 gives 2000 + (9 - 5) x 200 + 2 x 200 = 3200.
    		if (q != 0) {
    			// Same first digit: 200 per step of the second digit, so U01 to U03 gives q = 2
    			// and a distance of 400.
    			if (b1 == a1) distance = 200*q;
    			//if X_q_t>X_q
    			if (b1 > a1) distance = 2000 + (9-a2)*200 + (b2*200);
    			//if X_q_t<X_q
    			if (b1 < a1) distance = 2000 + a2*200 + (9-b2)*200;
    		}
    		else if (r !=0) {
    			distance = r;
    		}
    		else if (s != 0) {
    			// Only the first digit of the last pair counts here: 0 against 3 gives 0.6.
    			distance = s/5;
    		}
    		else {
    			// Positions equal up to that digit still give 0.1, so the distance field receives
    			// a positive value.
    			distance = 0.1;
    		}
    	}
    	return distance;
    }
}
