import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The Units tab: the aliases of units.txt beside a MyAliasCreator. Add Alias takes the typed
 * name, the technology table generates the alias, and Save Alias writes it into units.txt,
 * replacing a block of the same name.
 */
public class AliasManagerPanel extends JPanel {
	/**
	 * Generates and holds the alias text that Save Alias writes into units.txt.
	 */
	MyAliasCreator myAliasCreator = new MyAliasCreator();
	DefaultListModel aliasListModel = new DefaultListModel();
	JList aliasList = new JList(aliasListModel);
	JScrollPane aliasListScrollPane = new JScrollPane(aliasList);
	JButton addButton = new JButton("Add Alias");
	JButton saveButton = new JButton("Save Alias");
	/**
	 * Stays true once a non-empty name is added, so later refreshes keep showing that name.
	 */
	boolean aliasAdded = false;
	boolean aliasSaved = false;

	public AliasManagerPanel() {
		setName("");
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addButtonActionPerformed(evt);
			}
		});
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveButtonActionPerformed(evt);
			}
		});

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createSequentialGroup()
			.addContainerGap()
			.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(aliasListScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 150, 200)
				.add(addButton)
				.add(saveButton))
			.add(myAliasCreator, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(aliasListScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 250, Short.MAX_VALUE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(addButton)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(saveButton)
				.addContainerGap())
			.add(myAliasCreator, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE));
		// Fills the list from units.txt as soon as the panel is built.
		updateAliasList();
	}

	/**
	 * Registers the window's shortcuts on the list and buttons, then on the alias creator.
	 */
	public void addKeyListenerAll(MyCalculator keyListener) {
		aliasList.addKeyListener(keyListener);
		addButton.addKeyListener(keyListener);
		saveButton.addKeyListener(keyListener);
		myAliasCreator.addKeyListenerAll(keyListener);
	}

	public String getAliasName() {
		return myAliasCreator.getAliasName();
	}

	public boolean isAliasAdded() {
		return aliasAdded;
	}

	/**
	 * Every level cell of the technology table holds a whole number.
	 */
	public boolean areTechnologiesSpecified() {
		return myAliasCreator.vecTableCellsBad.isEmpty();
	}

	public boolean isAliasSaved() {
		return aliasSaved;
	}

	/**
	 * Lists the aliases of units.txt, read as the calculators read them.
	 */
	public void updateAliasList() {
		aliasListModel.clear();
		try {
			Vector<String> names = Test.readAliasNames();
			for (int i = 0; i < names.size(); i++) {
				aliasListModel.addElement(names.get(i));
			}
		} catch (Exception e) {
			if (Test.enableStackTrace) e.printStackTrace();
			addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
		}
		// An added name shows in the list before it is saved to units.txt; the contains check
		// keeps it from appearing twice.
		if (aliasAdded && !aliasListModel.contains(getAliasName())) {
			aliasListModel.addElement(getAliasName());
		}
	}

	public void addButtonActionPerformed(ActionEvent evt) {
		// An empty name is ignored, so the list never gets a blank entry.
		if (getAliasName().length() > 0) {
			aliasAdded = true;
			updateAliasList();
		}
	}

	/**
	 * Writes the generated alias into units.txt, then lets the Units Flat List reload the file
	 * and save it as it does, which refreshes every calculator's alias boxes and this list.
	 * Nothing happens before an alias is added with all its technology levels.
	 */
	public void saveButtonActionPerformed(ActionEvent evt) {
		if (!aliasAdded || getAliasName().length() == 0 || !areTechnologiesSpecified()) {
			return;
		}
		try {
			// Regenerates the alias from the current table, so the text written matches what is on
			// screen now.
			myAliasCreator.buttonGenerateAlias.doClick();
			String name = getAliasName();
			Vector<String> lines = Test.readLines(MyConstants.fileName);
			String text = "";
			boolean inBlock = false, replaced = false;
			// Lines before the first alias header are always kept. Every block whose header equals
			// the name is dropped. The new alias goes in at the first such block only, so
			// duplicates of that name collapse into one.
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i);
				if (Test.aliasHeaderName(line) != null) {
					inBlock = Test.aliasHeaderName(line).equals(name);
					if (inBlock && !replaced) {
						text += myAliasCreator.getAlias();
						replaced = true;
					}
				}
				if (!inBlock) {
					text += line + "\n";
				}
			}
			// With no block of that name, the alias is appended at the end of the file.
			if (!replaced) {
				text += myAliasCreator.getAlias();
			}
			// FileWriter truncates units.txt, so the whole new text is built before anything is
			// written.
			BufferedWriter output = new BufferedWriter(new FileWriter(MyConstants.fileName));
			output.write(text);
			output.close();
			aliasSaved = true;

			// Outside a MyCalculator there are no calculators to refresh, so only this list is
			// reloaded.
			if (getParent() instanceof MyCalculator) {
				MyCalculator calculator = (MyCalculator) getParent();
				calculator.loadUnitsFile();
				calculator.myUnitsPanel.saveButtonActionPerformed(null);
			} else {
				updateAliasList();
			}
		} catch (Exception e) {
			if (Test.enableStackTrace) e.printStackTrace();
			addErrorText(e.getMessage() + "\n" + Test.getErrorMessageText(e));
		}
	}

	/**
	 * Messages are dropped when the panel is not inside a MyCalculator.
	 */
	public void addErrorText(String text) {
		Container parent = getParent();
		if (parent instanceof MyCalculator) {
			((MyCalculator) parent).addErrorText(text);
		}
	}
}
