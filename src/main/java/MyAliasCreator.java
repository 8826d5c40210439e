/*
 * Builds a Swing panel where the user types an alias name and eight technology levels into a
 * two-column table, then shows a formatted alias text in a monospaced text area. Key releases in
 * the name field and every table model change both go through tableChanged. tableChanged re-sorts
 * the Level cells into the bad and good vectors, which the custom table renderer reads to paint
 * each cell pink or green. Once the name is non-empty and every Level cell holds only digits,
 * tableChanged calls buttonGenerateAliasActionPerformed, which turns each level into a multiplier
 * and writes one line per unit from the MyConstants tables. The constructor runs initComponents
 * first, because every widget field is created there.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class MyAliasCreator extends JPanel 
implements TableModelListener, KeyListener
{
	/**
	 * Unit tables come from the instance held by Test; generation reads the unit names and the
	 * base power, armour and shield values from it.
	 */
	static MyConstants myConstants = Test.myConstants;
	/**
	 * True only while the name field is non-empty; keyReleased sets it and tableChanged checks it
	 * before generating.
	 */
	boolean isAliasSane = false;
	/**
	 * Level cells that failed or passed the digits-only check in the last tableChanged run; the
	 * renderer colours cells by membership, so both lists are rebuilt together.
	 */
	Vector<TableCell> 
	vecTableCellsBad = new Vector<TableCell>(17),
	vecTableCellsGood = new Vector<TableCell>(17);
	
	
	public JLabel aliasNameLabel;
    public JButton buttonGenerateAlias;
    public JScrollPane jScrollPane1;
    public JScrollPane jScrollPane2;
    public JTableCustomRenderer tableTechnology;
    public JTextAreaUndoable textAreaGeneratedAlias;
    public JTextField textFieldAliasName;
    
    public String getAliasName() {
		return textFieldAliasName.getText();
	}
    
    /**
     * Returns the current text-area content, which holds the last generated alias.
     */
    public String getAlias() {
		return textAreaGeneratedAlias.getText();
	}
    
    /**
     * Shows the panel alone in a frame with a 600 by 600 minimum size.
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame();
        frame.getContentPane().add(new MyAliasCreator());
        frame.setMinimumSize(new Dimension(600, 600));
        frame.setVisible(true);
    }

    /**
     * getComponents returns only direct children, so the table and text area inside the scroll
     * panes are registered separately; the name field is a direct child and is reached by the
     * loop.
     */
    public void addKeyListenerAll(MyCalculator keyListener) {
    	Component components[] = getComponents();
    	for (int i = 0; i < components.length; i++) {
			components[i].addKeyListener(keyListener);
		}
    	tableTechnology.addKeyListener(keyListener);
    	textAreaGeneratedAlias.addKeyListener(keyListener);
    }
    
    public void removeKeyListenerAll(MyCalculator keyListener) {
    	Component components[] = getComponents();
    	for (int i = 0; i < components.length; i++) {
			components[i].removeKeyListener(keyListener);
		}
    	tableTechnology.removeKeyListener(keyListener);
    	textAreaGeneratedAlias.removeKeyListener(keyListener);
    	// The loop already removed the listener from the name field, a direct child; removing an
    	// unregistered key listener has no effect.
    	textFieldAliasName.removeKeyListener(keyListener);
    }
    
    public MyAliasCreator() {
        initComponents();
        setName("");
        // A monospaced font keeps the fixed-width columns of the alias lines aligned.
        textAreaGeneratedAlias.setFont(new Font("Courier New", 0, 12)); // NOI18N
        // initially set the bad table cells
        for (int i = 0; i < tableTechnology.getRowCount(); i++) {
			// Every Level cell starts as null or empty, so all start in the bad list and paint
			// pink until edited; column 1 is the Level column.
			vecTableCellsBad.add(new TableCell(i, 1));
		}
        // add listeners
        textFieldAliasName.addKeyListener(this);
        // Pink matches isAliasSane being false for the empty name.
        textFieldAliasName.setBackground(Color.pink);
        // From here on, each cell edit re-runs validation and, when all inputs pass, regeneration.
        tableTechnology.getModel().addTableModelListener(this);
    }
    
	/**
	 * Left empty because only key release is handled, when the field already holds the new text.
	 */
	public void keyPressed(KeyEvent e) {}

	public void keyTyped(KeyEvent e) {}

	/**
	 * Runs on key release so the field text already includes the typed character. The colour and
	 * isAliasSane flag follow emptiness only; the alias is then generated as a table change does.
	 */
	public void keyReleased(KeyEvent e) {
		if (textFieldAliasName.getText().length() > 0) {
			textFieldAliasName.setBackground(Color.green.brighter());
			isAliasSane = true;
		}
		else {
			textFieldAliasName.setBackground(Color.pink);
			isAliasSane = false;
		}
		// tableChanged ignores its event, so null is passed; this re-checks the table and
		// generates the alias as soon as the name becomes non-empty.
		tableChanged(null);
	}
	
    /**
     * Rebuilds both lists for column 1 of every row, then generates only if the name is set and
     * all rows passed. The regex needs one or more ASCII digits and nothing else: "12" passes,
     * while "", "-1", "2.5" and " 3" fail and stay pink. This is what lets generation parse every
     * level as a Double.
     */
    public void tableChanged(TableModelEvent e) {
		String rowData = null;
		
		// Clearing first keeps a cell from being in both lists after it flips between valid and
		// invalid.
		vecTableCellsBad.clear();
		vecTableCellsGood.clear();
		// search cells of row and check values
    	for (int row = 0; row < tableTechnology.getRowCount(); row++) {
    		// levels
    		rowData = (String) tableTechnology.getValueAt(row, 1);
    		// Null covers cells never edited; the cast expects edited values to be Strings.
    		if ( (rowData == null) )
    			vecTableCellsBad.add(new TableCell(row, 1));
    		else if (!(rowData.matches("^[0-9]+$")))
    			vecTableCellsBad.add(new TableCell(row, 1));
    		else
    			vecTableCellsGood.add(new TableCell(row, 1));
        }
    	// generate the alias
    	if (isAliasSane && (vecTableCellsGood.size() == tableTechnology.getRowCount()) ) {
    		// With eight rows, this runs only when all eight cells are good; an edit that leaves
    		// any level invalid keeps the previous alias text unchanged.
    		buttonGenerateAliasActionPerformed(null);
    	}
	}

	/**
	 * Row and column pair compared by value, so Vector.contains can find a cell by its
	 * coordinates.
	 */
	private class TableCell {
    	int row = 0, column = 0;
    	
		public TableCell(int row, int column) {
			this.row = row;
			this.column = column;
		}
    	
		/**
		 * Equal only when both row and column match; any other object type is unequal.
		 */
		public boolean equals(Object obj) {
			if (obj instanceof TableCell) {
				TableCell cell = (TableCell) obj;
				return ( (row == cell.row) && (column == cell.column) );
			} else
				return false;
		}
		
		/**
		 * Prints the cell as "(row,column)", for example "(2,1)".
		 */
		public String toString() {
			return new String("(" + row + "," + column + ")");
		}
	}
    
    /**
     * A JTable that installs itself as the renderer for Object columns, so both the Technology and
     * Level columns are painted through getTableCellRendererComponent.
     */
    private class JTableCustomRenderer extends JTable implements TableCellRenderer {
		/**
		 * One shared renderer produces the component for every cell; the method below only
		 * recolours it.
		 */
		DefaultTableCellRenderer DEFAULT_RENDERER = new DefaultTableCellRenderer();
		public JTableCustomRenderer() {
			setDefaultRenderer(Object.class, this);
		}
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			Component c = DEFAULT_RENDERER.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);
			// The bad check runs first, and column-0 cells are in neither list, so they fall to
			// white. Every branch sets a colour because the one component is reused for the next
			// cell and would otherwise keep the previous colour.
			if (vecTableCellsBad.contains(new TableCell(row, column))) {
				c.setBackground(Color.pink);
			}	
			else if (vecTableCellsGood.contains(new TableCell(row, column))) { 
				c.setBackground(Color.green.brighter());
			}
			else
				c.setBackground(Color.white);
			
			c.repaint();
			return c;
			
		}
	}
	
    /**
     * Reads rows 0 to 7 of the Level column in table order (Armour, Laser, Missiles, Plasma,
     * Shielding, Ion, Photon, Disruptor) and turns each level into level / 20 + 1. For example,
     * level 10 gives 1.5 and level 0 gives 1.0. It relies on tableChanged having checked that
     * every level is digits only, and on the row order matching these fixed indices.
     */
    private void buttonGenerateAliasActionPerformed(ActionEvent evt) {
		Double
    	armourLevel = new Double(tableTechnology.getValueAt(0, 1).toString()),
    	laserLevel = new Double(tableTechnology.getValueAt(1, 1).toString()),
    	missilesLevel = new Double(tableTechnology.getValueAt(2, 1).toString()),
    	plasmaLevel = new Double(tableTechnology.getValueAt(3, 1).toString()),
    	shieldingLevel = new Double(tableTechnology.getValueAt(4, 1).toString()),
    	ionLevel = new Double(tableTechnology.getValueAt(5, 1).toString()),
    	photonLevel = new Double(tableTechnology.getValueAt(6, 1).toString()),
    	disruptorLevel = new Double(tableTechnology.getValueAt(7, 1).toString()),
    	armourMultiplier, laserMultiplier, missilesMultiplier, plasmaMultiplier, shieldingMultiplier, ionMultiplier, photonMultiplier, disruptorMultiplier;
		// Maps lower-case weapon technology names to their multipliers; armour and shielding stay
		// out of it and are applied directly to the armour and shield columns below.
		Hashtable<String, Double> htMultiplierTechnologies = new Hashtable<String, Double>(17);
		armourMultiplier = new Double((armourLevel / 20) + 1);
		laserMultiplier = new Double((laserLevel / 20) + 1);
		missilesMultiplier = new Double((missilesLevel / 20) + 1);
		plasmaMultiplier = new Double((plasmaLevel / 20) + 1);
		shieldingMultiplier = new Double((shieldingLevel / 20) + 1);
		ionMultiplier = new Double((ionLevel / 20) + 1);
		photonMultiplier = new Double((photonLevel / 20) + 1);
		disruptorMultiplier = new Double((disruptorLevel / 20) + 1);
		// put it in hash table
		htMultiplierTechnologies.put("laser", laserMultiplier);
		htMultiplierTechnologies.put("missiles", missilesMultiplier);
		htMultiplierTechnologies.put("plasma", plasmaMultiplier);
		htMultiplierTechnologies.put("ion", ionMultiplier);
		htMultiplierTechnologies.put("photon", photonMultiplier);
		htMultiplierTechnologies.put("disruptor", disruptorMultiplier);
		// create the alias header line
		String strAlias = new String("Alias:" + textFieldAliasName.getText() + "\n");
		// Writes one line per unit: the name left-aligned in 18 characters, two "?" columns, then
		// three two-decimal values. These are the base power times the multiplier of the
		// technology that htUnitPowerTechnologies names for the unit, which must be one of the six
		// keys above, then base armour times the armour multiplier and base shield times the
		// shielding multiplier. Locale.US keeps a dot as the decimal point; base armour 100 at
		// armour level 4 prints 120.00.
		for (int i = 0; i < MyConstants.unitNames.length; i++) {
			strAlias = strAlias.concat(String.format(Locale.US, "%-18s %11.2s %12s %11.2f %11.2f %11.2f\n",
			        myConstants.unitNames[i], "?", "?",
			        myConstants.unitBasePower[i] * htMultiplierTechnologies.get(myConstants.htUnitPowerTechnologies.get(myConstants.unitNames[i])),
			        myConstants.unitBaseArmour[i] * armourMultiplier,
			        myConstants.unitBaseShield[i] * shieldingMultiplier));
		}
		// now paint the alias to the screen
		textAreaGeneratedAlias.setText(strAlias);
	}

    /**
     * Creates and lays out all widgets; the constructor calls it before touching any of them.
     */
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        tableTechnology = new JTableCustomRenderer();
        textFieldAliasName = new JTextField();
        aliasNameLabel = new JLabel();
        buttonGenerateAlias = new JButton();
        jScrollPane2 = new JScrollPane();
        textAreaGeneratedAlias = new JTextAreaUndoable(null, null);

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Eight fixed rows whose order the generator depends on; Laser starts as an empty string
        // and the rest as null, and both fail validation.
        tableTechnology.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {"Armour", null},
                {"Laser", ""},
                {"Missiles", null},
                {"Plasma", null},
                {"Shielding", null},
                {"Ion", null},
                {"Photon", null},
                {"Disruptor", null}
            },
            new String [] {
                "Technology", "Level"
            }
        ) {
            // Indexed by column, so only the Level column can be edited.
            boolean[] canEdit = new boolean [] {
                false, true
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tableTechnology.setToolTipText("Enter the technology levels for a new alias.");
        tableTechnology.setName("tableTechnology"); // NOI18N
        jScrollPane1.setViewportView(tableTechnology);

        textFieldAliasName.setToolTipText("Enter the name of the alias (this name should be unique if you want to add it to the Units tab)");
        textFieldAliasName.setName("textFieldAliasName"); // NOI18N

        aliasNameLabel.setText("Alias Name:");
        aliasNameLabel.setName("aliasNameLabel"); // NOI18N

        buttonGenerateAlias.setText("Generate Alias");
        buttonGenerateAlias.setToolTipText("Create the alias with the given technologies. It will appear in the text box below.");
        buttonGenerateAlias.setName("buttonGenerateAlias"); // NOI18N
        buttonGenerateAlias.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonGenerateAliasActionPerformed(evt);
            }
        });
        // The button stays hidden and the alias is produced automatically from tableChanged,
        // although the listener above still calls the same method.
        buttonGenerateAlias.setVisible(false);

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        textAreaGeneratedAlias.setColumns(20);
        textAreaGeneratedAlias.setRows(5);
        textAreaGeneratedAlias.setToolTipText("If you fill out the Technology/Level table and press Generate Alias, a new alias will be copied here.");
        textAreaGeneratedAlias.setName("textAreaGeneratedAlias"); // NOI18N
        jScrollPane2.setViewportView(textAreaGeneratedAlias);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the two scroll panes and the name field stretch with the panel, and the
        // label keeps its preferred width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 387, Short.MAX_VALUE)
                    .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 387, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(aliasNameLabel)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(textFieldAliasName, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 327, Short.MAX_VALUE))
                    .add(buttonGenerateAlias))
                .addContainerGap())
        );
        // Vertically, the table's scroll pane is fixed at a 155-pixel height, while the text area
        // starts at 63 pixels and takes any extra space.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(aliasNameLabel)
                    .add(textFieldAliasName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(buttonGenerateAlias)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 155, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 63, Short.MAX_VALUE)
                .addContainerGap())
        );
    }
}
