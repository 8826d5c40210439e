/*
 * A non-modal dialog with a single Extra Debris field; OK passes the trimmed text to the
 * calculator's addExtraDebris, and displayDialog builds and shows it later on the event thread,
 * using the form, frame and placement helpers of MyAddPlayerDialog.
 */
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * Asks a whole amount of extra debris and adds it to the Debris Share Calculator.
 */
public class MyAddDebris extends JDialog {
	JTextField textFieldAmount = new JTextField(15);

	public MyAddDebris(JFrame parent, final MyDebrisCalculator calculator) {
		super(parent, "Add Extra Debris", false);
		MyAddPlayerDialog.layoutForm(this, new String[] { "Extra Debris:" },
			new JComponent[] { textFieldAmount }, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						calculator.addExtraDebris(textFieldAmount.getText().trim());
					} catch (NumberFormatException ex) {
						calculator.addErrorText("'" + textFieldAmount.getText() + "' is not a whole number of credits");
					}
				}
			});
	}

	public static void displayDialog(final MyDebrisCalculator calculator) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				MyAddPlayerDialog.showDialog(new MyAddDebris(MyAddPlayerDialog.findFrame(calculator), calculator), calculator);
			}
		});
	}
}
