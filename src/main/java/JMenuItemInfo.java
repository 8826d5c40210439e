import javax.swing.JMenuItem;

/**
 * A menu item that carries extra text, such as the drop expression it inserts.
 */
class JMenuItemInfo extends JMenuItem {
	/**
	 * getExtraInfo returns it unchanged; the menu shows only the label.
	 */
	String extraInfo;

	public JMenuItemInfo(String label, String extraInfo) {
		super(label);
		this.extraInfo = extraInfo;
	}

	public String getExtraInfo() {
		return extraInfo;
	}
}
