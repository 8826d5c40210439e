/*
 * Swing text area for entering attacker and defender unit tables, with undo and redo, a
 * right-click menu, keyboard shortcuts and word autocompletion. The constructor builds the popup:
 * Paste, Copy and Cut always, plus a "Calculate" submenu and twenty per-unit drop submenus when a
 * parent panel is given. actionPerformed identifies the clicked item by identity and forwards it
 * to a parent call; keyPressed reuses it by firing synthetic events for those items. Every
 * document edit goes to the UndoManager, and single-character inserts go to insertUpdate.
 * insertUpdate schedules a CompletionTask that inserts the rest of a matching word, selected, and
 * CommitAction on Enter accepts it; the mode field links these three steps. selfCleanUp detaches
 * the listeners and empties the menus.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.MemoryImageSource;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.undo.UndoManager;

/**
 * The component is its own listener for document edits, keys, menu items and the mouse; the
 * constructor registers it for each of them and selfCleanUp removes those registrations.
 */
class JTextAreaUndoable extends JTextArea

						   implements UndoableEditListener,
						   			  KeyListener,
						   			  ActionListener,
						   			  MouseListener,
									  DocumentListener
{
	
	//stores static constants
	MyConstants myConstants= Test.myConstants;
    
    /**
     * Receives every edit the document reports. Ctrl+Z and Ctrl+Y in keyPressed step through it,
     * and selfCleanUp discards its history.
     */
    UndoManager undoManager;
    
    /**
     * Right-click menu. maybeShowPopup shows it at the mouse, and Ctrl+Alt in keyPressed shows it
     * at the right edge of the area.
     */
    JPopupMenu jPopupMenu;
    JMenu jSubPopupMenu;
    /**
     * One submenu per unit index 0 to 19, in the same order as myConstants.unitNames. Item 0 is
     * the shields drop, item 1 drops all units, and any later items are JMenuItemInfo presets.
     * Stays null without a parent.
     */
    JMenu[] jSubPopupMenuDrop;
    JMenuItem jMenuItemPaste;
    JMenuItem jMenuItemCopy;
    JMenuItem jMenuItemCut;
    JMenuItem jMenuItemOptimize;
    /**
     * One item per calcOptions entry. Indexes 0 to 2 are wired to F1 to F3 and to the parent's
     * calculate, wave and zero-fleet handlers. Stays null without a parent.
     */
    JMenuItem[] jMenuItemCalcs;
    
    MyCalcPanelUi parent; //references parent class (MyCalcPanelUi)
    MyCalculator myCalculator = null;
    
    
    /***************************************************************************
	 * automplete stuff
	 */
	private enum Mode { INSERT, COMPLETION }
	/**
	 * INSERT while typing normally; COMPLETION once CompletionTask has inserted a selected
	 * suggestion. CommitAction reads it to decide what Enter does.
	 */
	private Mode mode = Mode.INSERT;
	
	/**
	 * Candidate words for completion. They are filled once in the constructor and sorted there,
	 * because insertUpdate depends on binarySearch over natural string order.
	 */
	private final List<String> words;
	
	/**
	 * Key that links the Enter keystroke in the InputMap to the CommitAction instance in the
	 * ActionMap.
	 */
	private static final String COMMIT_ACTION = "commit";
	
	///////////////////////////////////////////////////////////////////////////
	//public functions
	//public void selectAttackingText() => hightlight unit+quantity of attacking units for easy fill out
	//public void replaceDefendingText(String text) => replace defender's attack helper text with "text"
	//public String getDefenderText() => gets the text associated with the defending label
	//public String getAttackerText() => gets the text associated with the attacking label
	//public void addToAttackerText(String units) => adds given units to attacking label
	//public void addToDefenderText(String units) => adds given units to defending label
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * selectAttackingText => hightlight unit+quantity of attacking units for easy fill out
	 */
	public void selectAttackingText(){
		// The helper text is matched case-sensitively and selected as a whole, so the next
		// keystroke overwrites it.
		int start = getText().indexOf(myConstants.attackHelperText);
		if(start > -1){
			select(start, start + myConstants.attackHelperText.length());
		}else{
			// With no helper text, the caret goes one character before the defensive marker, on
			// the line above it, or to the start when the marker is missing.
			setCaretPosition(Math.max(0, getText().toLowerCase().indexOf(myConstants.defensiveString) - 1));
		}
	}
	
	/**
	 * replaceDefendingText => replace defender's attack helper text with "text"
	 * @param text - intended text
	 */
	public void replaceDefendingText(String text){
		// Only the first occurrence is replaced. If the helper text is absent, nothing changes and
		// the caret stays where it was.
		int start = getText().indexOf(myConstants.defendHelperText);
		if(start > -1){
			select(start, start + myConstants.defendHelperText.length());
			replaceRange(text, getSelectionStart(), getSelectionEnd());
			// Returns the caret to the top after the replacement rather than leaving it inside the
			// new text.
			setCaretPosition(0);
		}
	}
	
	/**
	 * getDefenderText => gets the text associated with the defending label
	 * @return - the lowercased text after the last unit table header
	 */
	public String getDefenderText(){
		// Runs of two or more spaces or tabs collapse to one space, so padded columns still match
		// the header; for example "unit   start" becomes "unit start". A single tab is left as it
		// is and would not match.
		String text = getText().toLowerCase().replaceAll("[ \t][ \t]+"," ");
		String str = "unit start quant. end quant. power armour shield";
		
		// lastIndexOf picks the last header, which belongs to the defending table. If the header
		// is absent, there is no defending table and the text is empty.
		return text.lastIndexOf(str) < 0 ? "" : text.substring(text.lastIndexOf(str) + str.length());
	}
	
	/**
	 * getAttackerText => gets the text associated with the attacking label
	 * @return - the lowercased text between the first unit table header and "defensive force"
	 */
	public String getAttackerText(){
		String text = getText().toLowerCase().replaceAll("[ \t][ \t]+"," ");
		String str = "unit start quant. end quant. power armour shield";
		
		// Returns the text from the end of the first header up to the first "defensive force".
		// Both markers must be present with the header first; otherwise substring can throw
		// StringIndexOutOfBoundsException.
		return text.substring(text.indexOf(str) + str.length(),text.indexOf("defensive force"));
	}
	
	/**
	 * addToAttackerText => adds given units to attacking label
	 * @param units - the units to add (must be of the same format of normal input)
	 */
	public void addToAttackerText(String units){
		// The new units go just before the last "defensive force", at the end of the attacker
		// section. If the marker is missing the offset is -1, and JTextArea.insert throws
		// IllegalArgumentException.
		int offset = getText().toLowerCase().lastIndexOf("defensive force");
		insert(units, offset);
	}
	
	/**
	 * addToDefenderText => adds given units to defending label
	 * @param units - the units to add (must be of the same format of normal input)
	 */
	public void addToDefenderText(String units){
		// The leading newline starts the units on a line of their own at the end of the text,
		// where the defender section sits.
		append("\n"+units);
	}
	////////////////////////////////////////////////////////////////////////////
	
	////////////////////////////////////////////////////////////////////////////
    // End fields
    public JTextAreaUndoable(MyCalcPanelUi parent, Vector<String> customAutoCompleteText)
    {
    	
    	//initializes variables
        this.parent = parent;
        // The popup and the clipboard items are created whether or not there is a parent, because
        // keyReleased, maybeShowPopup and selfCleanUp use them unconditionally.
        jPopupMenu = new JPopupMenu();
        jSubPopupMenu = new JMenu("Calculate");
        jMenuItemPaste = new JMenuItem("Paste");
        jMenuItemCopy = new JMenuItem("Copy");
        jMenuItemCut = new JMenuItem("Cut");
        jMenuItemOptimize = new JMenuItem("Optimize Attack Fleet");
        jMenuItemPaste.addActionListener(this);
        jMenuItemCopy.addActionListener(this);
        jMenuItemCut.addActionListener(this);
        
        //starts undo manager
        undoManager = new UndoManager();
        
        //adds listeners to this text area
        this.getDocument().addUndoableEditListener(this);
        // The document listener drives autocompletion through insertUpdate; the other two
        // DocumentListener callbacks do nothing.
        this.getDocument().addDocumentListener(this);
        this.add(jSubPopupMenu);
        this.jPopupMenu.add(jMenuItemPaste);
        this.jPopupMenu.add(jMenuItemCopy);
        this.jPopupMenu.add(jMenuItemCut);
        
        if(this.parent != null){
        	
        	// Menus are built only with a parent; selfCleanUp and the function-key handling
        	// skip them without one.
        	this.jMenuItemCalcs = new JMenuItem[myConstants.calcOptions.length];
        	
        	//adds optimizer for fleet if it is supported
        	if(MyFleetOptimizer.isOptimizerSupported()){
        		// The optimizer item is added only when supported, and selfCleanUp checks the same
        		// condition before removing its listener.
        		this.jPopupMenu.add(this.jMenuItemOptimize);
        		this.jMenuItemOptimize.addActionListener(this);
        	}
        	
        	//adds options for the different calculations
        	for(int ii=0;ii<myConstants.calcOptions.length;ii++){
        		// calcOptions needs at least three entries, since items 0 to 2 receive
        		// accelerators and actionPerformed compares against them.
        		jMenuItemCalcs[ii] = new JMenuItem(myConstants.calcOptions[ii]);
        		jMenuItemCalcs[ii].addActionListener(this);
        		jSubPopupMenu.add(jMenuItemCalcs[ii]);
        	}
        	
        	//sets shortcuts to these options
        	jMenuItemCalcs[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0));
        	// These accelerators label the items with F1 to F3. keyPressed also maps those keys to
        	// the same items by calling actionPerformed directly.
        	jMenuItemCalcs[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2,0));
        	jMenuItemCalcs[2].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3,0));
        	
        	//adds initial drop menus
            jSubPopupMenuDrop=new JMenu[20];
            // When the parent has no attacker, strPower stays empty and every label falls back to
            // 0.
            MyAstroFleet attacker = parent.getAttackerAlias();
            String strPower = "";
            // Iterates over exactly 20 unit indexes, so unitNames must have at least 20 entries.
            for (int drop=0;drop < jSubPopupMenuDrop.length;drop++) {
            	jSubPopupMenuDrop[drop] = new JMenu(myConstants.unitNames[drop]+" Drop");
            	// Each pass overwrites strPower, so only the last q counts, giving power ×
            	// (length−1)/10. With 11 percentages the multiplier is 1.0. strPower is not reset
            	// between units.
            	for(int q=0;q<myConstants.unitPowerPercentages.length-1;q++){
            		if(attacker != null){
            			// ROUND_DOWN at scale 2 truncates rather than rounds; for example 12.3456
            			// becomes "12.34".
            			strPower = new BigDecimal(attacker.getMyAstroUnit(myConstants.unitNames[drop]).getPower() * ((q+1)/10.0)).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
            		}
	        	}
            	// The reference comparison holds only while strPower is still the "" literal
            	// assigned above, which is the case when attacker is null.
            	if(strPower == ""){
            		strPower = "0.0";
            	}
            	// The label shows 0.7 × power in a width of 9 with three decimals; "12.34" becomes
            	// "    8.638". Locale.US forces a dot as the decimal separator.
            	jSubPopupMenuDrop[drop].add(new JMenuItem(String.format(Locale.US,
                	"Drop units with shields %9.3f or lower",new Double(strPower).doubleValue() * 0.7)));
	                // Items 0 and 1 are plain JMenuItems. actionPerformed recognises them by
	                // position (0 gives customDrop 6, 1 gives customDrop 10), so they must stay
	                // first.
	                jSubPopupMenuDrop[drop].getItem(0).addActionListener(this);
	                jSubPopupMenuDrop[drop].add(new JMenuItem
	                    ("Drop all units"));
	                jSubPopupMenuDrop[drop].getItem(1).addActionListener(this);
	
	                // Units 0 to 3 get preset JMenuItemInfo entries. Their extra info string goes
	                // unchanged to parent.specialDrop when clicked.
	                if (drop==0) {
	                    JMenuItemInfo jMenuItemInfo[] = {
	                        new JMenuItemInfo("Small Drop (bo hb ib cv de fr)", "custom.drop:ALIAS:ft:bo hb ib cv de fr"),
	                        new JMenuItemInfo("Full Drop (ft bo hb ib cv rc de fr ss os)", "custom.drop:ALIAS:ft:ft bo hb ib cv rc de fr ss os")
	                    };
	                    for (int i = 0; i < jMenuItemInfo.length; i++) {
	                        jSubPopupMenuDrop[drop].add(jMenuItemInfo[i]);
	                        jMenuItemInfo[i].addActionListener(this);
	                    }
	                }
	                else if (drop==1) {
	                    JMenuItemInfo jMenuItemInfo[] = {
	                        new JMenuItemInfo("Small Drop (bo hb ib cv de fr if ss os)", "custom.drop:ALIAS:bo:bo hb ib cv de fr if ss os"),
	                        new JMenuItemInfo("Full Drop (ft bo hb ib cv rc de fr if ss os)", "custom.drop:ALIAS:bo:ft bo hb ib cv rc de fr if ss os"),
	                        new JMenuItemInfo("Drop Cruisers/Carriers (cr ca)", "custom.drop:ALIAS:bo:cr ca")
	                    };
	                    for (int i = 0; i < jMenuItemInfo.length; i++) {
	                        jSubPopupMenuDrop[drop].add(jMenuItemInfo[i]);
	                        jMenuItemInfo[i].addActionListener(this);
	                    }
	                }
	                else if (drop==2) {
	                    JMenuItemInfo jMenuItemInfo[] = {
	                        new JMenuItemInfo("Drop Cruisers/Carriers", "custom.drop:ALIAS:hb:cr ca"),
	                        new JMenuItemInfo("Drop Heavy Cruisers", "custom.drop:ALIAS:hb:hc"),
	                        new JMenuItemInfo("Drop Cruisers/Heavy Cruisers", "custom.drop:ALIAS:hb:cr hc ca")
	                    };
	                    for (int i = 0; i < jMenuItemInfo.length; i++) {
	                        jSubPopupMenuDrop[drop].add(jMenuItemInfo[i]);
	                        jMenuItemInfo[i].addActionListener(this);
	                    }
	                }
	                else if (drop==3) {
	                    JMenuItemInfo jMenuItemInfo[] = {
	                        new JMenuItemInfo("Drop Cruisers/Carriers", "custom.drop:ALIAS:ib:cr ca"),
	                        new JMenuItemInfo("Drop Heavy Cruisers", "custom.drop:ALIAS:ib:hc"),
	                        new JMenuItemInfo("Drop Battleships", "custom.drop:ALIAS:ib:bs"),
	                        new JMenuItemInfo("Drop Fleet Carriers", "custom.drop:ALIAS:ib:fc"),
	                        new JMenuItemInfo("Drop Dreadnoughts", "custom.drop:ALIAS:ib:dn"),
	                        new JMenuItemInfo("Drop Titans", "custom.drop:ALIAS:ib:ti"),
	                        new JMenuItemInfo("Drop Leviathans", "custom.drop:ALIAS:ib:le"),
	                        new JMenuItemInfo("Drop Death Stars", "custom.drop:ALIAS:ib:ds")
	                    };
	                    for (int i = 0; i < jMenuItemInfo.length; i++) {
	                        jSubPopupMenuDrop[drop].add(jMenuItemInfo[i]);
	                        jMenuItemInfo[i].addActionListener(this);
	                    }
	                }
	        }
            
            // Each custom action is placed under the drop submenu of its unit, looked up in
            // htUnitIndex. Actions whose unit has no index are skipped.
            Vector v = Test.getCustomRightClickMenuActions();
            int vSize = v.size();
            Integer in;
            for(int ii=0;ii<vSize;ii++)
            {
                // Every vector element must be a RightClickAction, or the cast throws
                // ClassCastException.
                RightClickAction tempRCA = (RightClickAction)v.get(ii);
                
                in = myConstants.htUnitIndex.get(tempRCA.getUnit());
                if(in != null)
                {
                    jSubPopupMenuDrop[in.intValue()].add(new JMenuItemInfo(tempRCA.getDescription(),tempRCA.getCustomDropExpression()));
                    // The listener is attached to the last item, which is the entry just added
                    // above.
                    jSubPopupMenuDrop[in.intValue()].getItem(jSubPopupMenuDrop[in.intValue()].getItemCount() - 1).addActionListener(this);
                }
            }
            	
            
            jSubPopupMenuDrop[MyConstants.FIGHTERS].setIcon(greenBlockIcon());
            jSubPopupMenuDrop[MyConstants.HEAVY_BOMBERS].setIcon(greenBlockIcon());
            jSubPopupMenuDrop[11].setIcon(greenBlockIcon());
            
            // Alt+1 to Alt+8 are bound to item 0 of eight submenus. keyPressed maps the same keys
            // to the same items, so the two lists must be changed together.
            jSubPopupMenuDrop[MyConstants.FIGHTERS].getItem(0).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1,KeyEvent.ALT_MASK));
            jSubPopupMenuDrop[MyConstants.BOMBERS].getItem(0).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2,KeyEvent.ALT_MASK));
            jSubPopupMenuDrop[MyConstants.HEAVY_BOMBERS].getItem(0).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3,KeyEvent.ALT_MASK));
            jSubPopupMenuDrop[11].getItem(0).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4,KeyEvent.ALT_MASK));
            
            jSubPopupMenuDrop[13].getItem(0).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5,KeyEvent.ALT_MASK));
            jSubPopupMenuDrop[14].getItem(0).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_6,KeyEvent.ALT_MASK));
            jSubPopupMenuDrop[16].getItem(0).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_7,KeyEvent.ALT_MASK));
            jSubPopupMenuDrop[MyConstants.LEVIATHAN].getItem(0).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_8,KeyEvent.ALT_MASK));
            
            // Final menu order: clipboard items, the optimizer if supported, Calculate, then the
            // 20 drop submenus in index order.
            jPopupMenu.add(jSubPopupMenu);
            for(int ii=0;ii<this.jSubPopupMenuDrop.length;ii++)
            {
            	jPopupMenu.add(jSubPopupMenuDrop[ii]);
            }
        }
        // The key and mouse listeners are registered with or without a parent; handlers that need
        // the parent check for it themselves.
        this.addKeyListener(this);
        this.addMouseListener(this);
        
        //adds enter key commit (for autocomplete)
        InputMap im = this.getInputMap();
        ActionMap am = this.getActionMap();
        // Enter now runs CommitAction instead of the default newline insertion, so CommitAction
        // inserts the newline itself when no completion is pending.
        im.put(KeyStroke.getKeyStroke("ENTER"), COMMIT_ACTION);
        am.put(COMMIT_ACTION, new CommitAction());
        
        
        //inits words
        this.words = new ArrayList<String>(30);
        // Loops over the abbreviation count and indexes unitNames with it, so unitNames must be at
        // least as long.
        for(int ii=0;ii<myConstants.unitAbbreviations.length;ii++){
			this.words.add(myConstants.unitAbbreviations[ii]);
			this.words.add(myConstants.unitNames[ii]);
		}
		this.words.add("custom.drop:");
		this.words.add("share.drop:");
		this.words.add("multi.drop:");
		this.words.add("attack force");
		this.words.add("defensive force");
		this.words.add("unit start quant. end quant. power armour shield");
		
		if(customAutoCompleteText != null){
			for(int ii=0;ii<customAutoCompleteText.size();ii++){
				// Custom words are lowercased because insertUpdate lowercases the typed prefix
				// before searching.
				this.words.add(customAutoCompleteText.get(ii).toLowerCase());
			}
		}
		
		// Sorting happens after every add. binarySearch in insertUpdate gives meaningless results
		// on an unsorted list.
		Collections.sort(this.words);
		
		//do monospaced
		this.setFont(new Font("Courier New",Font.PLAIN, 12));
		this.setForeground(Color.black);
        
    }

    /**
     * rebuilds the drop menus with the current attacker power values
     */
    public void updateDrops(){
    	// Relabels item 0 of each drop menu already in jPopupMenu, so the layout that
    	// actionPerformed expects stays as the constructor made it.
    	if(this.parent != null){
	    	// Repeats the constructor's label calculation, but strPower starts as "0.0", so a null
	    	// attacker yields 0 without the empty-string check.
	    	MyAstroFleet attacker = parent.getAttackerAlias();
	    	String strPower = "0.0";
	    	for (int drop=0;drop < jSubPopupMenuDrop.length;drop++) {
	        	for(int q=0;q<myConstants.unitPowerPercentages.length-1;q++){
	        		if(attacker != null){
	        			strPower = new BigDecimal(attacker.getMyAstroUnit(myConstants.unitNames[drop]).getPower() * ((q+1)/10.0)).setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
	        		}
	        	}
	        	// Only the text of item 0 changes. Item order and listeners stay as built, which
	        	// keeps actionPerformed's positional matching valid.
	        	jSubPopupMenuDrop[drop].getItem(0).setText(String.format(Locale.US,
	        		"Drop units with shields %9.3f or lower",new Double(strPower).doubleValue() * 0.7));
	        }
    	}
    }
    
    /**
     * cleans up listeners and menus
     */
    public void selfCleanUp()
    {
    	// Removes this component from every item's listeners, empties the menus and detaches the
    	// document listeners. Afterwards the area no longer reacts to keys, the mouse or edits.
    	jMenuItemPaste.removeActionListener(this);
        jMenuItemCopy.removeActionListener(this);
        jMenuItemCut.removeActionListener(this);
        
        if(MyFleetOptimizer.isOptimizerSupported()){
        	jMenuItemOptimize.removeActionListener(this);
        }
        
        //removes listeners from the calc options
        for(int ii=0;jMenuItemCalcs != null && ii<jMenuItemCalcs.length;ii++){
        	jMenuItemCalcs[ii].removeActionListener(this);
        }
        
        for (int drop=0;jSubPopupMenuDrop != null && drop < jSubPopupMenuDrop.length;drop++) {
        	// Listeners are removed while the items still exist; the removeAll below discards them
        	// afterwards.
        	for(int ii=0;ii<jSubPopupMenuDrop[drop].getItemCount();ii++){
        		jSubPopupMenuDrop[drop].getItem(ii).removeActionListener(this);
        	}
        	jSubPopupMenuDrop[drop].removeAll();
        }
        
        for(int ii=0;ii<jSubPopupMenu.getItemCount();ii++){
        	jSubPopupMenu.getItem(ii).removeActionListener(this);
        }
        
        jSubPopupMenu.removeAll();
        jPopupMenu.removeAll();
        
        // Clears the undo history so later Ctrl+Z cannot replay edits made before cleanup.
        this.undoManager.discardAllEdits();
        this.removeKeyListener(this);
    	this.removeMouseListener(this);
		this.getDocument().removeUndoableEditListener(this);
        this.getDocument().removeDocumentListener(this);
    }
    
    /**
     * Every edit is recorded, including those from paste, autocompletion and the helper methods,
     * so Ctrl+Z can undo an inserted completion.
     */
    public void undoableEditHappened(UndoableEditEvent e) {
        //Remember the edit
        undoManager.addEdit(e.getEdit());
    }
    
    ///////////////////////////////////////////////////
    // Override JTextArea's methods:
    ///////////////////////////////////////////////////
    
    /**
     * override JTextAreas paste so that it automatically formats the clipboard contents
     */
    public void paste(){
    	// Without a parent, the standard JTextArea paste is used with no reformatting.
    	if(this.parent == null){
    		super.paste();
    	}else{
	    	String currText = null;
	        try {
	            Clipboard transferred = this.getToolkit().getSystemClipboard();
	            // Non-text clipboard content makes getData throw; the catch below reports it to
	            // the parent instead.
	            currText = Test.normalizeLine((transferred.getData(DataFlavor.stringFlavor)).toString());
	            
				String text[] = currText.split("\n");
				String tokens[] = null;
				String fStr = "";
				
				for(int ii=0;ii<text.length;ii++){
					text[ii] = Test.normalizeLine(text[ii]);
					tokens = text[ii].split(" ");
					// Lines that split into exactly six space-separated tokens are treated as unit
					// rows and padded into columns 18 and 15 wide. For example, "fighters 10 10 2
					// 1 0" gets "fighters" padded to 18 and each number to 15. Rows always end
					// with "\n", while a final non-row line gets none.
					if(tokens.length == 6){
						fStr = fStr + String.format(Locale.US, "%-18s %-15s %-15s %-15s %-15s %-15s\n",tokens[0],tokens[1],tokens[2],tokens[3],tokens[4],tokens[5]);
					}else{
						if(ii!=text.length-1){
							fStr = fStr + text[ii]+"\n";
						}else{
							fStr = fStr + text[ii];
						}
					}
				}
	            
				//paste it into the text area
	            if(this.getSelectedText() == null){
	            	//if nothing is highlighted
	            	insert(fStr, this.getCaretPosition());
	            }else{
	            	//if some text is highlighted, replace it
	                replaceRange(fStr, getSelectionStart(), getSelectionEnd());
	            }
	        }catch(Exception ex) {
	            //stores error with parent
	        	if(this.parent != null){
	        		// Any failure in reading or inserting ends the paste, and its message goes to
	        		// the parent's error text.
	        		this.parent.addErrorText(ex.getMessage());
	        	}
	        }
    	}
    }
    
    /**
     * Set true when Ctrl+Alt opens the popup, and false when an unhandled key without Alt hides
     * the menus.
     */
    boolean isAltDown=false;
    ///////////////////////////////////////////////////
    // Implement the KeyListener methods.
    ///////////////////////////////////////////////////
    public void keyPressed(KeyEvent k) {
    	if (k.isControlDown() && k.getKeyCode()==KeyEvent.VK_Z) {
            // The canUndo and canRedo checks avoid the exceptions UndoManager throws when there is
            // nothing to undo or redo.
            if (undoManager.canUndo()) {
                undoManager.undo();
            }
        } else if (k.isControlDown() && k.getKeyCode()==KeyEvent.VK_Y) {
            if (undoManager.canRedo()) {
                undoManager.redo();
            }
        } else if ((k.isControlDown() && k.getKeyCode()==KeyEvent.VK_ENTER)||k.getKeyCode()==KeyEvent.VK_F4) {
            int start = getText().indexOf(myConstants.attackHelperText);
            if(start > -1)
            {
                select(start, start + myConstants.attackHelperText.length());
            }
            else{
                setCaretPosition(Math.max(0, getText().toLowerCase().indexOf(myConstants.defensiveString) - 1));
            }
        } else if ((k.isControlDown() && k.getKeyCode()==KeyEvent.VK_QUOTE)||k.getKeyCode()==KeyEvent.VK_F5) {
            int start = getText().indexOf(myConstants.defendHelperText);
            if(start > -1)
            {
                select(start, start + myConstants.defendHelperText.length());
            }
            else{
                setCaretPosition(getText().length());
            }
        }
        
        // The drop and function keys below act on the parent's menus and settings.
        if (this.parent == null) {
        	return;
        }
        // This block runs after the one above, which does not return. For example, Ctrl+Alt+Z
        // first undoes and then opens the popup, because Z matches none of the Alt keys below.
        if (k.isAltDown()) {
            if (k.getKeyCode()==KeyEvent.VK_1) {
                // A synthetic event whose source is the menu item itself. actionPerformed matches
                // sources by identity, so this acts exactly like clicking that item.
                actionPerformed(new ActionEvent(jSubPopupMenuDrop[MyConstants.FIGHTERS].getItem(0),0,""));
            }
            else if (k.getKeyCode()==KeyEvent.VK_2) {
                actionPerformed(new ActionEvent(jSubPopupMenuDrop[MyConstants.BOMBERS].getItem(0),0,""));
            }
            else if (k.getKeyCode()==KeyEvent.VK_3) {
                actionPerformed(new ActionEvent(jSubPopupMenuDrop[MyConstants.HEAVY_BOMBERS].getItem(0),0,""));
            }
            else if (k.getKeyCode()==KeyEvent.VK_4) {
                actionPerformed(new ActionEvent(jSubPopupMenuDrop[11].getItem(0),0,""));
            }
            else if (k.getKeyCode()==KeyEvent.VK_5) {
                actionPerformed(new ActionEvent(jSubPopupMenuDrop[13].getItem(0),0,""));
            }
            else if (k.getKeyCode()==KeyEvent.VK_6) {
                actionPerformed(new ActionEvent(jSubPopupMenuDrop[14].getItem(0),0,""));
            }
            else if (k.getKeyCode()==KeyEvent.VK_7) {
                actionPerformed(new ActionEvent(jSubPopupMenuDrop[16].getItem(0),0,""));
            }
            else if (k.getKeyCode()==KeyEvent.VK_8) {
                actionPerformed(new ActionEvent(jSubPopupMenuDrop[MyConstants.LEVIATHAN].getItem(0),0,""));
            }
            else if (k.getKeyCode()==KeyEvent.VK_F10){
            	parent.decreaseTactical();
            }
            else if (k.getKeyCode()==KeyEvent.VK_F11){
            	parent.decreaseDefenseCommander();
            }
            else if (k.getKeyCode()==KeyEvent.VK_F12){
            	parent.decreaseCommandCenters();
            }
            else if (k.isControlDown()){
                isAltDown=true;
                // Opens the menu at the top-right corner of the area with the Calculate submenu
                // already expanded.
                jPopupMenu.show(this,this.getWidth(),0);
                jSubPopupMenu.setPopupMenuVisible(true);
            }
        }
        else{
        	// Without Alt: F1 to F3 run the calc items, F6 to F9 toggle parent settings, and F10
        	// to F12 increase what Alt+F10 to Alt+F12 decrease.
        	if(k.getKeyCode()==KeyEvent.VK_F1){
        		actionPerformed(new ActionEvent(jMenuItemCalcs[0],0,""));
        	}else if(k.getKeyCode()==KeyEvent.VK_F2){
        		actionPerformed(new ActionEvent(jMenuItemCalcs[1],0,""));
        	}else if(k.getKeyCode()==KeyEvent.VK_F3){
        		actionPerformed(new ActionEvent(jMenuItemCalcs[2],0,""));
        	}else if(k.getKeyCode()==KeyEvent.VK_F6){
        		this.parent.toggleLowLevelAttack();
        	}else if(k.getKeyCode()==KeyEvent.VK_F7){
        		this.parent.toggleAutoRepairAttacker();
        	}else if(k.getKeyCode()==KeyEvent.VK_F8){
        		this.parent.toggleAutoRepairDefender();
        	}else if(k.getKeyCode()==KeyEvent.VK_F9){
        		this.parent.toggleApplyDefensesToAttacker();
        	}else if(k.getKeyCode()==KeyEvent.VK_F10){
        		this.parent.increaseTactical();
        	}else if(k.getKeyCode()==KeyEvent.VK_F11){
        		this.parent.increaseDefenseCommander();
        	}else if(k.getKeyCode()==KeyEvent.VK_F12){
        		this.parent.increaseCommandCenters();
        	}else{
        		// Any other key, including Ctrl+Z, F4 and F5, hides both menus.
        		isAltDown=false;
				jSubPopupMenu.setPopupMenuVisible(false);
				jPopupMenu.setVisible(false);
        	}
        }
    }
    
    public void keyReleased(KeyEvent k) {
		// Every key release hides both menus, so a popup opened from keyPressed closes when its
		// keys are let go.
		jSubPopupMenu.setPopupMenuVisible(false);
		jPopupMenu.setVisible(false);
    }
    
    public void keyTyped(KeyEvent k) {
    }
    
    ///////////////////////////////////////////////////
    // Implement the ActionListener methods.
    ///////////////////////////////////////////////////
    public void actionPerformed(ActionEvent e) { 
    	// The menu's Paste repeats paste()'s formatting, except that every line here gets a
    	// trailing "\n". Without a parent it falls back to paste(), which calls the standard
    	// JTextArea paste.
    	if(e.getSource() == this.jMenuItemPaste) {
			String currText = null;
	        try {
	        	if(this.parent != null){
	        		
	        		Clipboard transferred = this.getToolkit().getSystemClipboard();
		            currText = Test.normalizeLine((transferred.getData(DataFlavor.stringFlavor)).toString());
		            
		            String text[] = currText.split("\n");
					String tokens[] = null;
					String fStr = "";
					
					for(int ii=0;ii<text.length;ii++){
						text[ii] = Test.normalizeLine(text[ii]);
						tokens = text[ii].split(" ");
						if(tokens.length == 6){
							fStr = fStr + String.format(Locale.US, "%-18s %-15s %-15s %-15s %-15s %-15s\n",tokens[0],tokens[1],tokens[2],tokens[3],tokens[4],tokens[5]);
						}else{
							fStr = fStr + text[ii]+"\n";
						}
					}
		            
					//paste it into the text area
		            if(this.getSelectedText() == null){
		            	//if nothing is highlighted
		            	insert(fStr, this.getCaretPosition());
		            }else{
		            	//if some text is highlighted, replace it
		                replaceRange(fStr, getSelectionStart(), getSelectionEnd());
		            }
	        	}else{
					paste();
	        	}
	        }catch(Exception ex) {
	            //stores error with parent
	        	if(this.parent != null){
	        		this.parent.addErrorText(ex.getMessage());
	        	}
	        }
		}else if(e.getSource() == this.jMenuItemCopy) {
			 copy();
		}else if(e.getSource() == this.jMenuItemCut) {
			cut();
	    }else if(this.parent != null){
	    	if(e.getSource() == this.jMenuItemOptimize){
	    		try{
	    			//zeros out the attacking fleet
					MyAstroFleet attackFleet = this.parent.getAttackerAlias();
					MyAstroFleet defFleet = this.parent.getDefenderFleet();
					
					for(int ii=0;ii<myConstants.unitNames.length;ii++){
						// Sets the count of every unit index in the attacking fleet to zero before
						// the optimizer opens.
						attackFleet.setNumUnits(new Integer(ii),(double)0);
					}
					
					//fills missing defender units
					defFleet.fillNullUnits();
					
					//gets parent if it is a JFrame otherwise generates one
					Component tmpComp = this.parent;
					// Walks up at most 10 ancestors looking for a JFrame. If none is found, a new
					// JFrame is used so the optimizer always receives a frame.
					for(int ii=0;ii<10 && tmpComp != null;ii++){
						tmpComp = tmpComp.getParent();
						if(tmpComp instanceof JFrame){
							break;
						}
					}
					
					if(!(tmpComp instanceof JFrame)){
						tmpComp = new JFrame();
					}
					
					//show optimizer
					(new MyFleetOptimizer((JFrame)tmpComp, false, -1,attackFleet,defFleet,this.parent)).setVisible(true);
	    		}catch(Exception ex){
	    			// Optimizer failures are only printed and are not added to the parent's error
	    			// text.
	    			ex.printStackTrace();
	    		}
			}
	    	
	    	// Scans every item of every drop submenu by identity. JMenuItemInfo items send their
	    	// extra info to specialDrop, while plain items 0 and 1 send 6 or 10 to customDrop. The
	    	// return skips the calc checks below.
	    	for (int drop=0;drop < jSubPopupMenuDrop.length;drop++) {
				for(int ii=0;ii<jSubPopupMenuDrop[drop].getItemCount();ii++){
					if(e.getSource() instanceof JMenuItemInfo &&
						e.getSource() == jSubPopupMenuDrop[drop].getItem(ii)){
						
	                    JMenuItemInfo jMenuItemInfo = (JMenuItemInfo)jSubPopupMenuDrop[drop].getItem(ii);
	                    this.parent.specialDrop(myConstants.unitNames[drop], jMenuItemInfo.getExtraInfo());
	                    return;
					}else if (e.getSource()==jSubPopupMenuDrop[drop].getItem(ii)) {
	                    if (ii == 0) {
	                        this.parent.customDrop(myConstants.unitNames[drop], 6);
	                    } else if (ii == 1) {
	                        this.parent.customDrop(myConstants.unitNames[drop], 10);
	                    }
	                    return;
	                }
				}
			}
	    	
	    	//do actions on the calc options
			if(e.getSource() == jMenuItemCalcs[0]){
				// The parent's button handlers are called with a null event, the same as the F1 to
				// F3 paths.
				this.parent.buttonCalculateActionPerformed(null);
			}else if(e.getSource() == jMenuItemCalcs[1]){
				this.parent.buttonWaveActionPerformed(null);
			}else if(e.getSource() == jMenuItemCalcs[2]){
				this.parent.buttonZeroFleetActionPerformed(null);
			}
	    }
    }
    ///////////////////////////////////////////////////
    // Done implementing ActionListener methods.
    ///////////////////////////////////////////////////
    
    ///////////////////////////////////////////////////
    // Implement the MouseListener methods.
    ///////////////////////////////////////////////////
    public void mouseEntered(MouseEvent m) {
    }
    
    public void mouseExited(MouseEvent m) {
    }
    
    /**
     * A right-button press moves the caret to the click unless text is selected, so Paste lands at
     * the click while a selection is kept for Copy and Cut. Press and release are both handled
     * because the popup trigger arrives on either, depending on the platform.
     */
    public void mousePressed(MouseEvent m) {
    	//move text caret to mouse location
    	if(m.getButton() == MouseEvent.BUTTON3){
	    	try{
	    		if(this.getSelectedText() == null){
		    		// viewToModel converts the click point to a document offset.
		    		this.setCaretPosition(this.viewToModel(m.getPoint()));
		    	}
	    	}catch(Exception e){
	    		if(this.parent != null){
	        		this.parent.addErrorText(e.getMessage());
	        	}
	    	}
	    	
			maybeShowPopup(m);
    	}
    }
    
    public void mouseReleased(MouseEvent m) {
    	//move text caret to mouse location
    	if(m.getButton() == MouseEvent.BUTTON3){
	    	try{
	    		if(this.getSelectedText() == null){
		    		this.setCaretPosition(this.viewToModel(m.getPoint()));
		    	}
	    	}catch(Exception e){
	    		if(this.parent != null){
	        		this.parent.addErrorText(e.getMessage());
	        	}
	    	}
			maybeShowPopup(m);
    	}
    }
    
    public void mouseClicked(MouseEvent m) {
    }
    
    /**
     * Hides any open menu first, then shows the popup 5 pixels up and to the left of the pointer.
     */
    public void  maybeShowPopup(MouseEvent m) {
        if (m.isPopupTrigger()) {
        	jSubPopupMenu.setPopupMenuVisible(false);
        	jPopupMenu.setVisible(false);
            jPopupMenu.show(m.getComponent(), m.getX()-5,m.getY()-5);
        }
    }
    
    /**
     * Builds a 16×16 solid icon of darker green. ORing 0xFF000000 sets the alpha byte so each of
     * the 256 pixels is fully opaque.
     */
    ImageIcon greenBlockIcon() {
        int r = Color.green.darker().getRGB();
        int w = 16;
        int h = 16;
        int pix[] = new int[w * h];
        for ( int i = 0; i < w*h; i++ )
        {
            pix[i] = 0xFF000000|r;
        }
        // The pixel array is read row by row, w entries per row, starting at index 0.
        Image img = createImage(
        	new MemoryImageSource(
	        w,		  // Width of image

	        h,		  // Height of image
	
	        pix,		  // Pixel array
	
	        0,		  // Offset of the first element in the array
	
	        w	      // Number of array elements for each row

        ));
        return new ImageIcon(img);
    }
    ///////////////////////////////////////////////////
    ///////////////////////////////////////////////////
    // Done implementing MouseListener methods.
    ///////////////////////////////////////////////////
    
    
    
    
    //----------------------------------------------------------------------
	// Implement DocumentListener.
	//----------------------------------------------------------------------
	/** Handle the attribute change event delivered from the document. */
	public void changedUpdate(DocumentEvent event) {}

	/** Handle the remove content event delivered from the document. */
	public void removeUpdate(DocumentEvent event) {}

	/** Handle the insert content event delivered from the document. */
	public void insertUpdate(DocumentEvent event) {
		// Only single-character inserts are considered, so pastes and completions longer than one
		// character return here.
		if (event.getLength() != 1) {
			return;
		}
		// A typed character ends any completion on offer; CompletionTask sets it again later.
		mode = Mode.INSERT;
		int pos = event.getOffset();
		String content = null;
		try {
			// Reads the text from the start up to and including the inserted character.
			content = getText(0, pos + 1);
		} catch (BadLocationException e) {
			//stores error with parent
			if(this.parent != null){
        		this.parent.addErrorText(e.getMessage());
        	}
		}
		
		// Find where the word starts
		int w;
		// Scans back from the inserted character while characters are letters. w ends at the first
		// non-letter or at -1. For "def" at the start, pos=2 and w=-1.
		for (w = pos; w >= 0; w--) {
			if (! Character.isLetter(content.charAt(w))) {
				break;
			}
		}
		// pos − w is the word length. A single letter, or a non-letter typed (where w equals pos),
		// returns without completing.
		if (pos - w < 2) {
			// Too few chars
			return;
		}
		
		String prefix = content.substring(w + 1).toLowerCase();
		// On a miss, binarySearch returns −(insertion point)−1, so −n−1 is the first word sorted
		// after the prefix. The size check keeps that index inside the list. An exact hit (n ≥ 0)
		// offers nothing.
		int n = Collections.binarySearch(words, prefix);
		if (n < 0 && -n <= words.size()) {
			String match = words.get(-n - 1);
			if (match.startsWith(prefix)) {
				// A completion is found
				String completion = match.substring(pos - w);
				// We cannot modify Document from within notification,
				// so we submit a task that does the change later
				SwingUtilities.invokeLater(
						new CompletionTask(completion, pos + 1));
			}
		} else {
			// Nothing found
			mode = Mode.INSERT;
		}
	}

	/**
	 * Inserts the completion just after the typed character. It then puts the caret at the end and
	 * moves it back, so the tail is selected and the next typed letter replaces it.
	 */
	private class CompletionTask implements Runnable {
		
		String completion;
		int position;
		
		CompletionTask(String completion, int position) {
			this.completion = completion;
			this.position = position;
		}
		
		public void run() {
			insert(completion, position);
			setCaretPosition(position + completion.length());
			moveCaretPosition(position);
			// Set after insert returns. A one-character completion triggers insertUpdate, which
			// resets mode to INSERT, and this line then overrides that.
			mode = Mode.COMPLETION;
		}
	}

	/**
	 * With a completion pending, Enter inserts a space at the selection end and puts the caret
	 * before that space, keeping the completed word. Otherwise it replaces any selection with a
	 * newline.
	 */
	private class CommitAction extends AbstractAction {
		public void actionPerformed(ActionEvent ev) {
			if (mode == Mode.COMPLETION) {
				int pos = getSelectionEnd();
				insert(" ", pos);
				setCaretPosition(pos);
				mode = Mode.INSERT;
			} else {
				replaceSelection("\n");
			}
		}
	}
	
}
