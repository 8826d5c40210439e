/*
 * Builds the program's main window: a scrolling tabbed pane that starts with three numbered
 * calculator tabs, followed by fixed tabs for units, debris share, fleet scheduling, planning,
 * astro building, options, help, battle log and errors, plus a blob tab when one exists. The pane
 * registers itself as key listener on most panels and as change and mouse listener on itself. As a
 * result, keyPressed handles shortcuts from any of them, stateChanged runs on every selection
 * change, and a popup menu inserts and closes tabs. The calculator selection history lives in
 * lastTab and lastTabReverse, and calculator numbering in the static counters numCalcTabs and
 * numCalcClosed, which inserts and closes both update. main builds the pane, then sizes and places
 * the frame near the mouse pointer.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.MouseInfo;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ToolTipManager;

public class MyCalculator extends JTabbedPane implements java.awt.event.KeyListener, javax.swing.event.ChangeListener, java.awt.event.MouseListener {
	/**
	 * Read once when the class loads; the three calculator icons below are drawn from images this
	 * object creates.
	 */
	static MyConstants myConstants=Test.myConstants;
    /**
     * Static so main can put the pane into it before showing it; the title carries the version
     * from MyConstants.
     */
    static JFrame jf=new JFrame("KaHaRculator "+MyConstants.versionNumber);
	MyHelpPane myHelpPane=null;
	AliasManagerPanel aliasManagerPanel=null;
	MyUnitsPanel myUnitsPanel=null;
	
	MyErrorPanel myErrorPanel=null;
	MyOptionsPanel myOptionsPanel=null;
	MyDebrisCalculator myDebrisCalculator=null;
	MyFleetLauncherSchedulerPanel myFleetLauncherSchedulerPanel=null;
	MyLogPanel myLogPanel=null;
	MyAstroBuilder myAstroBuilder=null;
	MyGuildActivityPanel myGuildActivityPanel=null;
	MyBlobPanel myBlobPanel=null;
	/**
	 * Next fresh calculator number. The constructor uses 0, 1 and 2, so the first inserted tab is
	 * "Calculator 3" unless a closed number is waiting.
	 */
	static int numCalcTabs=0;
	/**
	 * -1 means no freed number is waiting; closing a numbered calculator stores the number read
	 * from its tooltip here.
	 */
	static int numCalcClosed=-1;


	ClassLoader classLoader=getClass().getClassLoader();
	/**
	 * The three calculator colours. Insert code identifies a tab's colour by comparing its icon
	 * with these very objects through equals, which ImageIcon inherits from Object, so any other
	 * icon counts as no colour.
	 */
	ImageIcon calcIconRed=new ImageIcon(MyCalculator.this.createImage(myConstants.createCalcIconRed()));
	ImageIcon calcIconGreen=new ImageIcon(MyCalculator.this.createImage(myConstants.createCalcIconGreen()));
	ImageIcon calcIconBlue=new ImageIcon(MyCalculator.this.createImage(myConstants.createCalcIconBlue()));

	/**
	 * Loaded from the classpath under images/, relative to this class's loader.
	 */
	ImageIcon helpIcon=new ImageIcon(classLoader.getResource("images/help.PNG"));
	ImageIcon astroBuilderIcon=new ImageIcon(classLoader.getResource("images/astroBuilder.PNG"));

	
	ImageIcon unitsIcon=new ImageIcon(classLoader.getResource("images/units.PNG"));
	ImageIcon optionsIcon=new ImageIcon(classLoader.getResource("images/options.PNG"));
	ImageIcon errorsIcon=new ImageIcon(classLoader.getResource("images/errors.PNG"));
	ImageIcon aliasCreatorIcon=new ImageIcon(classLoader.getResource("images/alias.PNG"));
	ImageIcon debrisShareIcon=new ImageIcon(classLoader.getResource("images/debris.PNG"));
	ImageIcon fleetLauncherIcon=new ImageIcon(classLoader.getResource("images/launcher.PNG"));
	ImageIcon logIcon=new ImageIcon(classLoader.getResource("images/log.PNG"));
	ImageIcon aliasExtrapolatorIcon=new ImageIcon(classLoader.getResource("images/extrapolator.PNG"));
	ImageIcon plannerIcon=new ImageIcon(classLoader.getResource("images/planner.PNG"));
	ImageIcon blobIcon=new ImageIcon(classLoader.getResource("images/blob.PNG"));
	ImageIcon otherIcons=new ImageIcon(classLoader.getResource("images/others.PNG"));
	

	/**
	 * Calculator tabs in order of last selection, most recent first; 53 is only the starting
	 * capacity.
	 */
	Vector<Component> lastTab=new Vector<Component>(53);
	/**
	 * Calculator tabs stepped back over by Ctrl+3, oldest first, which Ctrl+4 revisits.
	 */
	Vector<Component> lastTabReverse=new Vector<Component>(53);

	/**
	 * Passed to every new MyCalcPanelUi and MyBlobPanel.
	 */
	double factor=.85;
	/**
	 * Class.toString() of the tab that was selected before the current change. It starts empty, so
	 * the first stateChanged saves nothing.
	 */
	String lastSelectedType="";
	/**
	 * Must equal Class.toString() of the panel, "class " plus its name; this matches only while
	 * the panel class stays in the default package.
	 */
	static final String optionsType="class MyOptionsPanel";
	static final String unitsType="class MyUnitsPanel";

	/**
	 * Shown by maybeShowPopup; the constructor adds the items and wires each to its handler.
	 */
	JPopupMenu tabActions=new JPopupMenu();
	JMenuItem menuItemCloseCalculatorTab=new JMenuItem("Close Calculator Tab",calcIconRed);
	JMenuItem menuItemNewTab=new JMenuItem("Insert New Calculator Tab",calcIconGreen);
	JMenuItem menuItemCloseOtherTab=new JMenuItem("Close Other Tab",otherIcons);
	JMenuItem menuItemNewGuildActivityPanel=new JMenuItem("Insert New Operation Planner Tab",plannerIcon);
	JMenuItem menuItemNewDebrisSharePanel=new JMenuItem("Insert New Debris Share Tab",debrisShareIcon);
	JMenuItem menuItemNewFleetSchedulerPanel=new JMenuItem("Insert New Fleet Scheduler Tab",fleetLauncherIcon);
	JMenuItem menuItemNewAstroBuilderPanel=new JMenuItem("Insert New Astro Builder Tab",astroBuilderIcon);
	JMenuItem menuItemNewBlobPanel=new JMenuItem("Insert New Blob Panel Tab",blobIcon);
	JMenuItem menuItemStartTutorial=new JMenuItem("Start a New Tutorial");
	
	/**
	 * Runs on each selection change and is also called directly with null after a tab is removed.
	 * When the units or options panel is being left, it stops that panel's change monitoring and
	 * saves if anything changed. It then records the new type and starts monitoring if needed,
	 * moves a selected calculator to the head of lastTab, prunes both histories and focuses the
	 * calculator's text area.
	 */
	public void stateChanged(javax.swing.event.ChangeEvent e) {
		if (lastSelectedType.equals(unitsType)) {
			myUnitsPanel.stopMonitoringChanges();
			if (myUnitsPanel.didChangesOccur()) {
				myUnitsPanel.saveButtonActionPerformed(null);
			}
		} else
		if (lastSelectedType.equals(optionsType)) {
			myOptionsPanel.stopMonitoringChanges();
			if (myOptionsPanel.didChangesOccur()) {
				myOptionsPanel.writeOptionsFile();
				// Pushes the saved options into the open calculators.
				myOptionsPanel.setCalculatorOptions();
			}
		} 

		// Recorded so the next change knows which panel, if any, must be saved when left.
		lastSelectedType=getSelectedComponent().getClass().toString();

		if (lastSelectedType.equals(unitsType)) {
			myUnitsPanel.startMonitoringChanges();
		} else
		if (lastSelectedType.equals(optionsType)) {
			myOptionsPanel.startMonitoringChanges();
		} 
		
	
		// A reselected calculator moves to the front. For example, [C2, C0, C1] with C1 selected
		// becomes [C1, C2, C0]. Tabs that are not calculators are never recorded.
		if(!lastTab.contains(getSelectedComponent())) {
			if(getSelectedIndex()>=0 && getSelectedComponent() instanceof MyCalcPanelUi) {
				lastTab.add(0,getSelectedComponent());
			}
		} else {
			if(getSelectedIndex()>=0 && getSelectedComponent() instanceof MyCalcPanelUi) {
				lastTab.remove(getSelectedComponent());
				lastTab.add(0,getSelectedComponent());
			}
		}
		
		// Drops tabs that are no longer in the pane from both histories. It walks backwards so that
		// removing an entry does not shift the indexes still to be visited.
		for(int i=lastTab.size()-1;i>=0;i--) {
			if(indexOfComponent(lastTab.get(i))==-1) {
				lastTab.remove(i);
			}
		}
		for(int i=lastTabReverse.size()-1;i>=0;i--) {
			if(indexOfComponent(lastTabReverse.get(i))==-1) {
				lastTabReverse.remove(i);
			}
		}
		
		
		
		Component tmpSelectedComp=getSelectedComponent();
		if (tmpSelectedComp instanceof MyCalcPanelUi) {
			((MyCalcPanelUi)(tmpSelectedComp)).giveFocusToTextArea();
		}
		// Selecting the already selected component leaves the index unchanged, so the model fires
		// no further event and this does not re-enter stateChanged.
		MyCalculator.this.setSelectedComponent(getSelectedComponent());
	}
	
	/*****************************************************************************
	*									keyReleased
	*
	* we don't need it
	*
	*****************************************************************************/
	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}
	/**
	 * Two independent if-chains: the first handles navigation with Ctrl+1 to Ctrl+4, the second
	 * handles closing, inserting, saving and Ctrl+I. Ctrl+1 and Ctrl+2 move one tab left or right,
	 * clamped at the ends, so Ctrl+1 on index 0 stays at 0.
	 */
	public void keyPressed(KeyEvent e) {
		
		if (e.isControlDown() && (e.getKeyCode()==KeyEvent.VK_1)) {
			setSelectedIndex(Math.max(0,getSelectedIndex()-1));
		} else if (e.isControlDown() && (e.getKeyCode()==KeyEvent.VK_2)) {
			setSelectedIndex(Math.min(getTabCount()-1,getSelectedIndex()+1));
		} else if (e.isControlDown() && (e.getKeyCode()==KeyEvent.VK_3)) {
			
			// Ctrl+3 goes back in the calculator history and moves the entry it leaves to
			// lastTabReverse. Selecting a tab also fires stateChanged, which can reorder lastTab.
			// The selected calculator heads lastTab, so it is left first.
			if(lastTab.size()>0 && lastTab.get(0)==getSelectedComponent()) {
				lastTabReverse.add(lastTab.remove(0));
			}
			// Trace: lastTab [C2, C0, C1] with C2 selected. C2 moves to lastTabReverse, selecting
			// C0 lets stateChanged put C0 at the front again, then C0 moves too, which leaves
			// lastTab [C1] and lastTabReverse [C2, C0].
			if(lastTab.size()>0) {
				setSelectedIndex(indexOfComponent(lastTab.get(0)));
				lastTabReverse.add(lastTab.remove(0));
			}
			
		} else if (e.isControlDown() && (e.getKeyCode()==KeyEvent.VK_4)) {
			
			// Takes the oldest entry. Continuing the trace, C2 is selected, stateChanged puts it
			// back at the head of lastTab giving [C2, C1], and lastTabReverse becomes [C0].
			if(lastTabReverse.size()>0) {
				setSelectedIndex(indexOfComponent(lastTabReverse.get(0)));
				lastTabReverse.remove(0);
			}
			
		} else if (e.isAltDown() && (e.getKeyCode()==KeyEvent.VK_BACK_SPACE)) {
			if (getSelectedComponent() instanceof MyCalcPanelUi) {
			}
			
		} else if (e.isControlDown() && (e.getKeyCode()==KeyEvent.VK_ENTER)) {
			if (getSelectedComponent() instanceof MyCalcPanelUi) {
			}
			
		} else if (e.isControlDown() && (e.isShiftDown())) {
			if (getSelectedComponent() instanceof MyCalcPanelUi) {
			}
			
		} else if (e.isShiftDown() && (e.getKeyCode()==KeyEvent.VK_ENTER)) {
			if (getSelectedComponent() instanceof MyCalcPanelUi) {
			}
		} 
		
		// Ctrl+W closes only child calculator tabs; numbered ones need Ctrl+Q or the menu.
		if (e.isControlDown() && (e.getKeyCode()==KeyEvent.VK_W)) {
			Component tmp = getSelectedComponent();
			
			if (tmp instanceof MyCalcPanelUi) {
				MyCalcPanelUi tmpC=(MyCalcPanelUi)(tmp);
				
				if (tmpC.getIsChildTab()==true) {
					tmpC.removeKeyListenerAll(MyCalculator.this);
					
					// lastTab[0] is the tab being closed, so entry 1 is the calculator used before
					// it. With one entry this reselects the same tab, and removeTabAt then chooses
					// the neighbour.
					if (lastTab.size()>1) {
						setSelectedIndex(indexOfComponent(lastTab.get(1)));				
					} else {
						setSelectedIndex(indexOfComponent(lastTab.get(0)));				
					}
					
					removeTabAt(indexOfComponent(tmp));
					// Removing a tab drops it from the pane but not from the histories; this call
					// prunes it.
					stateChanged(null);
					tmp=null;
				} 
			}
			
		} else if (e.isControlDown() && (e.getKeyCode()==KeyEvent.VK_Q)) {
			Component tmp = getSelectedComponent();
			
			if (tmp instanceof MyCalcPanelUi) {
				MyCalcPanelUi tmpC=(MyCalcPanelUi)(tmp);
				
				if (tmpC.getIsChildTab()==false) {
					tmpC.removeKeyListenerAll(MyCalculator.this);
					
					// Strips every run of non-digits from the tooltip, so "Calculator 12" yields
					// 12. That number becomes the one the next insert reuses.
					MyCalculator.numCalcClosed=Integer.parseInt(getToolTipTextAt(indexOfComponent(tmp)).replaceAll("[^0-9]+", ""));
					
					if (lastTab.size()>1) {
						setSelectedIndex(indexOfComponent(lastTab.get(1)));				
					} else {
						setSelectedIndex(indexOfComponent(lastTab.get(0)));				
					}
					
					removeTabAt(indexOfComponent(tmp));
					stateChanged(null);
					tmp=null;
				} 
			}
			
		} else if (e.isControlDown() && (e.getKeyCode()==KeyEvent.VK_T||e.getKeyCode()==KeyEvent.VK_N)){
			
			// Ctrl+T and Ctrl+N both insert a calculator to the right of the current tab.
			insertNewTab(null);
			
		} else if (e.isControlDown() && (e.getKeyCode()==KeyEvent.VK_S)){
			// Saves the alias manager panel whichever tab is selected.
			aliasManagerPanel.saveButtonActionPerformed(null);
		} else if (e.isControlDown() && (e.getKeyCode()==KeyEvent.VK_I)){
			
			ImageIcon tmpIcon=null;
			
			int indexOfCurrentTab=getSelectedIndex();
			int indexOfPreviousTab=Math.max(indexOfCurrentTab-1,0);
			// Tabs that are not calculators carry other icons, which map to colour -1 below.
			ImageIcon current=(ImageIcon)getIconAt(indexOfPreviousTab);
			ImageIcon next=(ImageIcon)getIconAt(indexOfCurrentTab);
			int currentColor=-1;
			int nextColor=-1;

			if (current.equals(calcIconRed)) {
				currentColor=0;
			} else if (current.equals(calcIconGreen)) {
				currentColor=1;
			} else if (current.equals(calcIconBlue)) {
				currentColor=2;
			}


			if (next.equals(calcIconRed)) {
				nextColor=0;
			} else if (next.equals(calcIconGreen)) {
				nextColor=1;
			} else if (next.equals(calcIconBlue)) {
				nextColor=2;
			}

			// All 16 pairs of -1 to 2 are listed, so an icon is always chosen. Two different
			// colours yield the third: red (0) left and green (1) right give blue.
			if (currentColor==-1 && nextColor==-1) {
				tmpIcon=calcIconBlue;
			} else

			if (currentColor==-1 && nextColor==0) {
				tmpIcon=calcIconBlue;
			} else 

			if (currentColor==-1 && nextColor==1) {
				tmpIcon=calcIconRed;
			} else

			if (currentColor==-1 && nextColor==2) {
				tmpIcon=calcIconGreen;
			} else

			if (currentColor==0 && nextColor==-1) {
				tmpIcon=calcIconGreen;
			} else 

			if (currentColor==0 && nextColor==1) {
				tmpIcon=calcIconBlue;
			} else

			if (currentColor==0 && nextColor==2) {
				tmpIcon=calcIconGreen;
			} else 

			if (currentColor==1 && nextColor==-1) {
				tmpIcon=calcIconBlue;
			} else

			if (currentColor==1 && nextColor==0) {
				tmpIcon=calcIconBlue;
			} else 

			if (currentColor==1 && nextColor==2) {
				tmpIcon=calcIconRed;
			} else

			if (currentColor==2 && nextColor==-1) {
				tmpIcon=calcIconRed;
			} else


			if (currentColor==2 && nextColor==0) {
				tmpIcon=calcIconGreen;
			} else

			if (currentColor==2 && nextColor==1) {
				tmpIcon=calcIconRed;
			} else

			if (currentColor==0 && nextColor==0) {
				tmpIcon=calcIconBlue;
			} else

			if (currentColor==1 && nextColor==1) {
				tmpIcon=calcIconRed;
			} else 

			if (currentColor==2 && nextColor==2) {
				tmpIcon=calcIconGreen;
			} 

			String calcString="Calculator ";
			String tmpString="";

			// A number freed by the last close is reused once and then cleared. Otherwise the
			// running count, which a close leaves as it is, is used and raised. Only one freed
			// number is remembered, so closing two tabs in a row loses the first number.
			if (numCalcClosed==-1) {
				// Post-increment: the current count names the tab and is then raised, so 3 gives
				// "Calculator 3" and leaves 4.
				tmpString=calcString+numCalcTabs++;
			} else {
				tmpString=calcString+numCalcClosed;
				numCalcClosed=-1;
			}

			MyCalcPanelUi tmp=new MyCalcPanelUi(factor);

			// The tab title is empty and the name goes into the tooltip, which is where the close
			// code reads the number back from.
			MyCalculator.this.insertTab("",tmpIcon,tmp,tmpString,getSelectedIndex());
			
			tmp.addKeyListenerAll(MyCalculator.this);

			// This selection fires stateChanged, which puts the new calculator at the head of
			// lastTab.
			MyCalculator.this.setSelectedIndex(indexOfComponent(tmp));

			tmp.giveFocusToTextArea();
			// Applies the current options to the calculators, including the new one.
			myOptionsPanel.setCalculatorOptions();
		}

	} 

	public static void main(java.lang.String [] args) {
		
		// Any command-line argument turns on debug output and stack traces.
		if (args.length!=0) {
			Test.debug=true;
			Test.enableStackTrace=true;
		}
			
		// Fixes the default locale so number formatting and parsing behave the same on every
		// system.
		Locale.setDefault(Locale.US);

		MyCalculator mainGui=new MyCalculator();

		JScrollPane jsp=new JScrollPane(mainGui,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		jf.getContentPane().add(jsp);

		jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(jf.getContentPane());
		jf.getContentPane().setLayout(layout);
		
		layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(mainGui,org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE));
        // The pane prefers 780 by 500 and may grow without limit in both directions.
        layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(mainGui,org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE));
		
		jf.pack();
		
		int minX=800;
		int minY=500;
		jf.setMinimumSize(new Dimension(minX,minY));
		
		// The frame opens at the mouse pointer, clamped so a minimum-size window plus a margin
		// fits on screen. On a 1920 by 1080 screen the limits are 970 and 530, so a pointer at
		// (1500, 900) places the frame at (970, 530).
		int xCoord=MouseInfo.getPointerInfo().getLocation().x;
		int yCoord=MouseInfo.getPointerInfo().getLocation().y;
		
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int frameWidth=dim.width;
		int frameHeight=dim.height;
		int maxXCoord=frameWidth-minX-150;
		int maxYCoord=frameHeight-minY-50;
		
		if(xCoord>maxXCoord) xCoord=maxXCoord;
		if(yCoord>maxYCoord) yCoord=maxYCoord;

		jf.setLocation(xCoord,yCoord);
		
		jf.setVisible(true);
		
		// The tutorial reopens at each start until Test reports it complete.
		if(Test.isTutorialComplete()==false) {
			MyTutorialDialog.displayDialog(mainGui);
		}
	}

	/**
	 * Saves the selected index around the reload and restores it afterwards.
	 */
	public void loadUnitsFile() {
		int tmpIndex=getSelectedIndex();
		myUnitsPanel.loadUnitsFile();
		setSelectedIndex(tmpIndex);
	}

	public void updateAliasList() {
		aliasManagerPanel.updateAliasList();
	}

	/**
	 * Builds all panels, adds the fixed tabs in order, then inserts the three calculators at
	 * indexes 0 to 2 so they come first. It then registers the listeners, builds the popup menu
	 * and selects the first tab.
	 */
	public MyCalculator() {
		// Tooltips carry the tab names because titles are empty, so they show without delay.
		ToolTipManager.sharedInstance().setInitialDelay(0);
		boolean firstRun=false;
		
		// First run means the file named by MyConstants.fileName is missing; this is checked
		// before any panel is constructed.
		if (new File(MyConstants.fileName).exists()==false) {
			firstRun=true;
		}
		
		initComponents();

		myHelpPane =new MyHelpPane();
		myUnitsPanel =new MyUnitsPanel();
		
		aliasManagerPanel =new AliasManagerPanel();
		myErrorPanel =new MyErrorPanel();
		myOptionsPanel =new MyOptionsPanel();
		myDebrisCalculator=new MyDebrisCalculator();
		myFleetLauncherSchedulerPanel=new MyFleetLauncherSchedulerPanel();
		myLogPanel=new MyLogPanel();
		myAstroBuilder=new MyAstroBuilder();
		myGuildActivityPanel=new MyGuildActivityPanel();
		myBlobPanel=new MyBlobPanel(factor);

		MyCalcPanelUi[] myCalcPanelUi=new MyCalcPanelUi[3];
		myCalcPanelUi[0]=new MyCalcPanelUi(factor);
		myCalcPanelUi[1]=new MyCalcPanelUi(factor);
		myCalcPanelUi[2]=new MyCalcPanelUi(factor);

		// The blob tab and its menu item both depend on the same exists() check.
		if (myBlobPanel.exists()) {
			addTab("",blobIcon,myBlobPanel,"Blob");
		}

		addTab("",unitsIcon,aliasManagerPanel,"Units");
		addTab("",unitsIcon,myUnitsPanel,"Units Flat List");
		addTab("",debrisShareIcon,myDebrisCalculator,"Debris Share Calculator");
		addTab("",fleetLauncherIcon,myFleetLauncherSchedulerPanel,"Fleet Launcher Scheduler");
		addTab("",plannerIcon,myGuildActivityPanel,"Operation Planner");
		addTab("",astroBuilderIcon,myAstroBuilder,"Astro Builder");
addTab("",optionsIcon,myOptionsPanel,"Options");
		addTab("",helpIcon,myHelpPane,"Help");
addTab("",logIcon,myLogPanel,"Battle Log");
		addTab("",errorsIcon,myErrorPanel,"Errors");


		myCalcPanelUi[0].setSize(new Dimension(100,100));
		myCalcPanelUi[0].setPreferredSize(new Dimension(100,100));
		// Red, green and blue in a row, so neighbouring calculators differ. They take numbers 0 to
		// 2, which leaves numCalcTabs at 3.
		insertTab("",calcIconRed,myCalcPanelUi[0],"Calculator "+numCalcTabs++,0);
		insertTab("",calcIconGreen,myCalcPanelUi[1],"Calculator "+numCalcTabs++,1);
		insertTab("",calcIconBlue,myCalcPanelUi[2],"Calculator "+numCalcTabs++,2);

		setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

		// Installs the UI that gives every tab the same width, defined at the end of this class.
		setUI(new MyBasicTabbedPaneUI());


		addKeyListener(this);
		// Registered after the tabs are added, so the selection changes caused by adding them do
		// not run stateChanged on a half-built pane.
		addChangeListener(this);
		
		myCalcPanelUi[0].addKeyListenerAll(this);
		myCalcPanelUi[1].addKeyListenerAll(this);
		myCalcPanelUi[2].addKeyListenerAll(this);
		myHelpPane.addKeyListenerAll(this);
		myUnitsPanel.addKeyListenerAll(this);
		aliasManagerPanel.addKeyListenerAll(this);
		myErrorPanel.addKeyListenerAll(this);
		myDebrisCalculator.addKeyListenerAll(this);
		myOptionsPanel.addKeyListenerAll(this);
		myFleetLauncherSchedulerPanel.addKeyListenerAll(this);
		myLogPanel.addKeyListenerAll(this);
		
		myAstroBuilder.addKeyListenerAll(this);
		myGuildActivityPanel.addKeyListenerAll(this);
		
		// Menu builder:
		// ================================================================================================================================================================
		tabActions.add(menuItemCloseCalculatorTab);
		menuItemCloseCalculatorTab.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	closeTab(e);
		    }
		});
		
		tabActions.add(menuItemNewTab);
		menuItemNewTab.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	insertNewTab(e);
		    }
		});
		
		tabActions.add(menuItemCloseOtherTab);
		menuItemCloseOtherTab.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	closeOtherTab(e);
		    }
		});
		
		tabActions.add(menuItemNewGuildActivityPanel);
		menuItemNewGuildActivityPanel.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	insertGuildActivityPanel(e);
		    }
		});
		
		tabActions.add(menuItemNewDebrisSharePanel);
		menuItemNewDebrisSharePanel.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	insertDebrisSharePanel(e);
		    }
		});
		
		tabActions.add(menuItemNewFleetSchedulerPanel);
		menuItemNewFleetSchedulerPanel.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	insertFleetSchedulerPanel(e);
		    }
		});

		tabActions.add(menuItemNewAstroBuilderPanel);
		menuItemNewAstroBuilderPanel.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	insertMyAstroBuilderPanel(e);
		    }
		});
		
		// The blob menu item is added only when a blob exists, matching the tab added above.
		if (myBlobPanel.exists()) {
			tabActions.add(menuItemNewBlobPanel);
			menuItemNewBlobPanel.addActionListener(new java.awt.event.ActionListener() {
			    public void actionPerformed(ActionEvent e) {
			    	insertMyBlobPanel(e);
			    }
			});
		}

		tabActions.add(menuItemStartTutorial);
		menuItemStartTutorial.addActionListener(new java.awt.event.ActionListener() {
		    public void actionPerformed(ActionEvent e) {
		    	startTutorial();
		    }
		});
		
		
		// On a first run the help tab is shown. Otherwise selecting index 0 runs stateChanged,
		// which enters the first calculator into lastTab.
		if(firstRun==true) {
			setSelectedIndex(indexOfComponent(myHelpPane));
		} else {
			setSelectedIndex(0);
			myCalcPanelUi[0].giveFocusToTextArea();
		}
		
		addMouseListener(this);
		// Pushes the loaded options into the three calculators.
		myOptionsPanel.setCalculatorOptions();
		
		// ================================================================================================================================================================
	}
	
	public void startTutorial() {
	    MyTutorialDialog.displayDialog(MyCalculator.this);
	}
	
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	/**
	 * Both press and release are checked because platforms differ on which mouse event is the
	 * popup trigger.
	 */
	public void mousePressed(MouseEvent e) {maybeShowPopup(e);}
	public void mouseReleased(MouseEvent e) {maybeShowPopup(e);}
	public void mouseClicked(MouseEvent e) {}
	
	public void maybeShowPopup(MouseEvent e) {
	    if (e.isPopupTrigger()) {
	    	// Opens the menu 5 pixels up and left of the pointer.
	    	tabActions.show(e.getComponent(), e.getX()-5, e.getY()-5);
	    }
	}
	
	/**
	 * Inserts a new planner to the right of the current tab. Inserting after the selection does
	 * not shift it, so selected+1 is the new tab. Such tabs are not calculators, so lastTab does
	 * not record them.
	 */
	public void insertGuildActivityPanel(ActionEvent e) {
		ImageIcon tmpIcon=plannerIcon;
		String tmpString="Operation Planner";
		
		MyGuildActivityPanel tmp=new MyGuildActivityPanel();
		insertTab("",tmpIcon,tmp,tmpString,getSelectedIndex()+1);

		tmp.addKeyListenerAll(MyCalculator.this);
		setSelectedIndex(getSelectedIndex()+1);
	}
	
	public void insertDebrisSharePanel(ActionEvent e) {
		ImageIcon tmpIcon=debrisShareIcon;
		String tmpString="Debris Share Calculator";
		
		MyDebrisCalculator tmp=new MyDebrisCalculator();
		insertTab("",tmpIcon,tmp,tmpString,getSelectedIndex()+1);

		tmp.addKeyListenerAll(MyCalculator.this);
		setSelectedIndex(getSelectedIndex()+1);
	}
	
	public void insertFleetSchedulerPanel(ActionEvent e) {
		ImageIcon tmpIcon=fleetLauncherIcon;
		String tmpString="Fleet Launcher Scheduler";
		
		MyFleetLauncherSchedulerPanel tmp=new MyFleetLauncherSchedulerPanel();
		insertTab("",tmpIcon,tmp,tmpString,getSelectedIndex()+1);

		tmp.addKeyListenerAll(MyCalculator.this);
		setSelectedIndex(getSelectedIndex()+1);
	}
	
	/**
	 * A new blob tab is inserted only when exists() is true; otherwise nothing changes.
	 */
	public void insertMyBlobPanel(ActionEvent e) {
		ImageIcon tmpIcon=blobIcon;
		String tmpString="Blob";
		
		MyBlobPanel tmp=new MyBlobPanel(factor);
		if(tmp.exists()) {
			insertTab("",tmpIcon,tmp,tmpString,getSelectedIndex()+1);
			setSelectedIndex(getSelectedIndex()+1);
		}
	}
	
	public void insertMyAstroBuilderPanel(ActionEvent e) {
		ImageIcon tmpIcon=astroBuilderIcon;
		String tmpString="Astro Builder";
		
		MyAstroBuilder tmp=new MyAstroBuilder();
		insertTab("",tmpIcon,tmp,tmpString,getSelectedIndex()+1);

		tmp.addKeyListenerAll(MyCalculator.this);
		setSelectedIndex(getSelectedIndex()+1);
	}
	
	/**
	 * Closes the selected tab only if it is a planner, debris, fleet scheduler, astro builder or
	 * blob panel. The fixed tabs built in the constructor are of these types too, so they can be
	 * closed as well. It selects a recorded calculator first, removes the tab, then calls
	 * stateChanged to prune the histories.
	 */
	public void closeOtherTab(ActionEvent e) {
		Component tmp = getSelectedComponent();
		
		if (tmp instanceof MyGuildActivityPanel) {
			((MyGuildActivityPanel)(tmp)).removeKeyListenerAll(MyCalculator.this);
			
			// Entry 1 when there are two or more calculators, else entry 0. With an empty history
			// removeTabAt alone picks the next selection.
			if (lastTab.size()>1) {
				setSelectedIndex(indexOfComponent(lastTab.get(1)));				
			} else if (lastTab.size()>0) {
				setSelectedIndex(indexOfComponent(lastTab.get(0)));				
			}
			
			removeTabAt(indexOfComponent(tmp));
			stateChanged(null);
			tmp=null;
		} else if (tmp instanceof MyDebrisCalculator) {
			((MyDebrisCalculator)(tmp)).removeKeyListenerAll(MyCalculator.this);
			
			if (lastTab.size()>1) {
				setSelectedIndex(indexOfComponent(lastTab.get(1)));				
			} else if (lastTab.size()>0) {
				setSelectedIndex(indexOfComponent(lastTab.get(0)));				
			}
			
			removeTabAt(indexOfComponent(tmp));
			stateChanged(null);
			tmp=null;
		} else if (tmp instanceof MyFleetLauncherSchedulerPanel) {
			((MyFleetLauncherSchedulerPanel)(tmp)).removeKeyListenerAll(MyCalculator.this);
			
			if (lastTab.size()>1) {
				setSelectedIndex(indexOfComponent(lastTab.get(1)));				
			} else if (lastTab.size()>0) {
				setSelectedIndex(indexOfComponent(lastTab.get(0)));				
			}
			
			removeTabAt(indexOfComponent(tmp));
			stateChanged(null);
			tmp=null;
		} else if (tmp instanceof MyAstroBuilder) {
			((MyAstroBuilder)(tmp)).removeKeyListenerAll(MyCalculator.this);
			
			if (lastTab.size()>1) {
				setSelectedIndex(indexOfComponent(lastTab.get(1)));				
			} else if (lastTab.size()>0) {
				setSelectedIndex(indexOfComponent(lastTab.get(0)));				
			}
			
			removeTabAt(indexOfComponent(tmp));
			stateChanged(null);
			tmp=null;
		} else if (tmp instanceof MyBlobPanel) {
			// A blob tab is closed only while exists() holds.
			if(((MyBlobPanel)(tmp)).exists()) {
				
				if (lastTab.size()>1) {
					setSelectedIndex(indexOfComponent(lastTab.get(1)));				
				} else if (lastTab.size()>0) {
					setSelectedIndex(indexOfComponent(lastTab.get(0)));				
				}
				
				removeTabAt(indexOfComponent(tmp));
				stateChanged(null);
				tmp=null;
			}
		}
		tmp=null;
	}
	
	/**
	 * Closes the selected calculator tab, whether or not it is a child tab. A numbered tab keeps
	 * its number for reuse; a child tab frees none.
	 */
	public void closeTab(ActionEvent e) {
		Component tmp = getSelectedComponent();
		
		if (tmp instanceof MyCalcPanelUi) {
			((MyCalcPanelUi)(tmp)).removeKeyListenerAll(MyCalculator.this);
			
			// A wave (child) tab has no number in its tooltip, so only a numbered tab frees one.
			boolean isChildTab=((MyCalcPanelUi)(tmp)).getIsChildTab();
			if (!isChildTab) MyCalculator.numCalcClosed=Integer.parseInt(getToolTipTextAt(indexOfComponent(tmp)).replaceAll("[^0-9]+", ""));
			
			// Same selection step as Ctrl+W: move to the previously used calculator before
			// removing this one.
			if (lastTab.size()>1) {
				setSelectedIndex(indexOfComponent(lastTab.get(1)));				
			} else {
				setSelectedIndex(indexOfComponent(lastTab.get(0)));				
			}
			
			removeTabAt(indexOfComponent(tmp));
			stateChanged(null);
			tmp=null;
		} 
		tmp=null;
	}
	
	/**
	 * Inserts a new calculator to the right of the current tab. Its colour is chosen from the
	 * current tab and the tab after it, and it takes a freed number if one is waiting.
	 */
	public void insertNewTab(ActionEvent e) {
		ImageIcon tmpIcon=null;
		int indexOfCurrentTab=getSelectedIndex();

		//get the next tab to the right
		int indexOfNextTab=indexOfCurrentTab+1;

		requestFocusInWindow();
		// Reselecting the current index changes nothing and fires no change event.
		setSelectedIndex(indexOfCurrentTab);

		ImageIcon current=(ImageIcon)getIconAt(indexOfCurrentTab);
		// the current tab may be the last one
		ImageIcon next=indexOfNextTab<getTabCount() ? (ImageIcon)getIconAt(indexOfNextTab) : null;
		
		int currentColor=-1;
		int nextColor=-1;

		if (current.equals(calcIconRed)) {
			currentColor=0;
		} else if (current.equals(calcIconGreen)) {
			currentColor=1;
		} else if (current.equals(calcIconBlue)) {
			currentColor=2;
		}


		if (next==null) {
			nextColor=-1;
		} else if (next.equals(calcIconRed)) {
			nextColor=0;
		} else if (next.equals(calcIconGreen)) {
			nextColor=1;
		} else if (next.equals(calcIconBlue)) {
			nextColor=2;
		}

		// Same colour choice as Ctrl+I, including two neighbours of the same colour.
		if (currentColor==-1 && nextColor==-1) {
			tmpIcon=calcIconRed;
		} else

		if (currentColor==-1 && nextColor==0) {
			tmpIcon=calcIconBlue;
		} else 

		if (currentColor==-1 && nextColor==1) {
			tmpIcon=calcIconRed;
		} else

		if (currentColor==-1 && nextColor==2) {
			tmpIcon=calcIconGreen;
		} else

		if (currentColor==0 && nextColor==-1) {
			tmpIcon=calcIconGreen;
		} else 

		if (currentColor==0 && nextColor==1) {
			tmpIcon=calcIconBlue;
		} else

		if (currentColor==0 && nextColor==2) {
			tmpIcon=calcIconGreen;
		} else 

		if (currentColor==1 && nextColor==-1) {
			tmpIcon=calcIconBlue;
		} else

		if (currentColor==1 && nextColor==0) {
			tmpIcon=calcIconBlue;
		} else 

		if (currentColor==1 && nextColor==2) {
			tmpIcon=calcIconRed;
		} else

		if (currentColor==2 && nextColor==-1) {
			tmpIcon=calcIconRed;
		} else


		if (currentColor==2 && nextColor==0) {
			tmpIcon=calcIconGreen;
		} else

		if (currentColor==2 && nextColor==1) {
			tmpIcon=calcIconRed;
		} else

		if (currentColor==0 && nextColor==0) {
			tmpIcon=calcIconBlue;
		} else

		if (currentColor==1 && nextColor==1) {
			tmpIcon=calcIconRed;
		} else

		if (currentColor==2 && nextColor==2) {
			tmpIcon=calcIconGreen;
		}

		String calcString="Calculator ";
		String tmpString="";

		if (numCalcClosed==-1) {
			tmpString=calcString+numCalcTabs++;
		} else {
			tmpString=calcString+numCalcClosed;
			numCalcClosed=-1;
		}

		MyCalcPanelUi tmp=new MyCalcPanelUi(factor);
		// Inserting after the selected index leaves the current tab in place and puts the new one
		// directly to its right.
		insertTab("",tmpIcon,tmp,tmpString,getSelectedIndex()+1);

		tmp.addKeyListenerAll(MyCalculator.this);

		setSelectedIndex(indexOfComponent(tmp));

		tmp.giveFocusToTextArea();
		myOptionsPanel.setCalculatorOptions();
	}

	public void addErrorText(String errorText) {
		myErrorPanel.addErrorText(errorText);
	}
	
	public void addLogText(String logText) {
		myLogPanel.appendText(logText);
	}

	private void initComponents() {
	}
	/**
	 * Gives every tab the same width, the pane width divided by the tab count plus one, ignoring
	 * text width. An 800-pixel pane with 15 tabs gives 50 pixels each.
	 */
	class MyBasicTabbedPaneUI extends javax.swing.plaf.basic.BasicTabbedPaneUI {

		protected int calculateMaxTabWidth(int tabPlacement) {
			return MyCalculator.this.getWidth()/(MyCalculator.this.getTabCount()+1);
		}
		
		protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
			return MyCalculator.this.getWidth()/(MyCalculator.this.getTabCount()+1);
		}
	}
}
