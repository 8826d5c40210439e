import java.awt.Component;

import javax.swing.JPanel;

/**
 * Placeholder panel for the Astro Builder tab, whose content the source does not hold.
 */
public class MyAstroBuilder extends JPanel {

	public void addKeyListenerAll(MyCalculator keyListener) {
		// Only direct children get the listener; nested components and components added later do
		// not.
		Component[] children = getComponents();
		for (int i = 0; i < children.length; i++) {
			children[i].addKeyListener(keyListener);
		}
	}

	public void removeKeyListenerAll(MyCalculator keyListener) {
		Component[] children = getComponents();
		for (int i = 0; i < children.length; i++) {
			children[i].removeKeyListener(keyListener);
		}
	}
}
