/*
 * Parses pasted battle reports into a per-battle input table, works out how much debris each
 * participating player should pick up, and shows per-player results in a second table that can be
 * copied out as BBCode blocks or CSV text. The Calculate button fills the input table and calls
 * calculateDebrisShare. Every input-table edit, manual player, manual donation or extra-debris
 * entry also calls that method, which rebuilds the results from scratch. It records the
 * participating input cells in vecTableCells, which the input table's renderer paints and the
 * button handler reads again. BBCode color tags come from the options file through readColors
 * before each BBCode copy, while the results popup picks which columns are copied.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import org.jdesktop.layout.GroupLayout;

/**
 * One instance holds all calculation state and acts as listener for the input table's model, its
 * own popup items and mouse presses on the results table, so the tables, lists and extraDebris are
 * shared by every handler below.
 */
public class MyDebrisCalculator extends JPanel implements TableModelListener, ActionListener, MouseListener {
    
   /**
    * Shared constants taken from Test when the class loads; only advancedOptionsFileName and
    * regexUnitNum are read here.
    */
   static MyConstants myConstants = Test.myConstants;
   
   /**
    * Popup shown over the results table; it holds one checkbox per results column followed by the
    * six action items.
    */
   JPopupMenu jPopupMenu;
   /**
    * Indexed like the results columns: checkbox i decides whether column i appears in the BBCode
    * and CSV copies, so its length must equal the column count used in those loops.
    */
   JCheckBoxMenuItem jCheckBoxMenuItemOptions[];
   
   /**
    * These items are told apart in actionPerformed by reference equality with the event source;
    * any other source reaching that method is treated as a column checkbox.
    */
   JMenuItem addPlayer;
   JMenuItem removePlayer;
   JMenuItem addPlayerShare;
   JMenuItem removePlayerShare;
   JMenuItem addMoreDebris;
   JMenuItem copyCsvClipboard;
   
   /**
    * Stand-alone entry point that puts one panel straight into a frame, so its parent is not a
    * MyCalculator and text passed to addErrorText is not shown anywhere.
    */
   public static void main(String args[]) {
      JFrame testFrame = new JFrame("KaHaRculator");
      MyDebrisCalculator panel = new MyDebrisCalculator();
      testFrame.getContentPane().add(panel);
      testFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      
      // The content pane gets a GroupLayout in which the panel starts at 400 by 300 and may grow
      // up to Short.MAX_VALUE in both directions.
      GroupLayout layout = new GroupLayout(testFrame.getContentPane());
      testFrame.getContentPane().setLayout(layout);
      layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(panel, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
      );
      layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(panel, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
      );
      
      testFrame.pack();
      // Set after pack, so the packed size is computed first; the window cannot then be shrunk
      // below 650 by 600.
      testFrame.setMinimumSize(new Dimension(650,600));
      testFrame.setVisible(true);
   }

   /**
    * Running sum of every amount passed to addExtraDebris; calculateDebrisShare adds it to the
    * battle debris, and nothing in this class sets it back to zero, so it carries across
    * recalculations and new Calculate runs.
    */
   long extraDebris = 0;
   public void addExtraDebris(String debrisString) {
      // new Long throws NumberFormatException for text that is not a whole number; this happens
      // before the try block, so the exception reaches the caller and extraDebris stays unchanged.
      Long debris = new Long(debrisString);
      extraDebris = extraDebris + debris;
      
      try {
         // Recomputes every share so the extra amount shows at once; a failure is reported to the
         // enclosing MyCalculator instead of being thrown.
         calculateDebrisShare();
      } catch(Exception e) {
         if(Test.enableStackTrace) e.printStackTrace();
         addErrorText(e.getMessage()+"\n"+Test.getErrorMessageText(e));
      }
   }
   
   /**
    * getComponents returns only direct children, namely the three scroll panes, the button and the
    * label, so the tables and text area nested inside the scroll panes do not get the calculator's
    * key listener from this call.
    */
   public void addKeyListenerAll(MyCalculator calculator) {
      Component components[] = getComponents();
      for(int i=0;i<components.length;i++) {
         components[i].addKeyListener(calculator);
      }
   }

   /**
    * Mirror of addKeyListenerAll over the same direct children; pass the same calculator to detach
    * what that method attached.
    */
   public void removeKeyListenerAll(MyCalculator calculator) {
      Component components[] = getComponents();
      for(int i=0;i<components.length;i++) {
         components[i].removeKeyListener(calculator);
      }
   }
   
   /**
    * Placeholder that readColors swaps for a color value; it holds no regular-expression
    * metacharacters, so replaceAll matches it literally.
    */
   static String colorReplacement = "RRGGBB";
   /**
    * Working header tags, one per results column, each placed before that column's header text and
    * closing the previous color; the last entry closes the final one. readColors overwrites
    * entries from bbCodeHeaders2, and until then they still carry the placeholder.
    */
   static String bbCodeHeaders[] = {
      "[color=RRGGBB]",                      //index 0:    player name header
      "[/color][color=RRGGBB]",              //index 1:    fleet lost header
      "[/color][color=RRGGBB]",              //index 2:    fleet destroyed header
      "[/color][color=RRGGBB]",              //index 3:    total debris collection header
      "[/color][color=RRGGBB]",              //index 4:    repairs header
      "[/color][color=RRGGBB]",              //index 5:    pillage header
      "[/color][color=RRGGBB]",              //index 6:    trades header
      "[/color][color=RRGGBB]",              //index 7:    ratio header
      "[/color][color=RRGGBB]",              //index 8:    debris share equation header
      "[/color]"
   };
   /**
    * Working row tags: entries 0 to 9 form one color set and 10 to 19 the other, indexed as column
    * plus 0 or 10, with entry 9 or 19 closing the row. Entry 20 has no color key. readColors fills
    * these from bbCode2 and may blank some or all of them to shorten the copy.
    */
   static String bbCode[] = {
      "[color=RRGGBB]",                      //index 0:    player name first row
      "[/color][color=RRGGBB]",              //index 1:    fleet lost first row
      "[/color][color=RRGGBB]",              //index 2:    fleet destroyed first row
      "[/color][color=RRGGBB]",              //index 3:    total debris collection first row
      "[/color][color=RRGGBB]",              //index 4:    repairs first row
      "[/color][color=RRGGBB]",              //index 5:    pillage first row
      "[/color][color=RRGGBB]",              //index 6:    trades first row
      "[/color][color=RRGGBB]",              //index 7:    ratio first row
      "[/color][color=RRGGBB]",              //index 8:    debris share equation first row
      "[/color]",
      "[color=RRGGBB]",                      //index 0:    player name second row
      "[/color][color=RRGGBB]",              //index 1:    fleet lost second row
      "[/color][color=RRGGBB]",              //index 2:    fleet destroyed second row
      "[/color][color=RRGGBB]",              //index 3:    total debris collection second row
      "[/color][color=RRGGBB]",              //index 4:    repairs second row
      "[/color][color=RRGGBB]",              //index 5:    pillage second row
      "[/color][color=RRGGBB]",              //index 6:    trades second row
      "[/color][color=RRGGBB]",              //index 7:    ratio second row
      "[/color][color=RRGGBB]",              //index 8:    debris share second row
      "[/color]",
      "[/color]"
   };
   /**
    * Untouched templates for bbCodeHeaders; readColors always substitutes from here because once a
    * working entry is filled its placeholder is gone and it could not be recolored on a later
    * read.
    */
   static String bbCodeHeaders2[] = {
      "[color=RRGGBB]",                      //index 0:    player name header
      "[/color][color=RRGGBB]",              //index 1:    fleet lost header
      "[/color][color=RRGGBB]",              //index 2:    fleet destroyed header
      "[/color][color=RRGGBB]",              //index 3:    total debris collection header
      "[/color][color=RRGGBB]",              //index 4:    repairs header
      "[/color][color=RRGGBB]",              //index 5:    pillage header
      "[/color][color=RRGGBB]",              //index 6:    trades header
      "[/color][color=RRGGBB]",              //index 7:    ratio header
      "[/color][color=RRGGBB]",              //index 8:    debris share equation header
      "[/color]"
   };
   /**
    * Untouched templates for bbCode with the same 21-entry layout, used by readColors for the same
    * reason as bbCodeHeaders2.
    */
   static String bbCode2[] = {
      "[color=RRGGBB]",                      //index 0:    player name first row
      "[/color][color=RRGGBB]",              //index 1:    fleet lost first row
      "[/color][color=RRGGBB]",              //index 2:    fleet destroyed first row
      "[/color][color=RRGGBB]",              //index 3:    total debris collection first row
      "[/color][color=RRGGBB]",              //index 4:    repairs first row
      "[/color][color=RRGGBB]",              //index 5:    pillage first row
      "[/color][color=RRGGBB]",              //index 6:    trades first row
      "[/color][color=RRGGBB]",              //index 7:    ratio first row
      "[/color][color=RRGGBB]",              //index 8:    debris shared first row
      "[/color]",
      "[color=RRGGBB]",                      //index 0:    player name second row
      "[/color][color=RRGGBB]",              //index 1:    fleet lost second row
      "[/color][color=RRGGBB]",              //index 2:    fleet destroyed second row
      "[/color][color=RRGGBB]",              //index 3:    total debris collection second row
      "[/color][color=RRGGBB]",              //index 4:    repairs second row
      "[/color][color=RRGGBB]",              //index 5:    pillage second row
      "[/color][color=RRGGBB]",              //index 6:    trades second row
      "[/color][color=RRGGBB]",              //index 7:    ratio second row
      "[/color][color=RRGGBB]",              //index 8:    debris share second row
      "[/color]",
      "[/color]"
   };
   /**
    * Option keys whose positions match bbCodeHeaders; a file line starting with a key supplies
    * that entry's color after the colon. The empty last key is skipped, so the closing entry never
    * gets a color.
    */
   static String headerColors[] = {
      "DebrisHeaderPlayer:",                 //index 0:    player name header first row
      "DebrisHeaderFleetLost:",              //index 1:    fleet lost header first row
      "DebrisHeaderFleetDestroyed:",         //index 2:    fleet destroyed header first row
      "DebrisHeaderDebris:",                 //index 3:    total debris first collection header row
      "DebrisHeaderRepairs:",                //index 4:    repairs header first row
      "DebrisHeaderPillage:",                //index 5:    pillage header first row
      "DebrisHeaderTrade:",                  //index 6:    trades header first row
      "DebrisHeaderProfit:",                 //index 7:    ratio header first row
      "DebrisHeaderShare:"                   //index 8:    debris shared header first row
      ,""
   };
   /**
    * Option keys aligned with bbCode entries 0 to 19; the empty keys at positions 9 and 19 are
    * skipped, leaving both closing tags without a color.
    */
   static String rowColors[] = {
      "DebrisFirstPlayer:",                 //index 0:    player name first row
      "DebrisFirstFleetLost:",              //index 1:    fleet lost first row
      "DebrisFirstFleetDestroyed:",         //index 2:    fleet destroyed first row
      "DebrisFirstDebris:",                 //index 3:    total debris first collection first row
      "DebrisFirstRepairs:",                //index 4:    repairs first row
      "DebrisFirstPillage:",                //index 5:    pillage first row
      "DebrisFirstTrade:",                  //index 6:    trades first row
      "DebrisFirstProfit:",                 //index 7:    ratio first row
      "DebrisFirstShare:",                  //index 8:    debris shared first row
      ""
      ,"DebrisSecondPlayer:",               //index 0:    player name second row
      "DebrisSecondFleetLost:",             //index 1:    fleet lost second row
      "DebrisSecondFleetDestroyed:",        //index 2:    fleet destroyed second row
      "DebrisSecondDebris:",                //index 3:    total debris second collection second row
      "DebrisSecondRepairs:",               //index 4:    repairs second row
      "DebrisSecondPillage:",               //index 5:    pillage second row
      "DebrisSecondTrade:",                 //index 6:    trades second row
      "DebrisSecondProfit:",                //index 7:    ratio second row
      "DebrisSecondShare:",                 //index 8:    debris shared second row
      ""
   };
   /**
    * Default values paired by index with headerColors and passed with them to
    * Test.writeOptionsToFile in writeColors.
    */
   static String defaultHeaderColors[] = {
      "white",        //index 0:    player name header
      "white",        //index 1:    fleet lost header
      "white",        //index 2:    fleet destroyed header
      "white",        //index 3:    total debris collection header
      "white",        //index 4:    repairs header
      "white",        //index 5:    pillage header
      "white",        //index 6:    trades header
      "white",        //index 7:    ratio header
      "white",        //index 8:    debris shared header
      "white"
   };
   /**
    * Default values paired by index with rowColors; the empty strings sit at the closing positions
    * 9 and 19.
    */
   static String defaultRowColors[] = {
      "orange",       //index 0:    player name first row
      "orange",       //index 1:    fleet lost first row
      "orange",       //index 2:    fleet destroyed first row
      "orange",       //index 3:    total debris collection first row
      "orange",       //index 4:    repairs first row
      "orange",       //index 5:    pillage first row
      "orange",       //index 6:    trades first row
      "orange",       //index 7:    ratio first row
      "orange",       //index 8:    debris shared first row
      ""
      ,"gray",        //index 0:    player name second row
      "gray",         //index 1:    fleet lost second row
      "gray",         //index 2:    fleet destroyed second row
      "gray",         //index 3:    total debris collection second row
      "gray",         //index 4:    repairs second row
      "gray",         //index 5:    pillage second row
      "gray",         //index 6:    trades second row
      "gray",         //index 7:    ratio second row
      "gray",         //index 8:    debris shared second row
      ""
   };
   /**
    * Passes both key arrays and their defaults to Test.writeOptionsToFile; the constructor calls
    * this before readColors. A failure is reported together with the absolute path of the options
    * file.
    */
   public void writeColors() {
      try {
         //header colors first row
         Test.writeOptionsToFile(null, null, null, headerColors, defaultHeaderColors);
         
         //row colors
         Test.writeOptionsToFile(null, null, null, rowColors, defaultRowColors);
      } catch(Exception e) {
         if(Test.enableStackTrace) e.printStackTrace();
         addErrorText(e.getMessage()
         +"\n"+Test.getErrorMessageText(e)
         +"["+new File(myConstants.advancedOptionsFileName).getAbsolutePath()+"]");
      }
   }
   /**
    * Fills the working tag arrays from the options file, then shortens bbCode where one color
    * repeats. It runs at construction and again before every BBCode copy, so edits to the file
    * apply to the next copy.
    */
   public void readColors() {
      try {
         // Without the file the substitution loops are skipped and the working arrays keep their
         // earlier contents, though the shortening steps below still run on them.
         if(new File(myConstants.advancedOptionsFileName).exists()) {
            BufferedReader in  = new BufferedReader(new FileReader(myConstants.advancedOptionsFileName)); //open file for reading
            String line;
            String tokens[] = null;
            Vector<String> colors = new Vector<String>(11);
            
            // The whole file is read into memory and closed before any matching; each line is then
            // tested against every header and row key.
            while ((line = in.readLine()) != null) {
               colors.add(line);
            }
            in.close(); //close the file
            
            for(int i=0;i<colors.size();i++) {
               String line2 = colors.get(i);
               
               //header colors
               for(int j=0;j<headerColors.length;j++) {
                  if(headerColors[j].equals("")) continue;
                  // String.matches must match the whole line, so the key followed by .* means the
                  // line begins with that key; for example the line DebrisFirstPlayer:orange
                  // colors row entry 0.
                  if(line2.matches(headerColors[j]+".*")) {
                     // The color is the text between the first and second colon. A line holding
                     // only the key splits into one token, so tokens[1] throws, the catch below
                     // reports it, and the remaining lines are not applied.
                     tokens = line2.split(":");
                     // Example: the template [/color][color=RRGGBB] with the value white becomes
                     // [/color][color=white].
                     bbCodeHeaders[j] = bbCodeHeaders2[j].replaceAll(colorReplacement, tokens[1]);
                  }
               }
               
               //row colors
               for(int j=0;j<rowColors.length;j++) {
                  if(rowColors[j].equals("")) continue;
                  if(line2.matches(rowColors[j]+".*")) {
                     tokens = line2.split(":");
                     bbCode[j] = bbCode2[j].replaceAll(colorReplacement, tokens[1]);
                  }
               }
            }
         }
         
         //reduce checks later
         String headerColor = bbCode[0].replaceAll(".*color=(.*)\\]", "$1");
         // headerColor, taken just above, is the color named in bbCode[0]: [color=orange] yields
         // orange. When bbCode[0] holds no color tag, for instance after being blanked, replaceAll
         // leaves it unchanged.
         boolean headerSameFlag = true;
         // Tests entries 0 to 8, since 21/2-1 is 9; the flag stays true only if each one contains
         // headerColor or is a bare closing tag.
         for(int i=0;i<((bbCode.length/2)-1);i++) {
            if(bbCode[i].indexOf(headerColor) > -1 || bbCode[i].equals("[/color]")) {
               headerSameFlag = headerSameFlag & true;
            } else {
               headerSameFlag = headerSameFlag & false;
            }
         }
         // Example: with all nine first-set colors orange, entries 1 to 8 are emptied, leaving
         // [color=orange] at 0 and [/color] at 9, so every cell of such a row shares one tag pair.
         if(headerSameFlag) {
            bbCode[1] = "";
            bbCode[2] = "";
            bbCode[3] = "";
            bbCode[4] = "";
            bbCode[5] = "";
            bbCode[6] = "";
            bbCode[7] = "";
            bbCode[8] = "";
         }
         // The value none in entry 0 empties all 21 entries, removing the tags of both row sets,
         // not only the first.
         if(headerColor.equals("none")) {
            for(int i=0;i<bbCode.length;i++) {
               bbCode[i] = "";
            }
         }
         
         //reduce checks later
         String rowColor = bbCode[10].replaceAll(".*color=(.*)\\]", "$1");
         // rowColor, taken just above, is read from bbCode[10], the opening tag of the second set,
         // in the same way as headerColor.
         boolean rowSameFlag = true;
         // Runs from 9 through 20, so the closing tags at 9, 19 and 20 are tested along with the
         // second set's color entries 10 to 18.
         for(int i=((bbCode.length/2)-1);i<bbCode.length;i++) {
            if(bbCode[i].indexOf(rowColor) > -1 || bbCode[i].equals("[/color]")) {
               rowSameFlag = rowSameFlag & true;
            } else {
               rowSameFlag = rowSameFlag & false;
            }
         }
         // Entries 11 to 18 are emptied as for the first set; entry 10 keeps the opening tag and
         // 19 the closing one.
         if(rowSameFlag) {
            bbCode[11] = "";
            bbCode[12] = "";
            bbCode[13] = "";
            bbCode[14] = "";
            bbCode[15] = "";
            bbCode[16] = "";
            bbCode[17] = "";
            bbCode[18] = "";
         }
         // As with the first set, none here empties every entry of bbCode.
         if(rowColor.equals("none")) {
            for(int i=0;i<bbCode.length;i++) {
               bbCode[i] = "";
            }
         }
      } catch(Exception e) {
         if(Test.enableStackTrace) e.printStackTrace();
         addErrorText(e.getMessage()
         +"\n"+Test.getErrorMessageText(e)
         +"["+new File(myConstants.advancedOptionsFileName).getAbsolutePath()+"]");
      }
   }
   
   /**
    * Value formats per results column; numeric ones print a Double with three decimals in 25
    * characters, and index 5 also serves the profit-ratio line of both copies.
    */
   static String bbCodeFormatValues[] = {
      "%35s",       //index 0:    player name data
      "%25.3f",     //index 1:    fleet lost data
      "%25.3f",     //index 2:    fleet destroyed data
      "%25.3f",     //index 3:    total debris collection data
      "%25.3f",     //index 4:    repairs data
      "%25.3f",     //index 5:    pillage data
      "%25.3f",     //index 6:    trades data
      "%25.3f",     //index 7:    ratio data
      "%100s",      //index 8:    debris shared data
   };
   /**
    * Header formats with the same widths as the values, so headers and values line up inside a
    * monospaced code block.
    */
   static String bbCodeFormatHeader[] = {
      "%35s",       //index 0:    player name header
      "%25s",       //index 1:    fleet lost header
      "%25s",       //index 2:    fleet destroyed header
      "%25s",       //index 3:    total debris collection header
      "%25s",       //index 4:    repairs header
      "%25s",       //index 5:    pillage header
      "%25s",       //index 6:    trades header
      "%25s",       //index 7:    ratio header
      "%100s",      //index 8:    debris shared header
   };
   /**
    * Chooses per column how a copied value is formatted: String columns pass through, Double
    * columns are parsed from the cell's text, which works for the Long values calculateDebrisShare
    * stores in them.
    */
   static Class bbCodeClass[] = {
      String.class,       //index 0:    player name data
      Double.class,       //index 1:    fleet lost data
      Double.class,       //index 2:    fleet destroyed data
      Double.class,       //index 3:    total debris collection data
      Double.class,       //index 4:    repairs data
      Double.class,       //index 5:    pillage data
      Double.class,       //index 6:    trades data
      Double.class,       //index 7:    ratio data
      String.class,       //index 8:    debris shared data
   };
   
   /**
    * Acts as both the results table's TransferHandler and the Transferable it hands out, so the
    * BBCode text is built only when getTransferData is called and reflects the rows selected at
    * that moment.
    */
   class DebrisTransfer extends TransferHandler implements Transferable {
      public DebrisTransfer() {
         super();
      }

      /**
       * Only copying is offered; the results table cannot be a move source.
       */
      public int getSourceActions(JComponent c) {
         return COPY;
      }

      /**
       * Any JTable is accepted as a drop or paste target, whatever flavors are offered.
       */
      public boolean canImport(JComponent comp, DataFlavor[] indecies){
         if(comp instanceof JTable) {
            return true;
         }
         return false;
      }

      /**
       * Returns this shared instance rather than a snapshot; nothing is computed until the data is
       * requested.
       */
      public Transferable	createTransferable(JComponent comp) {
         if(comp instanceof JTable) {
            return this;
         }
         return null;
      }

      /**
       * Reports success for a JTable without reading the Transferable, so pasting or dropping onto
       * the table leaves its contents as they were.
       */
      public	boolean	importData(JComponent comp, Transferable t) {
         if(comp instanceof JTable) {
            return true;
         }
         return false;
      }

      /**
       * Character limit for one [code] block; a row that would reach it starts a new block that
       * repeats the header lines.
       */
      final int maxChars = 4800;
      /**
       * The flavor argument is not checked, so the BBCode string is returned for any request.
       * readColors runs first so the tags match the current options file.
       */
      public Object getTransferData(DataFlavor flavor){
         String object = "";
         String output = "";
         
         readColors();
         int rows[] = tableDebrisShareFinalResults.getSelectedRows();
         // The copy needs at least one selected row, because rows[0] is read with no length
         // check. The profit ratio comes from column 7 of the first selected row, and every result
         // row holds the same value there.
         String selectedRowData[] = new String[tableDebrisShareFinalResults.getColumnCount()];
         
         // The ratio in column 7 was written by calculateDebrisShare as %11.4f text with leading
         // spaces, which new Double accepts because Double parsing trims whitespace; it is then
         // rounded through Test.roundDouble and printed with the 25-wide, three-decimal value
         // format.
         output = output + 
               "[code]"
               + "Profit Ratio:" + bbCodeHeaders[7]
               + String.format(Locale.US, bbCodeFormatValues[5],Test.roundDouble(5,new Double(tableDebrisShareFinalResults.getValueAt(rows[0], 7).toString()))) + "\n";
         
         // Column 7 is skipped because the ratio already has its own line; every other column
         // appears only if its popup checkbox is selected, each preceded by its header tag.
         for(int i=0;i<selectedRowData.length;i++) {
            if(i == 7) continue;
            if(jCheckBoxMenuItemOptions[i].isSelected()) output = output + bbCodeHeaders[i] + String.format(Locale.US,bbCodeFormatHeader[i], tableDebrisShareFinalResults.getColumnName(i));
         }
         // Ends with the final header tag; the text so far is kept as header so each further block
         // can begin with it.
         output = output 
               + bbCodeHeaders[bbCodeHeaders.length-1] + "\n";
         //repeated at the start of every further [code] block
         String header = output;
         
         object = object+output;
         // packageLength is the length of the current code block, compared against maxChars.
         int packageLength = object.length();
         
         for(int i=0;i<rows.length;i++) {
            output = "";
            
            int index = 0;
            // Rows alternate color sets by their position in the selection: positions 0, 2, 4 use
            // entries 10 to 19, and positions 1, 3, 5 use entries 0 to 9.
            if(i%2 == 0) {
               index = 10;
            } else {
               index = 0;
            }
            
            for(int j=0;j<selectedRowData.length;j++) {
               if(j == 7) continue;
               if(jCheckBoxMenuItemOptions[j].isSelected()) {
                  // Cells are read as text whatever their stored type, so the Long values of the
                  // results table become digit strings here.
                  selectedRowData[j] = tableDebrisShareFinalResults.getValueAt(rows[i], j).toString();
                  
                  // Double columns are parsed, rounded to five places, formatted to three decimals
                  // and passed through Test.formatNumberDebris before being appended after their
                  // tag.
                  if(bbCodeClass[j] == String.class) {
                     //string
                     output = output + bbCode[j+index] + String.format(Locale.US,bbCodeFormatValues[j],selectedRowData[j]);
                  } else if(bbCodeClass[j] == Double.class) {
                     //double
                     output = output + bbCode[j+index] + Test.formatNumberDebris(String.format(Locale.US,bbCodeFormatValues[j],Test.roundDouble(5,new Double(selectedRowData[j]))));
                  }
               }
            }
            // Closes the row with entry 9 or 19 of the chosen set.
            output = output + bbCode[9+index] + "\n";
            // Each run of eight spaces becomes one tab to shorten the padded columns; a
            // three-letter name padded to 35 characters, for example, is preceded by 32 spaces,
            // which become four tabs.
            output = output.replaceAll("        ", "\t");
            
            // The row joins the current block while the block stays under maxChars; otherwise the
            // block is closed, a blank line follows, and a new block starts with the saved header
            // and this row.
            if(output.length()+packageLength < maxChars) {
               object = object+output;
               packageLength = packageLength + output.length();
            } else {
               object = object+"[color=white]"+"[/code]"+"\n\n"+
                     header+
                     output;
               // The running length restarts from the new block's header and its first row, plus
               // 9.
               packageLength = 9+header.length() + output.length();
            }
         }
         
         // Closes the last block whether or not any split happened.
         object = object+"[color=white]"+"[/code]";
         return object;
      }
      
      /**
       * Compared by identity with DataFlavor.stringFlavor, the only flavor offered.
       */
      public boolean isDataFlavorSupported(DataFlavor flavor){
         return flavor == DataFlavor.stringFlavor;
      }

      public DataFlavor[] getTransferDataFlavors(){
         return new DataFlavor[]{DataFlavor.stringFlavor};
      }
   }
   
   /**
    * Input-table columns whose checkbox edits are copied to every row of the same guild; the
    * constructor adds columns 0 and 4, and tableChanged looks up the edited column here through
    * autoboxing.
    */
   Vector<Integer> vecWatchedColumns = new Vector<Integer>(11);
   /**
    * Order matters: initComponents must create the tables first because the menu is sized from the
    * results column count, and the colors are written and then read before any copy can happen.
    */
   public MyDebrisCalculator() {
      initComponents();
      
      writeColors();
      readColors();
      
      tableDebrisShareFinalResults.setTransferHandler(new DebrisTransfer());
      
      // The results model declares nine columns, so nine checkboxes are built, checkbox i named
      // after column i.
      jCheckBoxMenuItemOptions = new JCheckBoxMenuItem[tableDebrisShareFinalResults.getColumnCount()];
      jPopupMenu = new JPopupMenu();
      for(int i=0;i<jCheckBoxMenuItemOptions.length;i++) {
         jCheckBoxMenuItemOptions[i] = new JCheckBoxMenuItem(tableDebrisShareFinalResults.getColumnName(i));
         // The initial state comes from the options file keyed by column name and defaults to
         // selected; getCopyState reads this array's length, so the array is allocated before this
         // loop.
         jCheckBoxMenuItemOptions[i].setSelected(getCopyState(jCheckBoxMenuItemOptions[i].getText()));
         // A checkbox click reaches the final else branch of actionPerformed, which saves every
         // checkbox state.
         jCheckBoxMenuItemOptions[i].addActionListener(this);
         jPopupMenu.add(jCheckBoxMenuItemOptions[i]);
      }
      
      addPlayer = new JMenuItem("Add Player to Debris Share");
      addPlayer.addActionListener(this);
      jPopupMenu.add(addPlayer);
      
      removePlayer = new JMenuItem("Remove Player from Debris Share");
      removePlayer.addActionListener(this);
      jPopupMenu.add(removePlayer);
      
      addPlayerShare = new JMenuItem("Add Share Debris with another Player to Debris Share");
      addPlayerShare.addActionListener(this);
      jPopupMenu.add(addPlayerShare);
      
      removePlayerShare = new JMenuItem("Remove Share Debris with another Player from Debris Share");
      removePlayerShare.addActionListener(this);
      jPopupMenu.add(removePlayerShare);
      
      addMoreDebris = new JMenuItem("Add Extra Debris");
      addMoreDebris.addActionListener(this);
      jPopupMenu.add(addMoreDebris);
      
      copyCsvClipboard = new JMenuItem("Copy CSV output to Clipboard");
      copyCsvClipboard.addActionListener(this);
      jPopupMenu.add(copyCsvClipboard);
      
      // Only the results table gets this mouse listener, so the popup opens over that table alone.
      tableDebrisShareFinalResults.addMouseListener(this);
      
vecWatchedColumns.add(new Integer(0));     //attacker guild check box, applied to every row of that guild
vecWatchedColumns.add(new Integer(4));     //defender guild check box, applied to every row of that guild
      // Edits to the input table reach tableChanged, which recalculates the results.
      tableDebrisShare.getModel().addTableModelListener(this);
      // With both row and column selection allowed, the input table selects single cells.
      tableDebrisShare.setColumnSelectionAllowed(true);
      tableDebrisShare.setRowSelectionAllowed(true);
      
      tableDebrisShare.setToolTipText("Displays the initial results after pressing Calculate Debris Sharing--this table lets you choose who gets to participate in the debris sharing.");
      tableDebrisShareFinalResults.setToolTipText("Displays the final results after pressing Calculate Debris Sharing.");
      textAreaDebrisShare.setToolTipText("Copy/paste battle reports from the combat board or from battlepaste.net.");
   }
   
   /**
    * Input-table cells that take part in the share, six per participating row, rebuilt on each
    * calculateDebrisShare call; the renderer paints them, and the calculation and button handler
    * use them to tell attacker rows from defender rows.
    */
   Vector<TableCell> vecTableCells = new Vector<TableCell>(97);
   
   /**
    * Players added by hand through the add-player dialog; they stay across recalculations and
    * Calculate runs until removed from the popup menu.
    */
   Vector<AddedPlayer> vecAddedPlayers = new Vector<AddedPlayer>(11);
   /**
    * Ignores the call unless the name is non-empty and the amount matches
    * myConstants.regexUnitNum; an accepted entry is appended, duplicates included, and every share
    * is recomputed.
    */
   public void addNewPlayer(String playerName, String debrisForPlayer) {
      if(playerName != null && playerName.length() > 0) {
         MyConstants myConstants = Test.myConstants;
         if(debrisForPlayer != null
               && debrisForPlayer.matches(myConstants.regexUnitNum)) {
            Double debrisAmount = new Double(debrisForPlayer);

            vecAddedPlayers.add(new AddedPlayer(playerName, debrisAmount));

            try {
               calculateDebrisShare();
            } catch(Exception e) {
               if(Test.enableStackTrace) e.printStackTrace();
               addErrorText(e.getMessage()+"\n"+Test.getErrorMessageText(e));
            }
         }
      }
   }

   /**
    * A manual entry of a player name and an amount; equality on both fields lets Vector.remove
    * find it from a selected results row.
    */
   private class AddedPlayer {
      
      String playerName;
      Double debris;
      public AddedPlayer(String playerName, Double debris) {
         this.playerName = playerName;
         this.debris = debris;
      }
      
      public boolean equals(Object o) {
         if(o instanceof AddedPlayer) {
            AddedPlayer addedPlayer = (AddedPlayer)o;
            
            // Double.equals compares exact values, and removal rebuilds the amount from the whole
            // number shown in column 3, so an entry is matched only when its stored amount equals
            // that whole number.
            return playerName.equals(addedPlayer.playerName) && debris.equals(addedPlayer.debris);
         }
         
         return false;
      }
   }
   
   /**
    * Donations added by hand; like the manual players they persist until removed from the popup
    * menu.
    */
   Vector<AddedPlayerShare> vecAddedPlayerShares = new Vector<AddedPlayerShare>(11);
   
   /**
    * One donation of an amount from one player to another; equality on all three fields lets
    * removal find it from a row's label and amount.
    */
   private class AddedPlayerShare {
      
      String playerDonating;
      String playerTaking;
      Double debris;
      public AddedPlayerShare(String playerDonating, String playerTaking, Double debris) {
         this.playerDonating = playerDonating;
         this.playerTaking = playerTaking;
         this.debris = debris;
      }
      public boolean equals(Object o) {
         if(o instanceof AddedPlayerShare) {
            AddedPlayerShare addedPlayerShare = (AddedPlayerShare)o;
            
            return playerDonating.equals(addedPlayerShare.playerDonating)
            && debris.equals(addedPlayerShare.debris)
            && playerTaking.equals(addedPlayerShare.playerTaking);
         }
         
         return false;
      }
   }
   
   /**
    * Collects column 0 of every results row whose column 8 is not Manually Added, in table order;
    * the Totals: row carries the equation text in column 8, so its label is collected too.
    */
   public Vector<String> getPlayers() {
      Vector<String> vecPlayers = new Vector<String>(tableDebrisShareFinalResults.getRowCount());
      String playerName = null;
      
      for(int i=0, iLen=tableDebrisShareFinalResults.getRowCount();i<iLen;i++) {
         playerName = (String)tableDebrisShareFinalResults.getValueAt(i, 0);
         if(!((String)tableDebrisShareFinalResults.getValueAt(i, 8)).equals("Manually Added")) {
            vecPlayers.add(playerName);
         }
      }
         
      return vecPlayers;
   }
   
   /**
    * Checks like addNewPlayer, requiring both names non-empty and the amount to match
    * regexUnitNum, then appends the donation and recomputes; invalid input is ignored without a
    * message.
    */
   public void addNewPlayerShare(String sPlayerDonating, String sPlayerTaking, String debrisForNewPlayer) {
      if(sPlayerDonating != null && sPlayerDonating.length() > 0
         && sPlayerTaking != null && sPlayerTaking.length() > 0) {
            MyConstants myConstants = Test.myConstants;
            if(debrisForNewPlayer != null
                  && debrisForNewPlayer.matches(myConstants.regexUnitNum)) {
               Double debrisAmount = new Double(debrisForNewPlayer);
               
               vecAddedPlayerShares.add(new AddedPlayerShare(sPlayerDonating, sPlayerTaking, debrisAmount));
               
               try {
                  calculateDebrisShare();
               } catch(Exception e) {
                  if(Test.enableStackTrace) e.printStackTrace();
                  addErrorText(e.getMessage()+"\n"+Test.getErrorMessageText(e));
               }
            }
      }
   }
   
   /**
    * Looks up one saved checkbox state by column name, reading the whole options file on each
    * call. Lines that split into exactly two parts on colons become entries, and Boolean parsing
    * gives true only for the text true, ignoring case. A missing key or a read failure leaves the
    * default of true.
    */
   public boolean getCopyState(String checkBoxText) {
      boolean copyState = true;
      try {
         Hashtable<String,Boolean> optionsHashtable = new Hashtable<String,Boolean>(jCheckBoxMenuItemOptions.length*2+1);
         
         BufferedReader in  = new BufferedReader(new FileReader(myConstants.advancedOptionsFileName)); //open file for reading
         String line = null;
         String tokens[] = null;
         while ((line = in.readLine()) != null) { //read file until end of file
            tokens = line.split(":");
            if(tokens.length == 2) {
               optionsHashtable.put(new String(tokens[0]), new Boolean(tokens[1]));
            }
            tokens = null;
         }
         in.close();
         line = null;
         // For example, a line Pillage:false starts the Pillage column unselected.
         if(optionsHashtable.containsKey(checkBoxText)) {
          copyState = optionsHashtable.get(checkBoxText).booleanValue();
         }
      } catch(Exception e) {
         if(Test.enableStackTrace) e.printStackTrace();
         addErrorText(e.getMessage()+"\n"+Test.getErrorMessageText(e));
      }
      
      return copyState;
   }
   
   /**
    * Hands the whole checkbox array to Test.writeOptionsToFile, so all current selections are
    * passed together; this runs on every checkbox click.
    */
   public void setCopyState() {
      try {
         Test.writeOptionsToFile(null, jCheckBoxMenuItemOptions, null, null, null);
      } catch(Exception e) {
         if(Test.enableStackTrace) e.printStackTrace();
         addErrorText(e.getMessage()+"\n"+Test.getErrorMessageText(e));
      }
   }
   
   /**
    * Dispatches on the event source; the three dialog items each run their dialog on a new thread,
    * so this handler returns to the event thread at once.
    */
   public void actionPerformed(final ActionEvent e) {
      final MyDebrisCalculator myDebrisCalculator = this;
      if(e.getSource() == addPlayer) {
         Thread thread = new Thread(new Runnable() {
            public void run() {
               MyAddPlayerDialog.displayDialog(myDebrisCalculator);
            }
         });
         thread.start();
      } else if(e.getSource() == removePlayer) {
         //remove player
         int selectedRow = tableDebrisShareFinalResults.getSelectedRow();
         // Nothing happens without a selected row; with several selected, getSelectedRow gives the
         // lowest one.
         if(selectedRow < 0) return;
         String playerName = (String)tableDebrisShareFinalResults.getValueAt(selectedRow, 0);
         // Column 3 holds a Long in every row written by calculateDebrisShare, which this cast
         // relies on.
         Double debrisAmount = ((Long)tableDebrisShareFinalResults.getValueAt(selectedRow, 3)).doubleValue();
         
         // Only rows marked Manually Added are removed; for any other row the item has no effect.
         if(((String)tableDebrisShareFinalResults.getValueAt(selectedRow, 8)).equals("Manually Added")) {
            vecAddedPlayers.remove(new AddedPlayer(playerName, debrisAmount));
            
            try {
               calculateDebrisShare();
            } catch(Exception ex) {
               if(Test.enableStackTrace) ex.printStackTrace();
               addErrorText(ex.getMessage()+"\n"+Test.getErrorMessageText(ex));
            }
         }
      } else if(e.getSource() == addPlayerShare) {
         Thread thread = new Thread(new Runnable() {
            public void run() {
               // getPlayers runs on the new thread as the dialog opens, giving the list the donor
               // and receiver are chosen from.
               MyAddPlayerShareDialog.displayDialog(myDebrisCalculator, getPlayers());
            }
         });
         thread.start();
      } else if(e.getSource() == removePlayerShare) {
         //remove player share
         int selectedRow = tableDebrisShareFinalResults.getSelectedRow();
         if(selectedRow < 0) return;
         // Splits the label that calculateDebrisShare writes as donor donates to receiver back
         // into the two names.
         String tokens[] = ((String)tableDebrisShareFinalResults.getValueAt(selectedRow, 0)).split(" donates to ");
         Double debrisAmount = ((Long)tableDebrisShareFinalResults.getValueAt(selectedRow, 3)).doubleValue();
         
         if(((String)tableDebrisShareFinalResults.getValueAt(selectedRow, 8)).equals("Manually Added")) {
            vecAddedPlayerShares.remove(new AddedPlayerShare(tokens[0], tokens[1], debrisAmount));
            
            try {
               calculateDebrisShare();
            } catch(Exception ex) {
               if(Test.enableStackTrace) ex.printStackTrace();
               addErrorText(ex.getMessage()+"\n"+Test.getErrorMessageText(ex));
            }
         }
      } else if(e.getSource() == addMoreDebris) {
         Thread thread = new Thread(new Runnable() {
            public void run() {
               MyAddDebris.displayDialog(myDebrisCalculator);
            }
         });
         thread.start();
      } else if(e.getSource() == copyCsvClipboard) {
         // CSV copy with the same columns and order as the BBCode copy, but without tags or block
         // splitting, with a comma after every field and with padding removed.
         String object = "";
         String output = "";
         
         int rows[] = tableDebrisShareFinalResults.getSelectedRows();
         // An empty selection copies nothing, so rows[0] below always exists.
         if(rows.length == 0) return;
         String selectedRowData[] = new String[tableDebrisShareFinalResults.getColumnCount()];
         
         // The first line is Profit Ratio:, then a comma and the ratio formatted as in the BBCode
         // copy.
         output = output + 
               ""
               + "Profit Ratio:" + ","
               + String.format(Locale.US, bbCodeFormatValues[5],Test.roundDouble(5,new Double(tableDebrisShareFinalResults.getValueAt(rows[0], 7).toString()))) + "\n";
         
         for(int i=0;i<selectedRowData.length;i++) {
            if(i == 7) continue;
            if(jCheckBoxMenuItemOptions[i].isSelected()) output = output + String.format(Locale.US,bbCodeFormatHeader[i]+",", tableDebrisShareFinalResults.getColumnName(i));
         }
         output = output 
               + "\n";
         
         object = object+output;
         int packageLength = object.length();
         
         for(int i=0;i<rows.length;i++) {
            output = "";
            
            for(int j=0;j<selectedRowData.length;j++) {
               if(j == 7) continue;
               if(jCheckBoxMenuItemOptions[j].isSelected()) {
                  selectedRowData[j] = tableDebrisShareFinalResults.getValueAt(rows[i], j).toString();
                  
                  // String values are wrapped in quotes so names containing commas stay one field;
                  // Double values are rounded to five places and printed with three decimals.
                  if(bbCodeClass[j] == String.class) {
                     //string
                     output = output + String.format(Locale.US,"\""+bbCodeFormatValues[j]+"\",",selectedRowData[j]);
                  } else if(bbCodeClass[j] == Double.class) {
                     //double
                     output = output + String.format(Locale.US,bbCodeFormatValues[j]+",",Test.roundDouble(5,new Double(selectedRowData[j])));
                  }
               }
            }
            output = output + "\n";
            
            // After each row the pattern below is run over all text so far, deleting every run of
            // two or more spaces or tabs; a quoted name padded with 26 spaces before Bob Smith
            // becomes "Bob Smith", keeping its single inner space.
            object = object+output;
            packageLength = packageLength + output.length();
            //strip the padding from everything collected so far
            object = object.replaceAll("[ \t][ \t]+", "");
         }
         
         object = object+"\n";
         
         // Placed on the system clipboard as plain text, with no owner to notify when it is
         // replaced.
         Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
         
         clipBoard.setContents(new StringSelection(object.toString()), null);
      } else {
         // Any other source is one of the column checkboxes.
         setCopyState();
      }
   }

   public void mouseEntered(MouseEvent evt) {
   }

   public void mouseExited(MouseEvent evt) {
   }

   /**
    * Both press and release are passed on because isPopupTrigger is true on press on some
    * platforms and on release on others; only the right button is considered.
    */
   public void mousePressed(MouseEvent evt) {
      if(evt.getButton() == MouseEvent.BUTTON3) {
         maybeShowPopup(evt);
      }
   }

   public void mouseReleased(MouseEvent evt) {
      if(evt.getButton() == MouseEvent.BUTTON3) {
         maybeShowPopup(evt);
      }
   }

   public void mouseClicked(MouseEvent evt) {
   }

   public void maybeShowPopup(MouseEvent e) {
      if(e.isPopupTrigger()) {
         // Shown five pixels up and left of the pointer so the first item sits under it.
         jPopupMenu.show(e.getComponent(), e.getX()-5, e.getY()-5);
      }
   }

   /**
    * Each pass of the loop reads this panel's own parent again, so only the immediate parent is
    * tested; when it is not a MyCalculator the text is dropped silently.
    */
   public void addErrorText(String textToAdd) {
      Container parent = this.getParent();
      for(int i=0;i<10;i++) {
         parent = this.getParent();
         if(parent instanceof MyCalculator) {
            ((MyCalculator)parent).addErrorText(textToAdd);
            break;
         }
      }
   }

   /**
    * Returns the screen position of the immediate parent's top-left corner when that parent is a
    * MyCalculator, and (0, 0) otherwise; the loop tests the same parent each time.
    */
   public Point getParentCoordinates() {
      Point parentCoordinates = new Point(0, 0);
      
      Container parent = this.getParent();
      for(int i=0;i<10;i++) {
         parent = this.getParent();
         if(parent instanceof MyCalculator) {
            SwingUtilities.convertPointToScreen(parentCoordinates, ((MyCalculator)parent));
            break;
         }
      }
      
      return parentCoordinates;
   }

   /**
    * The listener detaches itself first so the setValueAt calls below, and those inside
    * calculateDebrisShare, do not call this method again, then reattaches at the end.
    */
   public void tableChanged(TableModelEvent e) {
      try {
         tableDebrisShare.getModel().removeTableModelListener(this);
         tableDebrisShare.editCellAt(0, 0);
         
         // Only cell updates lead to recalculation; inserted or deleted rows do not.
         if (e.getType() == TableModelEvent.UPDATE) {
            int col  = e.getColumn();
            if(vecWatchedColumns.contains(col)) {
               // For a single cell edit the first and last rows are the same, so this is the
               // edited row.
               int row = e.getLastRow();
               Boolean updatedBooleanValue = (Boolean)tableDebrisShare.getValueAt(row, col);
               
               // The guild name sits in the column right after its checkbox: 1 for attacker
               // guilds, 5 for defender guilds.
               String guild = (String)tableDebrisShare.getValueAt(row, col+1);
               
               for(int i=0;i<tableDebrisShare.getRowCount();i++) {
                  String tempGuild = (String)tableDebrisShare.getValueAt(i, col+1);
                  
                  // Every row with the same guild text, the edited row included, gets the new
                  // checkbox value.
                  if(tempGuild != null && tempGuild.equals(guild)) {
                     if(col == 0) {
                        //attacker guild check box: flip the sign of the pillage
                        Double pirateRoutes = new Double((String)tableDebrisShare.getValueAt(i, 11));
                        pirateRoutes = new Double(pirateRoutes.doubleValue()*-1);
                        tableDebrisShare.setValueAt(pirateRoutes.toString(), i, 11);
                     }
                     // Written while detached, so setting the other rows does not fire this method
                     // again.
                     tableDebrisShare.setValueAt(updatedBooleanValue, i, col);
                  }
               }
            }
            // Runs after any update, including edits to the location box or the two Double
            // columns, not only the guild boxes.
            calculateDebrisShare();
         }
         
         tableDebrisShare.getModel().addTableModelListener(this);
      } catch(Exception ex) {
         if(Test.enableStackTrace) ex.printStackTrace();
         addErrorText(ex.getMessage()+"\n"+Test.getErrorMessageText(ex));
      }
   }
   
   /**
    * Rebuilds the results in four passes: pick participating rows and sum their debris, fleet lost
    * and repair cost; write each row's collection into column 12; group rows by player; refill the
    * results with player rows, manual players, manual donations and a totals row. The ratio is
    * projected debris over summed fleet lost plus repair cost, and a share is that ratio times the
    * player's fleet lost plus repairs, minus trades and positive pillage.
    */
   public void calculateDebrisShare() throws Exception {
      // Cleared first so cells from an earlier run do not stay marked.
      vecTableCells.clear();
      
      Double debrisTotal = new Double("0");
      Double playerCombatCount = new Double("0");
      Double addedPlayerCount = new Double("0");
      
      for(int i=0;i<tableDebrisShare.getRowCount();i++) {
         //debris plus pirated routes, plus the pillage when it is positive
         Double debrisRow = new Double((String)tableDebrisShare.getValueAt(i, 10))+(Double)tableDebrisShare.getValueAt(i, 15);
         Double pillageRow = new Double((String)tableDebrisShare.getValueAt(i, 11));
         // Example: debris 1000, pirated routes 50 and pillage 200 give 1250; a pillage of -200
         // gives 1050.
         if(pillageRow > 0) {
            debrisRow = debrisRow+pillageRow;
         }
         
         // The attacker side counts when boxes 0, 2 and 13 are all checked, and only otherwise is
         // the defender side tried, so a row contributes one side at most. Calculate checks every
         // box, so each new row starts on the attacker side.
         if((Boolean)tableDebrisShare.getValueAt(i, 0)
               && (Boolean)tableDebrisShare.getValueAt(i, 2)
               && (Boolean)tableDebrisShare.getValueAt(i, 13)) {
            // The attacker's fleet lost from column 8 goes into playerCombatCount, and the row's
            // repair cost from column 16 into addedPlayerCount.
            Double fleetLostAttacker = new Double((String)tableDebrisShare.getValueAt(i, 8));
            Double repairCostRow = (Double)tableDebrisShare.getValueAt(i, 16);
            
            // These six cells mark an attacker row; the grouping passes read the first cell of a
            // row and skip the next five, so each participating row must add exactly six.
            vecTableCells.add(new TableCell(i, 1));
            vecTableCells.add(new TableCell(i, 3));
            vecTableCells.add(new TableCell(i, 8));
            vecTableCells.add(new TableCell(i, 10));
            vecTableCells.add(new TableCell(i, 11));
            vecTableCells.add(new TableCell(i, 14));
            
            if(fleetLostAttacker != null) {
               playerCombatCount = playerCombatCount+fleetLostAttacker;
            }
            if(repairCostRow != null) {
               addedPlayerCount = addedPlayerCount+repairCostRow;
            }
         } else if((Boolean)tableDebrisShare.getValueAt(i, 4)
               && (Boolean)tableDebrisShare.getValueAt(i, 6)
               && (Boolean)tableDebrisShare.getValueAt(i, 13)) {
            // Defender side: boxes 4, 6 and 13, fleet lost from column 9, and cells 5, 7, 9, 10,
            // 11 and 14.
            Double fleetLostDefender = new Double((String)tableDebrisShare.getValueAt(i, 9));
            Double repairCostRow = (Double)tableDebrisShare.getValueAt(i, 16);
            
            vecTableCells.add(new TableCell(i, 5));
            vecTableCells.add(new TableCell(i, 7));
            vecTableCells.add(new TableCell(i, 9));
            vecTableCells.add(new TableCell(i, 10));
            vecTableCells.add(new TableCell(i, 11));
            vecTableCells.add(new TableCell(i, 14));
            
            if(fleetLostDefender != null) {
               playerCombatCount = playerCombatCount+fleetLostDefender;
            }
            if(repairCostRow != null) {
               addedPlayerCount = addedPlayerCount+repairCostRow;
            }
         }
         
         // A row's debris counts when either side's guild and player boxes are checked along with
         // its location box, the same rows the two branches above accept.
         if(debrisRow != null && (((Boolean)tableDebrisShare.getValueAt(i, 0)
               && (Boolean)tableDebrisShare.getValueAt(i, 2))
               || ((Boolean)tableDebrisShare.getValueAt(i, 4)
                  && (Boolean)tableDebrisShare.getValueAt(i, 6))) && (Boolean)tableDebrisShare.getValueAt(i, 13)) {
            debrisTotal = debrisTotal+debrisRow;
         }
      }
      
      // Amounts added through addExtraDebris join the battle debris here.
      Double debrisProjectedTotal = debrisTotal+new Double(extraDebris);
      int lostColumn = 8;
      int destroyedColumn = 9;
      int collectionColumn = 12;
      
      // With no fleet lost at all, the number of input rows stands in for it in the divisor.
      if(playerCombatCount.doubleValue() == 0.0) {
         playerCombatCount = (double)(tableDebrisShare.getRowCount());
      }
      
      //collection column of the input table
      for(int i=0;i<tableDebrisShare.getRowCount();i++) {
         // Column 12 of a participating row becomes ratio times (fleet lost + repair cost) minus
         // (pillage + pirated routes), with a loss of 0 counted as 1. Example: 10000 debris over
         // 5000 lost gives ratio 2, so an attacker with 1000 lost, no repairs and 200 pillage gets
         // 1800.0.
         if(vecTableCells.contains(new TableCell(i, 14))) {
            Double repairCostRow = (Double)tableDebrisShare.getValueAt(i, 16);
            Double piratedRoutes = (Double)tableDebrisShare.getValueAt(i, 15);
            Double pillageRow = new Double((String)tableDebrisShare.getValueAt(i, 11));
            
            // An attacker row has its column 8 cell marked and a defender row its column 9 cell,
            // which chooses whose fleet lost is used.
            if(vecTableCells.contains(new TableCell(i, lostColumn))) {
               Double fleetLost = new Double((String)tableDebrisShare.getValueAt(i, lostColumn));
               if(fleetLost.doubleValue() == 0.0) {
                  fleetLost = fleetLost+1.0;
               }
               tableDebrisShare.setValueAt(new Double(debrisProjectedTotal.doubleValue()/(playerCombatCount.doubleValue()+addedPlayerCount.doubleValue())
                     *(fleetLost.doubleValue()+repairCostRow.doubleValue())-(pillageRow.doubleValue()+piratedRoutes.doubleValue())).toString(), i, collectionColumn);
            } else if(vecTableCells.contains(new TableCell(i, destroyedColumn))) {
               // Column 9 holds the defender's losses as parsed from the battle report, so this is
               // the defender's own fleet lost.
               Double fleetLost = new Double((String)tableDebrisShare.getValueAt(i, destroyedColumn));
               if(fleetLost.doubleValue() == 0.0) {
                  fleetLost = fleetLost+1.0;
               }
               tableDebrisShare.setValueAt(new Double(debrisProjectedTotal.doubleValue()/(playerCombatCount.doubleValue()+addedPlayerCount.doubleValue())
                     *(fleetLost.doubleValue()+repairCostRow.doubleValue())-(pillageRow.doubleValue()+piratedRoutes.doubleValue())).toString(), i, collectionColumn);
            }
         } else {
            // Rows outside the share show 0 in column 12.
            tableDebrisShare.setValueAt("0", i, collectionColumn);
         }
      }
      
      //gather the data per player
      Vector<CombatPlayerData> vecCombatPlayerData = new Vector<CombatPlayerData>(101);
      // Each participating row has six consecutive cells here; the first one handled fills a
      // record, and i+5 plus the loop step jumps to the next row's first cell.
      for(int i=0;i<vecTableCells.size();i++) {
         CombatPlayerData combatPlayerData = new CombatPlayerData();
         TableCell tableCell = vecTableCells.get(i);
         
         // An attacker row is known by its marked column 3 cell: the name comes from column 3,
         // fleet lost from 8 and destroyed from 9.
         if(vecTableCells.contains(new TableCell(tableCell.row, 3))) {
            combatPlayerData.player = (String)tableDebrisShare.getValueAt(tableCell.row, 3);
            combatPlayerData.fleetLost = new Double((String)tableDebrisShare.getValueAt(tableCell.row, 8));
            combatPlayerData.fleetDestroyed = new Double((String)tableDebrisShare.getValueAt(tableCell.row, 9));
            combatPlayerData.debris = new Double((String)tableDebrisShare.getValueAt(tableCell.row, 12));
            combatPlayerData.pillage = new Double((String)tableDebrisShare.getValueAt(tableCell.row, 11));
            Double tradeCost = (Double)tableDebrisShare.getValueAt(tableCell.row, 15);
            Double repairCost = (Double)tableDebrisShare.getValueAt(tableCell.row, 16);
            if(tradeCost != null) {
               combatPlayerData.trades = combatPlayerData.trades + new Double(tradeCost.doubleValue());
            } else {
               combatPlayerData.trades = combatPlayerData.trades + new Double(0);
            }
            if(repairCost != null) {
               combatPlayerData.repairs = combatPlayerData.repairs + new Double(repairCost.doubleValue());
            } else {
               combatPlayerData.repairs = combatPlayerData.repairs + new Double(0);
            }
            //skip the other cells of this row
            i = i+5;
         } else if(vecTableCells.contains(new TableCell(tableCell.row, 7))) {
            // For a defender the name is column 7 and columns 8 and 9 swap roles, so fleet lost
            // comes from 9 and destroyed from 8.
            combatPlayerData.player = (String)tableDebrisShare.getValueAt(tableCell.row, 7);
            combatPlayerData.fleetLost = new Double((String)tableDebrisShare.getValueAt(tableCell.row, 9));
            combatPlayerData.fleetDestroyed = new Double((String)tableDebrisShare.getValueAt(tableCell.row, 8));
            combatPlayerData.debris = new Double((String)tableDebrisShare.getValueAt(tableCell.row, 12));
            combatPlayerData.pillage = new Double((String)tableDebrisShare.getValueAt(tableCell.row, 11));
            Double tradeCost = (Double)tableDebrisShare.getValueAt(tableCell.row, 15);
            Double repairCost = (Double)tableDebrisShare.getValueAt(tableCell.row, 16);
            if(tradeCost != null) {
               combatPlayerData.trades = combatPlayerData.trades + new Double(tradeCost.doubleValue());
            } else {
               combatPlayerData.trades = combatPlayerData.trades + new Double(0);
            }
            if(repairCost != null) {
               combatPlayerData.repairs = combatPlayerData.repairs + new Double(repairCost.doubleValue());
            } else {
               combatPlayerData.repairs = combatPlayerData.repairs + new Double(0);
            }
            //skip the other cells of this row
            i = i+5;
         } else {
            continue;
         }
         // Records are equal by name, so a player found in several battles is merged: losses of
         // 1000 and 500 become one record of 1500.
         if(!vecCombatPlayerData.contains(combatPlayerData)) {
            vecCombatPlayerData.add(combatPlayerData);
         } else {
            vecCombatPlayerData.get(vecCombatPlayerData.indexOf(combatPlayerData)).add(combatPlayerData);
         }
      }
      
      //clear the table results before displaying data onto it
      ((DefaultTableModel)tableDebrisShareFinalResults.getModel()).setRowCount(0);
      // Totals for the last row, kept as Long and summed from each player's truncated values;
      // manual rows add nothing to them.
      Long fleetDestroyed = new Long("0");
      Long repairCostFinal = new Long("0");
      Long pillageFinal = new Long("0");
      Long tradeCostFinal = new Long("0");
      
      final String format = "%11.4f";
      // The ratio as text: 10000/(5000+0) gives 2.0000 padded to 11 characters. It fills column 7
      // of every row, and both copies parse it back.
      String debrisShare = String.format(Locale.US, format, debrisProjectedTotal.doubleValue()/(playerCombatCount.doubleValue()+addedPlayerCount.doubleValue()));
      
      // Players are listed by name, ignoring case.
      Collections.sort(vecCombatPlayerData);
      
      Double totalAddedDebris = 0.0;
      for(int i=0, iLen=vecAddedPlayers.size();i<iLen;i++) {
         totalAddedDebris = totalAddedDebris + vecAddedPlayers.get(i).debris;
      }
      // Manual players' amounts are spread evenly over the combat players: 300 and 600 added by
      // hand with three combat players deduct 300 from each. With no manual players this is 0.
      Double averageAddedDebris = totalAddedDebris/vecCombatPlayerData.size();
      
      for(int i=0, iLen=vecCombatPlayerData.size();i<iLen;i++) {
         CombatPlayerData combatPlayerData = vecCombatPlayerData.get(i);
         
         // The summed collection values are replaced by a share computed from the player's totals,
         // with negative pillage counted as 0. Example: ratio 2, fleet lost 1500, repairs 0,
         // trades 100 and pillage 200 give 2700.
         combatPlayerData.debris = new Double(debrisProjectedTotal.doubleValue()/(playerCombatCount.doubleValue()+addedPlayerCount.doubleValue())
               *(combatPlayerData.fleetLost.doubleValue()+combatPlayerData.repairs.doubleValue())
               -(combatPlayerData.trades.doubleValue()+Math.max(0.0, combatPlayerData.pillage.doubleValue())));
         
         // The table was emptied above, so each row is inserted here.
         if(i >= tableDebrisShareFinalResults.getRowCount()) {
            ((DefaultTableModel)tableDebrisShareFinalResults.getModel()).insertRow(i, new Object[] {null, null, null, null, null, null, null, null, null});
         }
         tableDebrisShareFinalResults.setValueAt(combatPlayerData.player, i, 0);
         tableDebrisShareFinalResults.setValueAt(combatPlayerData.fleetLost.longValue(), i, 1);
         tableDebrisShareFinalResults.setValueAt(combatPlayerData.fleetDestroyed.longValue(), i, 2);
         
         //check if any manually add player share debris and add to amount to be debris shared
         Double addedPlayerShareDebris = -1.0;
         // -1.0 marks that the player donates nothing; otherwise the amounts of all their
         // donations are summed.
         for(int j=0, jLen=vecAddedPlayerShares.size();j<jLen;j++) {
            AddedPlayerShare addedPlayerShare = vecAddedPlayerShares.get(j);

            if(addedPlayerShare.playerDonating.equals(combatPlayerData.player)) {
               if(addedPlayerShareDebris.doubleValue() == -1.0) {
                  addedPlayerShareDebris = addedPlayerShare.debris;
               } else {
                  addedPlayerShareDebris = addedPlayerShareDebris + addedPlayerShare.debris;
               }
            }
         }

         // Column 3 is the share less the average manual amount and less the player's donations,
         // each truncated to a whole number first; a share of 2700.9 with average 300 and
         // donations 100 shows 2300.
         if(!averageAddedDebris.isNaN()) {
            if(addedPlayerShareDebris.doubleValue() == -1.0) {
               tableDebrisShareFinalResults.setValueAt(combatPlayerData.debris.longValue()-averageAddedDebris.longValue(), i, 3);
            } else {
               tableDebrisShareFinalResults.setValueAt(combatPlayerData.debris.longValue()-averageAddedDebris.longValue()-addedPlayerShareDebris.longValue(), i, 3);
            }
         } else {
            if(addedPlayerShareDebris.doubleValue() == -1.0) {
               tableDebrisShareFinalResults.setValueAt(combatPlayerData.debris.longValue(), i, 3);
            } else {
               tableDebrisShareFinalResults.setValueAt(combatPlayerData.debris.longValue()-addedPlayerShareDebris.longValue(), i, 3);
            }
         }
         
         // Repairs, pillage and trades show the player's summed values truncated, pillage keeping
         // its sign.
         tableDebrisShareFinalResults.setValueAt(combatPlayerData.repairs.longValue(), i, 4);
         tableDebrisShareFinalResults.setValueAt(combatPlayerData.pillage.longValue(), i, 5);
         tableDebrisShareFinalResults.setValueAt(combatPlayerData.trades.longValue(), i, 6);
         tableDebrisShareFinalResults.setValueAt(debrisShare, i, 7);
         // Column 8 shows the equation with this player's numbers, for example
         // (10000.0/(5000.0+0.0))*(1500.0+0.0)-(100.0+200.0).
         tableDebrisShareFinalResults.setValueAt(new String("(" + debrisProjectedTotal + "/(" + playerCombatCount + "+" + addedPlayerCount + "))*(" + combatPlayerData.fleetLost + "+" + combatPlayerData.repairs + ")-(" + combatPlayerData.trades + "+" + Math.max(0.0, combatPlayerData.pillage.doubleValue()) + ")"), i, 8);
         
         fleetDestroyed = fleetDestroyed + combatPlayerData.fleetDestroyed.longValue();
         repairCostFinal = repairCostFinal + combatPlayerData.repairs.longValue();
         pillageFinal = pillageFinal + combatPlayerData.pillage.longValue();
         tradeCostFinal = tradeCostFinal + combatPlayerData.trades.longValue();
      }
      
      //manually added players
      for(int i=0, iLen=vecAddedPlayers.size();i<iLen;i++) {
         AddedPlayer addedPlayer = vecAddedPlayers.get(i);
         // Manual players follow the combat players, so their rows start at the combat player
         // count.
         int row = vecCombatPlayerData.size()+i;
         if(row >= tableDebrisShareFinalResults.getRowCount()) {
            ((DefaultTableModel)tableDebrisShareFinalResults.getModel()).insertRow(row, new Object[] {null, null, null, null, null, null, null, null, null});
         }
         tableDebrisShareFinalResults.setValueAt(addedPlayer.playerName, row, 0);
         tableDebrisShareFinalResults.setValueAt(0, row, 1);
         tableDebrisShareFinalResults.setValueAt(0, row, 2);
         tableDebrisShareFinalResults.setValueAt(addedPlayer.debris.longValue(), row, 3);
         tableDebrisShareFinalResults.setValueAt(0, row, 4);
         tableDebrisShareFinalResults.setValueAt(0, row, 5);
         tableDebrisShareFinalResults.setValueAt(0, row, 6);
         tableDebrisShareFinalResults.setValueAt(debrisShare, row, 7);
         // This marker is what getPlayers skips and what lets the remove items act on the row.
         tableDebrisShareFinalResults.setValueAt("Manually Added", row, 8);
      }
      
      //manually added player shares
      for(int i=0, iLen=vecAddedPlayerShares.size();i<iLen;i++) {
         AddedPlayerShare addedPlayerShare = vecAddedPlayerShares.get(i);
         // Donations follow the manual players.
         int row = vecAddedPlayers.size()+vecCombatPlayerData.size()+i;
         if(row >= tableDebrisShareFinalResults.getRowCount()) {
            ((DefaultTableModel)tableDebrisShareFinalResults.getModel()).insertRow(row, new Object[] {null, null, null, null, null, null, null, null, null});
         }
         // Label format that the remove-share item splits on.
         tableDebrisShareFinalResults.setValueAt(addedPlayerShare.playerDonating+" donates to "+addedPlayerShare.playerTaking, row, 0);
         tableDebrisShareFinalResults.setValueAt(0, row, 1);
         tableDebrisShareFinalResults.setValueAt(0, row, 2);
         // The donated amount appears on this row and is subtracted from the donor's column 3, but
         // it is not added to any total.
         tableDebrisShareFinalResults.setValueAt(addedPlayerShare.debris.longValue(), row, 3);
         tableDebrisShareFinalResults.setValueAt(0, row, 4);
         tableDebrisShareFinalResults.setValueAt(0, row, 5);
         tableDebrisShareFinalResults.setValueAt(0, row, 6);
         tableDebrisShareFinalResults.setValueAt(debrisShare, row, 7);
         tableDebrisShareFinalResults.setValueAt("Manually Added", row, 8);
      }
      
      // add totals to last row of the table
      int i = tableDebrisShareFinalResults.getRowCount();
      ((DefaultTableModel)tableDebrisShareFinalResults.getModel()).insertRow(i, new Object[] {null, null, null, null, null, null, null, null, null});

      // The totals row always comes last; column 1 is the fleet-lost sum used in the divisor, or
      // the row count that replaced it, and column 3 the projected debris including extra debris.
      tableDebrisShareFinalResults.setValueAt("Totals:", i, 0);
      tableDebrisShareFinalResults.setValueAt(playerCombatCount.longValue(), i, 1);
      tableDebrisShareFinalResults.setValueAt(fleetDestroyed.longValue(), i, 2);
      tableDebrisShareFinalResults.setValueAt(debrisProjectedTotal.longValue(), i, 3);
      tableDebrisShareFinalResults.setValueAt(repairCostFinal.longValue(), i, 4);
      tableDebrisShareFinalResults.setValueAt(pillageFinal.longValue(), i, 5);
      tableDebrisShareFinalResults.setValueAt(tradeCostFinal.longValue(), i, 6);
      tableDebrisShareFinalResults.setValueAt(debrisShare, i, 7);
      tableDebrisShareFinalResults.setValueAt("((Fleet_Lost+Repairs)*Profit_Ratio)-(Trades+Pillage)=Debris_Share_to_Pick_up", i, 8);
   }
   
   /**
    * Per-player totals used for grouping: equal by exact name, ordered by name ignoring case.
    */
   private static class CombatPlayerData implements Comparable<CombatPlayerData> {
      
      String player;
      Double fleetLost = new Double("0");
      Double fleetDestroyed = new Double("0");
      Double debris = new Double("0");
      Double repairs = new Double("0");
      Double trades = new Double("0");
      Double pillage = new Double("0");
      
      public boolean equals(Object o) {
         if(o instanceof CombatPlayerData) {
            CombatPlayerData combatPlayerData = (CombatPlayerData)o;
            
            return player.equals(combatPlayerData.player);
         }
         
         return false;
      }
      
      public int compareTo(CombatPlayerData o) {
         return this.player.compareToIgnoreCase(o.player);
      }

      /**
       * Adds another record's six amounts into this one; the caller keeps this record and drops
       * the other.
       */
      public void add(CombatPlayerData combatPlayerData) {
         this.fleetLost = this.fleetLost + combatPlayerData.fleetLost;
         this.fleetDestroyed = this.fleetDestroyed + combatPlayerData.fleetDestroyed;
         this.debris = this.debris + combatPlayerData.debris;
         this.repairs = this.repairs + combatPlayerData.repairs;
         this.trades = this.trades + combatPlayerData.trades;
         this.pillage = this.pillage + combatPlayerData.pillage;
      }

      public String toString() {
         StringBuilder stringBuilder = new StringBuilder();
         stringBuilder.append("Player ").append(player);
         stringBuilder.append("\n\tFleetLost ").append(fleetLost);
         stringBuilder.append("\n\tFleetDestroyed ").append(fleetDestroyed);
         stringBuilder.append("\n\tDebris ").append(debris);
         stringBuilder.append("\n\tRepairs ").append(repairs);
         stringBuilder.append("\n\tTrades ").append(trades);
         stringBuilder.append("\n\tPillage ").append(pillage);
         
         return stringBuilder.toString();
      }
   }
	
   /**
    * Row and column pair of the input table compared by value, so Vector.contains finds a cell
    * from a freshly built instance.
    */
   private class TableCell {
      
      int row;
      int column;
      public TableCell(int row, int column) {
         this.row = row;
         this.column = column;
      }
      
      public boolean equals(Object o) {
         if(o instanceof TableCell) {
            TableCell tableCell = (TableCell)o;
            
            return row == tableCell.row && column == tableCell.column;
         }
         
         return false;
      }

      public String toString() {
         return new String("("+row+","+column+")");
      }
   }
   
	//cells taking part in the debris share are pink, the selected row is gray
	private class JTableCustomRenderer extends JTable implements TableCellRenderer {
		/**
		 * Standard renderer that draws each String cell; this class only changes the background it
		 * returns.
		 */
		DefaultTableCellRenderer DEFAULT_RENDERER =  new DefaultTableCellRenderer();
		
		/**
		 * Registers itself as the renderer for String columns only, so the Boolean and Double
		 * columns keep the table's standard renderers.
		 */
		public JTableCustomRenderer() {
			super();
				
			this.setDefaultRenderer(String.class, this);
		}
		
		
		int selectedRow = -1;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			Component component = DEFAULT_RENDERER.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// getSelectedRow gives the lowest selected row, so with several rows selected only
			// that one turns gray.
			selectedRow = this.getSelectedRow();
			
			// Cells in the share are pink; in the selected row they turn gray except the location
			// name in column 14, which stays pink. Every branch sets a background because the
			// delegate returns one component for all cells.
			if(vecTableCells.contains(new TableCell(row, column))) {
			   component.setBackground(Color.pink);
			   if(row == selectedRow && column != 14) {
			      component.setBackground(Color.gray);
			   }
			} else if(row == selectedRow) {
				component.setBackground(Color.gray);
			} else {
				component.setBackground(Color.white);
			}
			
			component.repaint();
			
			return component;
		}
	}
   
   // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
   private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane1 = new JScrollPane();
        textAreaDebrisShare = new JTextAreaUndoable(null, null);
        jScrollPane2 = new JScrollPane();
        // The input table is the custom renderer subclass so participating cells are colored.
        tableDebrisShare = new JTableCustomRenderer();
        buttonDebrisShare = new JButton();
        debrisShareLabel = new JLabel();
        jScrollPane3 = new JScrollPane();
        tableDebrisShareFinalResults = new JTable();

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        textAreaDebrisShare.setColumns(20);
        textAreaDebrisShare.setRows(5);
        textAreaDebrisShare.setName("textAreaDebrisShare"); // NOI18N
        jScrollPane1.setViewportView(textAreaDebrisShare);

        jScrollPane2.setName("jScrollPane2"); // NOI18N

        tableDebrisShare.setFont(new Font("Courier New", 0, 12));
        // Seventeen columns: 0 to 7 pair a checkbox with text for attacker guild, attacker,
        // defender guild and defender; 8 to 12 hold lost, destroyed, debris, pillage and
        // collection as text that the calculation parses; 13 and 14 are the location box and name;
        // 15 and 16 hold Double amounts.
        tableDebrisShare.setModel(new DefaultTableModel(
            new Object [][] {
                {new Boolean(false), null, new Boolean(false), null, null, null, null, null, null, null, null, null, null, null, null, new Double(0), new Double(0)}
            },
            new String [] {
                "Guild", "Attacker", "Player", "Attacker", "Guild", "Defender", "Player", "Defender", "Lost", "Destroyed", "Debris", "Pillage", "Collection", "Location", "Name", "Pirated Routes", "Repair Cost"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.Boolean.class, java.lang.String.class, java.lang.Boolean.class, java.lang.String.class, java.lang.Boolean.class, java.lang.String.class, java.lang.Boolean.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.Boolean.class, java.lang.String.class, java.lang.Double.class, java.lang.Double.class
            };
            // Only the five checkboxes and the two Double columns can be edited, and each such
            // edit goes through tableChanged.
            boolean[] canEdit = new boolean [] {
                true, false, true, false, true, false, true, false, false, false, false, false, false, true, false, true, true
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tableDebrisShare.setName("tableDebrisShare"); // NOI18N
        jScrollPane2.setViewportView(tableDebrisShare);

        buttonDebrisShare.setText("Calculate Debris Sharing");
        buttonDebrisShare.setName("buttonDebrisShare"); // NOI18N
        buttonDebrisShare.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonDebrisShareActionPerformed(evt);
            }
        });

        debrisShareLabel.setText("Copy and paste the complete battle details from your guild's Combat Board");
        debrisShareLabel.setName("debrisShareLabel"); // NOI18N

        jScrollPane3.setName("jScrollPane3"); // NOI18N

        // Nine result columns; DefaultTableModel pads the seven-value starting row out to the
        // column count.
        tableDebrisShareFinalResults.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null, null, null, null}
            },
            new String [] {
                "Player", "Total Fleet Lost", "Total Fleet Destroyed", "Total Debris Collection", "Repairs", "Pillage", "Trades", "Profit Ratio", "Debris Share Equation"
            }
        ) {
            // Declared as String so cells render through toString, though the calculation stores
            // Long values in the numeric columns.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class
            };
            // Nothing is editable; only calculateDebrisShare and the Calculate button fill this
            // table.
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        tableDebrisShareFinalResults.setName("tableDebrisShareFinalResults"); // NOI18N
        jScrollPane3.setViewportView(tableDebrisShareFinalResults);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The three scroll panes share the width and grow with the panel; the button and label sit
        // in a row above them.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 1063, Short.MAX_VALUE)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 1063, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(buttonDebrisShare)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(debrisShareLabel))
                    .add(jScrollPane3, GroupLayout.DEFAULT_SIZE, 1063, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(buttonDebrisShare)
                    .add(debrisShareLabel))
                .add(5, 5, 5)
                .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 279, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 279, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane3, GroupLayout.DEFAULT_SIZE, 279, Short.MAX_VALUE)
                .addContainerGap())
        );
    }//GEN-END:initComponents

   /**
    * Parses the pasted text into one TableData per battle, fills the input table with every box
    * checked, runs the calculation, then regroups the marked rows by player and rewrites result
    * columns 0 to 2 and 4 to 6; columns 3, 7 and 8 keep the calculated values. Any exception, such
    * as a number that fails to parse, stops the run and is reported.
    */
   private void buttonDebrisShareActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonDebrisShareActionPerformed
      try {
         ((DefaultTableModel)tableDebrisShareFinalResults.getModel()).setRowCount(0);
         ((DefaultTableModel)tableDebrisShare.getModel()).setRowCount(0);
   
         // Lines are scanned in order; a battle starts at each line containing Location and lasts
         // until the next one.
         String textAreaModeratorText[] = textAreaDebrisShare.getText().split("\n");
   
         String regexLocation = ".*Location.*";
         String regexAttackerForce = ".*Attack Force.*";
         String regexDefenderForce = ".*Defensive Force.*";
         String regexDebris = ".*debris in space.*";
         String regexPillage = ".*Attacker got [0-9]+ credits for pillaging.*";
         String regexPlayer = ".*Player.*";
         String regexLosses = ".*Total cost of units destroyed:.*";
         String regexDate = ".*Time.*";
       
         Vector<TableData> vecTableData = new Vector<TableData>(11);
         for(int i=0;i<textAreaModeratorText.length;i++) {
            if(textAreaModeratorText[i].matches(regexLocation)) {
               // Takes the parenthesised text at the end of the line when it starts with a letter,
               // two digits and a colon, as in (A12:34:56) giving A12:34:56; without such a match
               // the whole line is kept.
               TableData tableData = new TableData(textAreaModeratorText[i].replaceAll(".*\\(([A-Za-z][0-9][0-9]:.*)\\)$", "$1"));
   
               // k scans forward from the location line; the inner loops move k to where they stop
               // so the checks below look at that line in the same pass.
               for(int k=i+1;k<textAreaModeratorText.length;k++) {
                  if(textAreaModeratorText[k].matches(regexAttackerForce)) {
                     for(int l=k+1;l<textAreaModeratorText.length;l++) {
                        // Each Player line overwrites the last, so the final one of the section is
                        // kept; Player [GLD] Hero lvl 5 gives Hero as the name and [GLD] as the
                        // guild.
                        if(textAreaModeratorText[l].matches(regexPlayer)) {
                           tableData.setAttacker(textAreaModeratorText[l].replaceAll(".*\\[.*\\] (.*?) *(lvl|\\().*", "$1"));
                           tableData.setAttackerGuild(textAreaModeratorText[l].replaceAll(".*(\\[.*\\]).*", "$1"));
                        } else if(textAreaModeratorText[l].matches(regexDefenderForce)) {
                           // Stops at the defensive section and leaves k on it so the test just
                           // below handles it in the same pass.
                           k = l;
                           break;
                        }
                     }
                  }
                  if(textAreaModeratorText[k].matches(regexDefenderForce)) {
                     for(int m=k+1;m<textAreaModeratorText.length;m++) {
                        if(textAreaModeratorText[m].matches(regexPlayer)) {
                           tableData.setDefender(textAreaModeratorText[m].replaceAll(".*\\[.*\\] (.*?) *(lvl|\\().*", "$1"));
                           tableData.setDefenderGuild(textAreaModeratorText[m].replaceAll(".*(\\[.*\\]).*", "$1"));
                        } else if(textAreaModeratorText[m].matches(regexLosses)) {
                           // From a line such as Total cost of units destroyed: Attacker: 1200
                           // Defender: 800 this takes 1200 and 800; when a label is missing the
                           // whole line is passed on and new Long throws.
                           String attackerLost = textAreaModeratorText[m].replaceAll(".*Attacker:[ \t]*([0-9]+).*", "$1");
                           tableData.setAttackerLost(attackerLost);
                           String defenderLost = textAreaModeratorText[m].replaceAll(".*Defender:[ \t]*([0-9]+).*", "$1");
                           tableData.setDefenderLost(defenderLost);
                        } else if(textAreaModeratorText[m].matches(regexDebris)) {
                           // k is left on the debris line for the test just below.
                           k = m;
                           break;
                        }
                     }
                  }
                  if(textAreaModeratorText[k].matches(regexDebris)) {
                     // Removes every non-digit, so 12,345 debris in space becomes 12345; all
                     // digits on the line are joined into one number.
                     tableData.setDebris(textAreaModeratorText[k].replaceAll("[^0-9]", ""));
                  }
                  if(textAreaModeratorText[k].matches(regexPillage)) {
                     tableData.setPillage(textAreaModeratorText[k].replaceAll("[^0-9]", ""));
                  }
                  // The whole Time line is stored as the date; it only takes part in equality.
                  if(textAreaModeratorText[k].matches(regexDate)) {
                     tableData.setDate(textAreaModeratorText[k]);
                  }
                  // The next location ends this battle; setting i to k-1 lets the outer loop's
                  // increment land on that line.
                  if(textAreaModeratorText[k].matches(regexLocation)) {
                     //continue the outer loop at the next battle
                     i = k-1;
                     break;
                  }
               }
                  
               // A battle equal in all fields to one already read, such as the same report pasted
               // twice, is added once.
               if(!vecTableData.contains(tableData)) {
                  vecTableData.add(tableData);
               }
            }
         }
         // Detached while filling so each setValueAt does not trigger a recalculation.
         tableDebrisShare.getModel().removeTableModelListener(this);
         // Sorted by location, then attacker name, ignoring case; the regrouping below indexes
         // vecTableData by table row, relying on this order.
         Collections.sort(vecTableData);
         for(int i=0;i<vecTableData.size();i++) {
            if(i >= tableDebrisShare.getRowCount()) {
               ((DefaultTableModel)tableDebrisShare.getModel()).insertRow(i, new Object[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null});
            }
            TableData t = vecTableData.get(i);
   
            // All boxes start checked, which puts every row on the attacker side in
            // calculateDebrisShare; a row counts for the defender only after an attacker box is
            // cleared.
            tableDebrisShare.setValueAt(new Boolean(true), i, 0);
            tableDebrisShare.setValueAt(new Boolean(true), i, 2);
            tableDebrisShare.setValueAt(new Boolean(true), i, 4);
            tableDebrisShare.setValueAt(new Boolean(true), i, 6);
            tableDebrisShare.setValueAt(new Boolean(true), i, 13);
            
            tableDebrisShare.setValueAt(new String(t.attackerGuild), i, 1);
            tableDebrisShare.setValueAt(new String(t.attacker), i, 3);
            tableDebrisShare.setValueAt(new String(t.defenderGuild), i, 5);
            tableDebrisShare.setValueAt(new String(t.defender), i, 7);
            // Counts are stored as text because the model types columns 8 to 11 as String and the
            // calculation casts them to String before parsing.
            tableDebrisShare.setValueAt(new String(t.attackerLost.toString()), i, 8);
            tableDebrisShare.setValueAt(new String(t.defenderLost.toString()), i, 9);
            tableDebrisShare.setValueAt(new String(t.debris.toString()), i, 10);
            tableDebrisShare.setValueAt(new String(t.pillage.toString()), i, 11);
            tableDebrisShare.setValueAt(new String(t.location), i, 14);
            tableDebrisShare.setValueAt(new Double("0"), i, 15);
            tableDebrisShare.setValueAt(new Double("0"), i, 16);
         }         
         // The calculation then runs with the listener detached so its writes to column 12 do not
         // re-enter tableChanged, and the listener is attached once afterwards.
         tableDebrisShare.getModel().addTableModelListener(this);
         tableDebrisShare.getModel().removeTableModelListener(this);
         calculateDebrisShare();
         tableDebrisShare.getModel().addTableModelListener(this);
         
         Vector<CombatPlayerData> vecTempCombatPlayerData = new Vector<CombatPlayerData>(vecTableData.size());
         // Repeats the grouping of calculateDebrisShare, here telling defender rows by their
         // marked column 5 cell, and advances six cells per row as there.
         for(int i=0;i<vecTableCells.size();i++) {
            CombatPlayerData combatPlayerData = null;
            CombatPlayerData combatPlayerData2 = null;
            TableCell tableCell = vecTableCells.get(i);
            TableData tableData = vecTableData.get(tableCell.row);
               
            if(vecTableCells.contains(new TableCell(tableCell.row, 3))) {
               combatPlayerData = new CombatPlayerData();
               combatPlayerData.player = (String)tableDebrisShare.getValueAt(tableCell.row, 3);
               combatPlayerData.fleetLost = new Double((String)tableDebrisShare.getValueAt(tableCell.row, 8));
               combatPlayerData.fleetDestroyed = new Double((String)tableDebrisShare.getValueAt(tableCell.row, 9));
               combatPlayerData.debris = new Double((String)tableDebrisShare.getValueAt(tableCell.row, 12));
               combatPlayerData.pillage = new Double((String)tableDebrisShare.getValueAt(tableCell.row, 11));
               Double tradeCost = (Double)tableDebrisShare.getValueAt(tableCell.row, 15);
               Double addedFleetCost = (Double)tableDebrisShare.getValueAt(tableCell.row, 16);
               if(tradeCost != null) {
                  combatPlayerData.trades = combatPlayerData.trades + new Double(tradeCost.doubleValue());
               } else {
                  combatPlayerData.trades = combatPlayerData.trades + new Double(0);
               }
               if(addedFleetCost != null) {
                  combatPlayerData.repairs = combatPlayerData.repairs + addedFleetCost.doubleValue();
               } else {
                  combatPlayerData.repairs = combatPlayerData.repairs + new Double(0);
               }
               i = i+5;
            } else if(vecTableCells.contains(new TableCell(tableCell.row, 5))) {
               combatPlayerData = new CombatPlayerData();
               combatPlayerData.player = (String)tableDebrisShare.getValueAt(tableCell.row, 7);
               combatPlayerData.fleetLost = new Double((String)tableDebrisShare.getValueAt(tableCell.row, 9));
               combatPlayerData.fleetDestroyed = new Double((String)tableDebrisShare.getValueAt(tableCell.row, 8));
               combatPlayerData.debris = new Double((String)tableDebrisShare.getValueAt(tableCell.row, 12));
               combatPlayerData.pillage = new Double((String)tableDebrisShare.getValueAt(tableCell.row, 11));
               Double tradeCost = (Double)tableDebrisShare.getValueAt(tableCell.row, 15);
               Double addedFleetCost = (Double)tableDebrisShare.getValueAt(tableCell.row, 16);
               if(tradeCost != null) {
                  combatPlayerData.trades = combatPlayerData.trades + new Double(tradeCost.doubleValue());
               } else {
                  combatPlayerData.trades = combatPlayerData.trades + new Double(0);
               }
               if(addedFleetCost != null) {
                  combatPlayerData.repairs = combatPlayerData.repairs + addedFleetCost.doubleValue();
               } else {
                  combatPlayerData.repairs = combatPlayerData.repairs + new Double(0);
               }
               i = i+5;
            } else {
               continue;
            }
            if(!vecTempCombatPlayerData.contains(combatPlayerData)) {
               vecTempCombatPlayerData.add(combatPlayerData);
            } else {
               combatPlayerData2 = vecTempCombatPlayerData.get(vecTempCombatPlayerData.indexOf(combatPlayerData));
               combatPlayerData2.add(combatPlayerData);
            }
         }
         // Sorted the same way as in the calculation, so index i addresses the same player row
         // that the calculation filled.
         Collections.sort(vecTempCombatPlayerData);
         
         for(int i=0;i<vecTempCombatPlayerData.size();i++) {
            CombatPlayerData combatPlayerData = vecTempCombatPlayerData.get(i);
            if(i >= tableDebrisShareFinalResults.getRowCount()) {
               ((DefaultTableModel)tableDebrisShareFinalResults.getModel()).insertRow(i, new Object[] {null, null, null, null, null, null, null, null, null});
            }
            tableDebrisShareFinalResults.setValueAt(combatPlayerData.player, i, 0);
            tableDebrisShareFinalResults.setValueAt(combatPlayerData.fleetLost.longValue(), i, 1);
            tableDebrisShareFinalResults.setValueAt(combatPlayerData.fleetDestroyed.longValue(), i, 2);
            tableDebrisShareFinalResults.setValueAt(combatPlayerData.repairs.longValue(), i, 4);
            tableDebrisShareFinalResults.setValueAt(combatPlayerData.pillage.longValue(), i, 5);
            tableDebrisShareFinalResults.setValueAt(combatPlayerData.trades.longValue(), i, 6);
         }
         
      } catch(Exception e) {
         if(Test.enableStackTrace) e.printStackTrace();
         addErrorText(e.getMessage()+"\n"+Test.getErrorMessageText(e));
      }
   }//GEN-LAST:event_buttonDebrisShareActionPerformed
    
   // Variables declaration - do not modify//GEN-BEGIN:variables
    public JButton buttonDebrisShare;
    public JLabel debrisShareLabel;
    public JScrollPane jScrollPane1;
    public JScrollPane jScrollPane2;
    public JScrollPane jScrollPane3;
    public JTableCustomRenderer tableDebrisShare;
    public JTable tableDebrisShareFinalResults;
    public JTextAreaUndoable textAreaDebrisShare;
    // End of variables declaration//GEN-END:variables
   private static class TableData implements Comparable<TableData> {
      
      /**
       * Text taken from the Location line; together with attacker it sets the sort order.
       */
      String location;
      String attacker;
      String defender;
      String attackerGuild;
      String defenderGuild;
      /**
       * Counts default to 0, so a battle without a loss, debris or pillage line still compares and
       * displays.
       */
      Long attackerLost = new Long(0);
      Long defenderLost = new Long(0);
      Long debris = new Long(0);
      Long pillage = new Long(0);
      String date;
      
      /**
       * Orders by location, then by attacker name, both ignoring case.
       */
      public int compareTo(TableData o) {
         if(this.location.equalsIgnoreCase(o.location)) {
            return this.attacker.compareToIgnoreCase(o.attacker);
         }

         return this.location.compareToIgnoreCase(o.location);
      }

      public TableData(String location) {
         this.location = location;
      }

      public void setDate(String date) {
         this.date = date;
      }

      public void setAttacker(String attacker) {
         this.attacker = attacker;
      }

      public void setDefender(String defender) {
         this.defender = defender;
      }

      public void setAttackerGuild(String attackerGuild) {
         this.attackerGuild = attackerGuild;
      }

      public void setDefenderGuild(String defenderGuild) {
         this.defenderGuild = defenderGuild;
      }

      /**
       * Parses a whole number; any other text throws NumberFormatException, which the button
       * handler reports.
       */
      public void setAttackerLost(String attackerLost) {
         this.attackerLost = new Long(attackerLost);
      }

      public void setDefenderLost(String defenderLost) {
         this.defenderLost = new Long(defenderLost);
      }

      public void setDebris(String debris) {
         this.debris = new Long(debris);
      }

      public void setPillage(String pillage) {
         this.pillage = new Long(pillage);
      }
      
      public void consolidateTableData(TableData tableData) {
         if(this.equals(tableData)) {
            this.attackerLost = this.attackerLost + tableData.attackerLost;
            this.defenderLost = this.defenderLost + tableData.defenderLost;
            this.debris = this.debris + tableData.debris;
            this.pillage = this.pillage + tableData.pillage;
         }
      }
      
      /**
       * All ten fields must match; the single & evaluates every comparison rather than stopping at
       * the first mismatch.
       */
      public boolean equals(Object o) {
         if(o instanceof TableData) {
            TableData tableData = (TableData)o;
            
            return this.location.equals(tableData.location)
               & this.attacker.equals(tableData.attacker)
               & this.defender.equals(tableData.defender)
               & this.attackerGuild.equals(tableData.attackerGuild)
               & this.defenderGuild.equals(tableData.defenderGuild)
               & this.attackerLost.equals(tableData.attackerLost)
               & this.defenderLost.equals(tableData.defenderLost)
               & this.debris.equals(tableData.debris)
               & this.pillage.equals(tableData.pillage)
               & this.date.equals(tableData.date);
         }
         
         return false;
      }

      public String toString() {
         // Fixed-width line with location, both guilds and names, debris and pillage.
         return String.format(Locale.US, "%-12s %6s %20s %6s %20s %9s %9s", location, attackerGuild, attacker, defenderGuild, defender, debris, pillage);
      }
   }
}
