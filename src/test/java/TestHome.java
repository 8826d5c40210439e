import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Test helper: empties the test home folder (surefire points user.home at target/home) and
 * writes files into it.
 */
class TestHome {
	static void clear() {
		File[] files = new File(MyConstants.homeDir).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		new File(MyConstants.homeDir).mkdirs();
	}

	static void write(String name, String text) throws IOException {
		FileWriter out = new FileWriter(MyConstants.homeDir + name);
		out.write(text);
		out.close();
	}

	static String read(String name) throws IOException {
		return new String(java.nio.file.Files.readAllBytes(new File(MyConstants.homeDir + name).toPath()));
	}
}
