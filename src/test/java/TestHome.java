import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Test helper: empties the test home folder (surefire points user.home at target/home) and
 * writes files into it.
 */
class TestHome {
	static void clear() {
		// listFiles gives null when the folder is missing, which the loop allows. A subfolder that
		// is not empty is not deleted.
		File[] files = new File(MyConstants.homeDir).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		// Recreated so later writes find the folder.
		new File(MyConstants.homeDir).mkdirs();
	}

	static void write(String name, String text) throws IOException {
		// The name is appended directly, so homeDir must end with a separator.
		FileWriter out = new FileWriter(MyConstants.homeDir + name);
		out.write(text);
		out.close();
	}

	/**
	 * Shows the panel in a frame, as the program shows its window: Swing delivers keys only to a
	 * showing component.
	 */
	static javax.swing.JFrame show(java.awt.Component panel) {
		javax.swing.JFrame frame = new javax.swing.JFrame();
		frame.add(panel);
		frame.pack();
		frame.setVisible(true);
		return frame;
	}

	/** Presses Ctrl with the key on a showing component. */
	static void pressCtrl(java.awt.Component target, int key) {
		target.dispatchEvent(new java.awt.event.KeyEvent(target, java.awt.event.KeyEvent.KEY_PRESSED, 0,
			java.awt.event.KeyEvent.CTRL_DOWN_MASK, key, java.awt.event.KeyEvent.CHAR_UNDEFINED));
	}

	static String clipboard() throws Exception {
		return (String) java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getData(java.awt.datatransfer.DataFlavor.stringFlavor);
	}

	/** Reads a private field; a Class as owner reads a static one. */
	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField finds only fields declared on that exact class, not inherited ones.
		java.lang.reflect.Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		// Static fields are read with a null instance.
		return f.get(owner instanceof Class ? null : owner);
	}

	static String read(String name) throws IOException {
		// Decoded with the platform's default charset.
		return new String(java.nio.file.Files.readAllBytes(new File(MyConstants.homeDir + name).toPath()));
	}
}
