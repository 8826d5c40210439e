/*
 * Shows a non-modal, three-page tutorial dialog that walks the user through creating an alias and
 * then calculating a battle, ticking off each step once the calculator's state shows it is done.
 * displayDialog builds the dialog on the event thread, places it over the alias manager panel and
 * shows it. It then starts a background thread that polls the calculator every 100 ms. The tabbed
 * pane holds one page at a time, because each Next button adds the following page and removes the
 * first tab. Step labels start disabled; the polling thread enables them, and when a page's steps
 * are all enabled it enables that page's button. Finish or Skip hides the dialog, which ends the
 * polling, and passes the tutorial-complete key to Test.writeOptionsToFile.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class MyTutorialDialog extends JDialog {

    /**
     * Calculator handed to the constructor; main passes null here, and nothing in the constructor
     * dereferences it, so the dialog can still be built.
     */
    MyCalculator myCalculator = null;
    /**
     * Evaluated at construction, before the icon fields below, which use it in their initializers.
     */
    ClassLoader classLoader = getClass().getClassLoader();
    /**
     * Icons come from the class loader's search path via getResource, so the images must sit
     * under "images/" next to these classes (src/main/resources/images in the build).
     */
    ImageIcon stepNotCompleteIcon = new ImageIcon(classLoader.getResource("images/stepNotComplete.PNG"));
    /**
     * Each step label gets the not-complete icon as its disabled icon and this one as its normal
     * icon, so a later setEnabled(true) alone switches a step from not done to done.
     */
    ImageIcon stepCompleteIcon = new ImageIcon(classLoader.getResource("images/stepComplete.PNG"));


    /** Tab UI that sizes every tab from the width of the tabbed pane **/
    class MyBasicTabbedPaneUI extends javax.swing.plaf.basic.BasicTabbedPaneUI {

        /**
         * The pane whose current width and tab count drive every tab's size.
         */
        private JTabbedPane jTabbedPane1 = null;

        /**
         * The pane is passed in rather than taken from installUI, so the UI must be built with the
         * same pane it is then installed on.
         */
        public MyBasicTabbedPaneUI(JTabbedPane jTabbedPane1) {
            super();
             this.jTabbedPane1 = jTabbedPane1;
        }

        @Override
        /** Custom calculateMaxTabWidth for each tab **/
        protected int calculateMaxTabWidth(int axis) {
            // Pane width is split into tab count plus one shares, e.g. a 480 px pane with its
            // single tab gives 480 / 2 = 240 px. The plus one keeps the divisor at least 1, so an
            // empty pane gives the full width instead of dividing by zero.
            return jTabbedPane1.getWidth() / (jTabbedPane1.getTabCount() + 1);
        }

        @Override
        /** Custom calculateTabWidth for each tab **/
        protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
            // Same formula as calculateMaxTabWidth, ignoring the tab index and font metrics, so
            // every tab is the same width whatever its title length.
            return jTabbedPane1.getWidth() / (jTabbedPane1.getTabCount() + 1);
        }

   }

    /** Creates new form TutorialDialog */
    public MyTutorialDialog(java.awt.Frame parent, boolean modal, MyCalculator calculator) {
        // modal is false from displayDialog, so the calculator window stays usable while the steps
        // are carried out, and true from main.
        super(parent, modal);
        setTitle("Battle Calculator Tutorial Welcome Screen (1/3)");
        this.myCalculator = calculator;
        // Must run first, since it creates the tabbed pane and labels that the following lines
        // configure. The component fields are static, so each new dialog replaces the ones of any
        // earlier dialog.
        initComponents();
        // Installed after initComponents has added the intro tab, replacing the look-and-feel tab
        // UI with the equal-width one.
        jTabbedPane1.setUI( new MyBasicTabbedPaneUI(jTabbedPane1));

        // Alias labels 1 to 5 are the tracked steps. Label 6 gets no icons, so it stays a plain
        // text line that is greyed out until enabled.
        jLabelAlias1.setDisabledIcon(stepNotCompleteIcon);
        jLabelAlias1.setIcon(stepCompleteIcon);
        jLabelAlias2.setDisabledIcon(stepNotCompleteIcon);
        jLabelAlias2.setIcon(stepCompleteIcon);
        jLabelAlias3.setDisabledIcon(stepNotCompleteIcon);
        jLabelAlias3.setIcon(stepCompleteIcon);
        jLabelAlias4.setDisabledIcon(stepNotCompleteIcon);
        jLabelAlias4.setIcon(stepCompleteIcon);
        jLabelAlias5.setDisabledIcon(stepNotCompleteIcon);
        jLabelAlias5.setIcon(stepCompleteIcon);
        // Labels 7 to 9 get icons too, although they have empty text and are hidden.
        jLabelAlias7.setDisabledIcon(stepNotCompleteIcon);
        jLabelAlias7.setIcon(stepCompleteIcon);
        jLabelAlias8.setDisabledIcon(stepNotCompleteIcon);
        jLabelAlias8.setIcon(stepCompleteIcon);
        jLabelAlias9.setDisabledIcon(stepNotCompleteIcon);
        jLabelAlias9.setIcon(stepCompleteIcon);
        // All nine calculate labels get icons, including 8 and 9, which are enabled only when
        // every earlier step is done.
        jLabelCalculate1.setDisabledIcon(stepNotCompleteIcon);
        jLabelCalculate1.setIcon(stepCompleteIcon);
        jLabelCalculate2.setDisabledIcon(stepNotCompleteIcon);
        jLabelCalculate2.setIcon(stepCompleteIcon);
        jLabelCalculate3.setDisabledIcon(stepNotCompleteIcon);
        jLabelCalculate3.setIcon(stepCompleteIcon);
        jLabelCalculate4.setDisabledIcon(stepNotCompleteIcon);
        jLabelCalculate4.setIcon(stepCompleteIcon);
        jLabelCalculate5.setDisabledIcon(stepNotCompleteIcon);
        jLabelCalculate5.setIcon(stepCompleteIcon);
        jLabelCalculate6.setDisabledIcon(stepNotCompleteIcon);
        jLabelCalculate6.setIcon(stepCompleteIcon);
        jLabelCalculate7.setDisabledIcon(stepNotCompleteIcon);
        jLabelCalculate7.setIcon(stepCompleteIcon);
        jLabelCalculate8.setDisabledIcon(stepNotCompleteIcon);
        jLabelCalculate8.setIcon(stepCompleteIcon);
        jLabelCalculate9.setDisabledIcon(stepNotCompleteIcon);
        jLabelCalculate9.setIcon(stepCompleteIcon);

        // Applied after pack in initComponents, so this fixed 520 by 400 size replaces the packed
        // size.
        setSize(new Dimension(520,400));
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // Builds every page's components up front, but only the intro page is added to the tabbed
        // pane here; the other two are added later by the Next buttons.
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanelIntro = new javax.swing.JPanel();
        jButtonIntro = new javax.swing.JButton();
        jLabelIntro1 = new javax.swing.JLabel();
        jLabelIntro2 = new javax.swing.JLabel();
        jLabelIntro3 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jButtonAlias = new javax.swing.JButton();
        jLabelAlias1 = new javax.swing.JLabel();
        jLabelAlias2 = new javax.swing.JLabel();
        jLabelAlias3 = new javax.swing.JLabel();
        jLabelAlias4 = new javax.swing.JLabel();
        jLabelAlias5 = new javax.swing.JLabel();
        jLabelAlias6 = new javax.swing.JLabel();
        jLabelAlias7 = new javax.swing.JLabel();
        jLabelAlias8 = new javax.swing.JLabel();
        jLabelAlias9 = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        jButtonCalculate = new javax.swing.JButton();
        jLabelCalculate1 = new javax.swing.JLabel();
        jLabelCalculate2 = new javax.swing.JLabel();
        jLabelCalculate3 = new javax.swing.JLabel();
        jLabelCalculate4 = new javax.swing.JLabel();
        jLabelCalculate5 = new javax.swing.JLabel();
        jLabelCalculate6 = new javax.swing.JLabel();
        jLabelCalculate7 = new javax.swing.JLabel();
        jLabelCalculate8 = new javax.swing.JLabel();
        jLabelCalculate9 = new javax.swing.JLabel();

        // Disposing on close also makes isVisible false, which is the condition both polling loops
        // check to stop.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jTabbedPane1.setName("jTabbedPane1");

        jPanelIntro.setName("jPanelIntro");

        // Moves to the alias page; it is enabled from the start because the intro has nothing to
        // check.
        jButtonIntro.setText("Next");
        jButtonIntro.setName("jButtonIntro");
        jButtonIntro.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonIntroActionPerformed(evt);
            }
        });

        jLabelIntro1.setText("This tutorial will guide you through setting up a custom alias and using");
        jLabelIntro1.setName("jLabelIntro1");

        jLabelIntro2.setText("that alias to calculate an example battle.");
        jLabelIntro2.setName("jLabelIntro2");

        jLabelIntro3.setText("Please press \"Next\" to continue the tutorial (Setting Up Your First Alias).");
        jLabelIntro3.setName("jLabelIntro3");

        // Skip hides the dialog at once and records the tutorial as complete, just as finishing
        // does.
        jButton1.setText("Skip Tutorial");
        jButton1.setName("jButton1");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        // Labels stack at the left. The Skip and Next buttons sit together at the right, pushed
        // over by a gap that starts at 240 and can grow.
        org.jdesktop.layout.GroupLayout jPanelIntroLayout = new org.jdesktop.layout.GroupLayout(jPanelIntro);
        jPanelIntro.setLayout(jPanelIntroLayout);
        jPanelIntroLayout.setHorizontalGroup(
            jPanelIntroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelIntroLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelIntroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabelIntro1)
                    .add(jLabelIntro2)
                    .add(jLabelIntro3))
                .addContainerGap(46, Short.MAX_VALUE))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanelIntroLayout.createSequentialGroup()
                .addContainerGap(240, Short.MAX_VALUE)
                .add(jButton1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jButtonIntro)
                .addContainerGap())
        );
        // The 126-pixel gap can grow, keeping the buttons at the bottom of the tab whatever its
        // height.
        jPanelIntroLayout.setVerticalGroup(
            jPanelIntroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanelIntroLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabelIntro1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelIntro2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelIntro3)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 126, Short.MAX_VALUE)
                .add(jPanelIntroLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jButtonIntro)
                    .add(jButton1))
                .addContainerGap())
        );

        // This is the only tab at first; the polling thread waits while it is the selected tab.
        jTabbedPane1.addTab("Introduction", jPanelIntro);

        jPanel2.setName("jPanel2");

        jButtonAlias.setText("Next");
        // Stays disabled until the polling thread has seen all five alias steps.
        jButtonAlias.setEnabled(false);
        jButtonAlias.setName("jButtonAlias");
        jButtonAlias.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAliasActionPerformed(evt);
            }
        });

        // A label's enabled state is the record of whether its step is done; the polling thread
        // reads and sets it.
        jLabelAlias1.setText("1. In the Battle Calculator, navigate to the Alias Creator Tab.");
        jLabelAlias1.setEnabled(false);
        jLabelAlias1.setName("jLabelAlias1");

        jLabelAlias2.setText("2. Enter the name of your alias.");
        jLabelAlias2.setEnabled(false);
        jLabelAlias2.setName("jLabelAlias2");

        jLabelAlias3.setText("3. Press the Add Alias button.");
        jLabelAlias3.setEnabled(false);
        jLabelAlias3.setName("jLabelAlias3");

        jLabelAlias4.setText("4. Manually enter your technology levels in the bottom left table");
        jLabelAlias4.setEnabled(false);
        jLabelAlias4.setName("jLabelAlias4");

        jLabelAlias5.setText("5. Press the Save Alias button");
        jLabelAlias5.setEnabled(false);
        jLabelAlias5.setName("jLabelAlias5");

        // Closing line of the alias page, enabled once part one of the polling is done.
        jLabelAlias6.setText("Please press \"Next\" to continue the tutorial (Calculating a Battle).");
        jLabelAlias6.setEnabled(false);
        jLabelAlias6.setName("jLabelAlias6");

        // Labels 7 to 9 have empty text and are never made visible anywhere in this class.
        jLabelAlias7.setText("");
        jLabelAlias7.setEnabled(false);
        jLabelAlias7.setVisible(false);
        jLabelAlias7.setName("jLabelAlias7");

        jLabelAlias8.setText("");
        jLabelAlias8.setEnabled(false);
        jLabelAlias8.setVisible(false);
        jLabelAlias8.setName("jLabelAlias8");

        jLabelAlias9.setText("");
        jLabelAlias9.setEnabled(false);
        jLabelAlias9.setVisible(false);
        jLabelAlias9.setName("jLabelAlias9");

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(337, Short.MAX_VALUE)
                .add(jButtonAlias)
                .addContainerGap())
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabelAlias5)
                    .add(jLabelAlias1)
                    .add(jLabelAlias2)
                    .add(jLabelAlias3)
                    .add(jLabelAlias4)
                    .add(jLabelAlias6)
                    .add(jLabelAlias7)
                    .add(jLabelAlias8)
                    .add(jLabelAlias9))
                .addContainerGap(19, Short.MAX_VALUE))
        );
        // Labels 1 and 5 are fixed at 14 pixels high; the others use their preferred height. The
        // growing gap before the button keeps it at the bottom.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabelAlias1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 14, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelAlias2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelAlias3)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelAlias4)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelAlias5, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 14, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelAlias6)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelAlias7)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelAlias8)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelAlias9)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jButtonAlias)
                .addContainerGap())
        );

        jPanel3.setName("jPanel3");

        // Labelled Finish and disabled until the polling thread has seen all calculate steps.
        jButtonCalculate.setText("Finish");
        jButtonCalculate.setEnabled(false);
        jButtonCalculate.setName("jButtonCalculate");
        jButtonCalculate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCalculateActionPerformed(evt);
            }
        });

        jLabelCalculate1.setText("1. In the Battle Calculator, navigate to a Calculator Tab.");
        jLabelCalculate1.setEnabled(false);
        jLabelCalculate1.setName("jLabelCalculate1");

        jLabelCalculate2.setText("2. Check your Attacker Alias.");
        jLabelCalculate2.setEnabled(false);
        jLabelCalculate2.setName("jLabelCalculate2");

        // Step 3 is split over labels 3 and 4, which the polling thread enables together.
        jLabelCalculate3.setText("3. Replace <Add attacking units from your Units page or a (pre) battle report>");
        jLabelCalculate3.setEnabled(false);
        jLabelCalculate3.setName("jLabelCalculate3");

        jLabelCalculate4.setText("    with fighters 100000.");
        jLabelCalculate4.setEnabled(false);
        jLabelCalculate4.setName("jLabelCalculate4");

        // Step 4 is split over labels 5 and 6, which are also enabled together.
        jLabelCalculate5.setText("4. Replace <Add defensive units from your Units page or a (pre) battle report>");
        jLabelCalculate5.setEnabled(false);
        jLabelCalculate5.setName("jLabelCalculate5");

        jLabelCalculate6.setText("    with cruiser 1000.");
        jLabelCalculate6.setEnabled(false);
        jLabelCalculate6.setName("jLabelCalculate6");

        jLabelCalculate7.setText("5. Press the \"Calculate\" button.");
        jLabelCalculate7.setEnabled(false);
        jLabelCalculate7.setName("jLabelCalculate7");

        // Labels 8 and 9 are enabled only after the second polling loop ends.
        jLabelCalculate8.setText("Congratulations, you have calculated your first battle!");
        jLabelCalculate8.setEnabled(false);
        jLabelCalculate8.setName("jLabelCalculate8");

        jLabelCalculate9.setText("Click \"Next\" to continue the tutorial (Undecided).");
        jLabelCalculate9.setEnabled(false);
        jLabelCalculate9.setName("jLabelCalculate9");

        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // Each label gets its own sequential group with a growing trailing gap, so all of them
        // stay left-aligned. The Finish button is pushed to the right by a 337-pixel gap that can
        // grow.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabelCalculate1)
                    .add(jLabelCalculate2)
                    .add(jLabelCalculate3)
                    .add(jLabelCalculate4))
                .addContainerGap(13, Short.MAX_VALUE))
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabelCalculate6)
                .addContainerGap(294, Short.MAX_VALUE))
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabelCalculate7)
                .addContainerGap(240, Short.MAX_VALUE))
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabelCalculate8)
                .addContainerGap(131, Short.MAX_VALUE))
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabelCalculate9)
                .addContainerGap(159, Short.MAX_VALUE))
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabelCalculate5)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap(337, Short.MAX_VALUE)
                .add(jButtonCalculate)
                .addContainerGap())
        );
        // Same top-to-bottom order as the step numbering, with the button held at the bottom by a
        // growing gap.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabelCalculate1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelCalculate2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelCalculate3)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelCalculate4)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelCalculate5)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelCalculate6)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelCalculate7)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelCalculate8)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabelCalculate9)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jButtonCalculate)
                .addContainerGap())
        );

        // The tabbed pane fills the content pane inside container gaps, preferring 407 by 253. The
        // 427 and 275 gaps set a matching preferred size for the whole content.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 427, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jTabbedPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 407, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 275, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jTabbedPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 253, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Gives the dialog its packed size; the constructor then overrides it with setSize.
        pack();
    }

    /**
     * Adding the alias page before removing index 0 means index 0 is still the intro page when it
     * is removed, so the new page is left alone at index 0. Its becoming the selected tab lets the
     * first polling loop start checking steps.
     */
    private void jButtonIntroActionPerformed(java.awt.event.ActionEvent evt) {
        setTitle("Set Up Your Alias (2/3)");
        jTabbedPane1.addTab("Set Up Your Alias", jPanel2);
        jTabbedPane1.remove(0);
    }

    /**
     * Same add-then-remove swap, now leaving the calculate page as the only tab, which the second
     * polling loop waits for.
     */
    private void jButtonAliasActionPerformed(java.awt.event.ActionEvent evt) {
        setTitle("Set Up Your Alias (3/3)");
        jTabbedPane1.addTab("Calculating a Battle", jPanel3);
        jTabbedPane1.remove(0);
    }

    /**
     * Hiding ends any polling still running, because both loops and the step between them check
     * isVisible.
     */
    private void jButtonCalculateActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
        try {
            // Passes one key, MyConstants.tutorialComplete, with an empty string as its value, in
            // two parallel one-element arrays. Any exception from the write is caught and dropped,
            // so the dialog is hidden whether or not the write succeeds.
            Test.writeOptionsToFile(null,null,null,new String[]{MyConstants.tutorialComplete},new String[]{""});
        }
        catch (Exception e) {

        }
        
    }

    /**
     * Skipping records the tutorial as complete in the same way as finishing; hiding the dialog
     * ends the polling thread.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
        try {
            // Same call as in the Finish handler.
            Test.writeOptionsToFile(null,null,null,new String[]{MyConstants.tutorialComplete},new String[]{""});
        }
        catch (Exception e) {

        }
    }

    /**
     * Only the Skip button is an instance field; every other component below is static.
     */
    private javax.swing.JButton jButton1;
    /**
     * Static so the polling thread, created inside the static displayDialog, can reach the
     * components directly. Each new dialog overwrites them, so they always refer to the most
     * recently built one.
     */
    private static javax.swing.JButton jButtonAlias;
    private static javax.swing.JButton jButtonCalculate;
    private static javax.swing.JButton jButtonIntro;
    private static javax.swing.JLabel jLabelAlias1;
    private static javax.swing.JLabel jLabelAlias2;
    private static javax.swing.JLabel jLabelAlias3;
    private static javax.swing.JLabel jLabelAlias4;
    private static javax.swing.JLabel jLabelAlias5;
    private static javax.swing.JLabel jLabelAlias6;
    private static javax.swing.JLabel jLabelAlias7;
    private static javax.swing.JLabel jLabelAlias8;
    private static javax.swing.JLabel jLabelAlias9;
    private static javax.swing.JLabel jLabelCalculate1;
    private static javax.swing.JLabel jLabelCalculate2;
    private static javax.swing.JLabel jLabelCalculate3;
    private static javax.swing.JLabel jLabelCalculate4;
    private static javax.swing.JLabel jLabelCalculate5;
    private static javax.swing.JLabel jLabelCalculate6;
    private static javax.swing.JLabel jLabelCalculate7;
    private static javax.swing.JLabel jLabelCalculate8;
    private static javax.swing.JLabel jLabelCalculate9;
    private static javax.swing.JLabel jLabelIntro1;
    private static javax.swing.JLabel jLabelIntro2;
    private static javax.swing.JLabel jLabelIntro3;
    private static javax.swing.JPanel jPanel2;
    private static javax.swing.JPanel jPanel3;
    private static javax.swing.JPanel jPanelIntro;
    private static javax.swing.JTabbedPane jTabbedPane1;



    /**
     * Returns at once; all the work is queued on the Swing event thread. calc must be non-null,
     * since its parent chain and aliasManagerPanel are used without checks.
     */
    public static void displayDialog(final MyCalculator calc)
    {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Walks up the component tree from the calculator to find the enclosing JFrame to
                // use as the dialog's owner.
                Component parent = calc;

                // At most ten levels are checked. The walk stops early at a null parent or the
                // first JFrame; for example calc, panel, root pane, frame stops on the third step.
                for(int i=0;i<10;i++)
                {
                    parent = parent.getParent();
                    if(parent == null || parent instanceof JFrame)
                        break;
                }

                if((parent instanceof JFrame))
                {
                    System.out.println("Found the parent JFRAME");
                }
                else
                {
                    // With no frame within ten levels, an unshown new frame becomes the owner so
                    // the constructor still gets a JFrame.
                    parent = new JFrame();
                }


                // Non-modal, so setVisible below returns and the user can work in the calculator
                // while the dialog stays open.
                final MyTutorialDialog dialog = new MyTutorialDialog((JFrame) parent, false, calc);
                dialog.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        // Hiding ends the polling loops, which run only while the dialog is
                        // visible.
                        dialog.setVisible(false);
                    }
                });

                // The alias manager panel's top-left corner, converted to screen coordinates,
                // becomes the dialog's top-left corner.
                Point point = new Point(0, 0);
                SwingUtilities.convertPointToScreen(point, calc.aliasManagerPanel);
                dialog.setLocation(point.x,point.y);

                // Must happen before the thread starts: both loops and the check between them test
                // isVisible, so a thread started earlier would return at once.
                dialog.setVisible(true);

                // Polls the calculator and ticks off each tutorial step once the user has done it
                new Thread(new Runnable() {

                    // Used as the exit flag for both loops and reset between them.
                    boolean isTutorialComplete = false;

                    public void run() {
                        AliasManagerPanel aliasManagerPanel = null;
                        Component temp = null;
                        String aliasName = null;
                        // Part one: runs until alias steps 1 to 5 are all enabled or the dialog is
                        // hidden.
                        while(!isTutorialComplete && dialog.isVisible())
                        {

                            // While the intro page is the selected tab, the loop only sleeps.
                            // Checks start once the alias page is selected.
                            if(jTabbedPane1!=null && jPanel2!=null && jTabbedPane1.getSelectedComponent()!=null && !jTabbedPane1.getSelectedComponent().equals(jPanel2))
                            {
                                Thread.yield();
                                try { Thread.sleep(100); } catch (Exception e2) {}
                                continue;
                            }

                            // Only the component the calculator reports as selected is examined,
                            // so steps tick only while the user is on the matching calculator tab.
                            temp = calc.getSelectedComponent();

                            if(temp instanceof AliasManagerPanel)
                            {
                                try
                                {
                                    aliasManagerPanel = (AliasManagerPanel) temp;
                                    // At most one label is enabled per pass, the first one in the
                                    // chain whose condition holds. A later step can tick before an
                                    // earlier one. For example, with an empty name but
                                    // isAliasAdded true, the pass after label 1 enables label 3.
                                    // Any exception from the panel's getters is printed and
                                    // polling continues.
                                    if(!jLabelAlias1.isEnabled())   //First alias step, done by opening the alias tab
                                    {
                                        jLabelAlias1.setEnabled(true);
                                    }
                                    else if(!aliasManagerPanel.getAliasName().equals("") && !jLabelAlias2.isEnabled())
                                    {
                                        jLabelAlias2.setEnabled(true);
                                    }
                                    else if(aliasManagerPanel.isAliasAdded() && !jLabelAlias3.isEnabled())
                                    {
                                        jLabelAlias3.setEnabled(true);
                                    }
                                    else if(aliasManagerPanel.areTechnologiesSpecified() && !jLabelAlias4.isEnabled())
                                    {
                                        jLabelAlias4.setEnabled(true);
                                    }
                                    else if(aliasManagerPanel.isAliasSaved() && !jLabelAlias5.isEnabled())
                                    {
                                        jLabelAlias5.setEnabled(true);
                                    }
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            // Non-short-circuit & evaluates all five reads, but the result matches
                            // && here. True only when every alias step label is enabled.
                            isTutorialComplete = (jLabelAlias1.isEnabled()&jLabelAlias2.isEnabled()&jLabelAlias3.isEnabled()&jLabelAlias4.isEnabled()&jLabelAlias5.isEnabled());

                            // Sets the roughly 100 ms polling interval; an interrupted sleep just
                            // continues the loop.
                            Thread.yield();
                            try { Thread.sleep(100); } catch (Exception e2) {}
                        }

                      //Part two

                        // A skipped or closed tutorial ends the thread here.
                        if(!dialog.isVisible()) return;
                        // aliasManagerPanel is non-null here, since part one only ends with labels
                        // enabled, and they are enabled only after it is assigned.
                        jLabelAlias6.setEnabled(true);
                        // The name is captured once at this point, so later edits to the alias
                        // field do not change what step 2 compares against.
                        aliasName = aliasManagerPanel.getAliasName();
                        jButtonAlias.setEnabled(true);
                        // Reset so the flag can mark the end of part two.
                        isTutorialComplete = false;

                        // Part two: runs until calculate labels 1 to 7 are enabled or the dialog
                        // is hidden.
                        while(!isTutorialComplete && dialog.isVisible())
                        {
                            // Sleeps until the user has pressed Next on the alias page and the
                            // calculate page is selected.
                            if(!jTabbedPane1.getSelectedComponent().equals(jPanel3))
                            {
                                Thread.yield();
                                try { Thread.sleep(100); } catch (Exception e2) {}
                                continue;
                            }

                            temp = calc.getSelectedComponent();

                            // Only a calculator panel counts for these steps.
                            if(temp instanceof MyCalcPanelUi)
                            {
                                try
                                {
                                    MyCalcPanelUi calcPanelUi = (MyCalcPanelUi) temp;
                                    // Same one-label-per-pass chain as part one, so a later step
                                    // can again tick before an earlier one whose condition is
                                    // false.
                                    if(!jLabelCalculate1.isEnabled())   //First calculate step, done by opening a calculator tab
                                    {
                                        jLabelCalculate1.setEnabled(true);
                                    }
                                    else if(aliasName.equals(calcPanelUi.getAttackerAliasName()) && !jLabelCalculate2.isEnabled())
                                    {
                                        jLabelCalculate2.setEnabled(true);
                                    }
                                    else if(calcPanelUi.getAttackerText().indexOf("fighters 1")>-1 && !jLabelCalculate3.isEnabled())
                                    {
                                        jLabelCalculate3.setEnabled(true);
                                        jLabelCalculate4.setEnabled(true);
                                    }
                                    else if(calcPanelUi.getDefenderText().indexOf("cruiser 1")>-1 && !jLabelCalculate5.isEnabled())
                                    {
                                        jLabelCalculate5.setEnabled(true);
                                        jLabelCalculate6.setEnabled(true);
                                    }
                                    else if(calcPanelUi.getResultsText().indexOf("Profit")>-1 && !jLabelCalculate7.isEnabled())
                                    {
                                        jLabelCalculate7.setEnabled(true);
                                    }
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }

                            // Requires all seven labels, including the paired ones set together
                            // above.
                            isTutorialComplete = (jLabelCalculate1.isEnabled()&jLabelCalculate2.isEnabled()&jLabelCalculate3.isEnabled()&jLabelCalculate4.isEnabled()&jLabelCalculate5.isEnabled()&jLabelCalculate6.isEnabled()&jLabelCalculate7.isEnabled());

                            Thread.yield();
                            try { Thread.sleep(100); } catch (Exception e2) {}
                        }
                        // Reached when all steps are done or when the dialog has been hidden. The
                        // closing labels and Finish are enabled either way.
                        jLabelCalculate8.setEnabled(true);
                        jLabelCalculate9.setEnabled(true);
                        jButtonCalculate.setEnabled(true);
                    }


                }).start();



            }
        });
    }

    /**
    * For testing
    */
    public static void main(String args[]) {
        // Standalone test entry point that builds the dialog on the event thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Modal and with a null calculator; no polling thread is started, so no step ever
                // ticks and the Next buttons after the intro stay disabled.
                final MyTutorialDialog dialog = new MyTutorialDialog(new JFrame(), true, null);
                dialog.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        // Closing the test dialog ends the whole JVM.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

}
