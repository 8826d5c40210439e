import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Asks the name of a player and an amount of debris, and adds the player to the Debris Share
 * Calculator. Its static helpers also build and show the other debris dialogs.
 */
public class MyAddPlayerDialog extends JDialog {
	JTextField textFieldName = new JTextField(15);
	JTextField textFieldAmount = new JTextField(15);

	public MyAddPlayerDialog(JFrame parent, final MyDebrisCalculator calculator) {
		super(parent, "Add Player", false);
		layoutForm(this, new String[] { "Player Name:", "Debris Amount:" },
			new JComponent[] { textFieldName, textFieldAmount }, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					calculator.addNewPlayer(textFieldName.getText().trim(), textFieldAmount.getText().trim());
				}
			});
	}

	/**
	 * One labelled row per field, then OK, which runs the action and closes the dialog, and
	 * Cancel, which only closes it.
	 */
	static void layoutForm(final JDialog dialog, String[] labels, JComponent[] fields, final ActionListener ok) {
		// Two columns with as many rows as needed: each label sits beside its field, and OK and
		// Cancel share the last row.
		dialog.getContentPane().setLayout(new GridLayout(0, 2, 5, 5));
		// labels must hold at least as many entries as fields.
		for (int i = 0; i < fields.length; i++) {
			dialog.getContentPane().add(new JLabel(labels[i]));
			dialog.getContentPane().add(fields[i]);
		}
		JButton buttonOk = new JButton("OK");
		JButton buttonCancel = new JButton("Cancel");
		buttonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// If the action throws, dispose is skipped and the dialog stays open.
				ok.actionPerformed(e);
				dialog.dispose();
			}
		});
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		dialog.getContentPane().add(buttonOk);
		dialog.getContentPane().add(buttonCancel);
		// Enter in any field presses OK.
		dialog.getRootPane().setDefaultButton(buttonOk);
		dialog.pack();
	}

	/**
	 * The frame that holds the calculator, found as MyTutorialDialog finds it, or a new one.
	 */
	static JFrame findFrame(Component component) {
		Component parent = component;
		// Climbs at most ten parents. If no JFrame is found there, an invisible new JFrame becomes
		// the owner.
		for (int i = 0; i < 10 && parent != null && !(parent instanceof JFrame); i++) {
			parent = parent.getParent();
		}
		return parent instanceof JFrame ? (JFrame) parent : new JFrame();
	}

	static void showDialog(JDialog dialog, MyDebrisCalculator calculator) {
		// Opens at the position the calculator reports for its parent, not centred.
		dialog.setLocation(calculator.getParentCoordinates());
		dialog.setVisible(true);
	}

	public static void displayDialog(final MyDebrisCalculator calculator) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				showDialog(new MyAddPlayerDialog(findFrame(calculator), calculator), calculator);
			}
		});
	}
}
