/*
 * Builds a non-modal form with donor and taker combo boxes filled from the given player names and
 * an amount field; OK hands the donor, the trimmed taker and the trimmed amount to the
 * calculator's addNewPlayerShare, and displayDialog creates and shows the dialog later on the
 * event thread.
 */
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * Asks which player donates how much debris to which player, and adds the share to the Debris
 * Share Calculator. The taker may be a player not in the list.
 */
public class MyAddPlayerShareDialog extends JDialog {
	JComboBox comboBoxDonor = new JComboBox();
	JComboBox comboBoxTaker = new JComboBox();
	JTextField textFieldAmount = new JTextField(15);

	public MyAddPlayerShareDialog(JFrame parent, final MyDebrisCalculator calculator, Vector<String> players) {
		super(parent, "Add Player Share", false);
		for (int i = 0; i < players.size(); i++) {
			// The "Totals:" entry of the list is skipped, so neither box offers it.
			if (!players.get(i).equals("Totals:")) {
				comboBoxDonor.addItem(players.get(i));
				comboBoxTaker.addItem(players.get(i));
			}
		}
		// Only the taker box is editable, so its selected item may be typed text; the donor must
		// be one of the listed players.
		comboBoxTaker.setEditable(true);
		MyAddPlayerDialog.layoutForm(this, new String[] { "Donating Player:", "Taking Player:", "Debris Amount:" },
			new JComponent[] { comboBoxDonor, comboBoxTaker, textFieldAmount }, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					calculator.addNewPlayerShare((String) comboBoxDonor.getSelectedItem(),
						((String) comboBoxTaker.getSelectedItem()).trim(), textFieldAmount.getText().trim());
				}
			});
	}

	public static void displayDialog(final MyDebrisCalculator calculator, final Vector<String> players) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				MyAddPlayerDialog.showDialog(new MyAddPlayerShareDialog(MyAddPlayerDialog.findFrame(calculator), calculator, players), calculator);
			}
		});
	}
}
