/*
 * Swing panel whose constructor ignores its argument and whose exists returns false.
 */
import javax.swing.JPanel;

public class MyBlobPanel extends JPanel {

	
	public MyBlobPanel(double d) {
		
	}

	public boolean exists() {
		return false;
	}

}
