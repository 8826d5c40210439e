import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the structures planned for one astro: the five numbers it was created with and how many
 * of each structure id were added. The source holds no costs or build times for these ids, so
 * nothing is weighed: the best construction is the first candidate not yet built.
 */
class MyAstro {
	/**
	 * Kept only to be printed.
	 */
	int[] settings;
	TreeMap<Integer, Integer> structuresUsed = new TreeMap<Integer, Integer>();

	public MyAstro(int a, int b, int c, int d, int e) {
		settings = new int[] { a, b, c, d, e };
	}

	public void addStructure(int id) {
		Integer count = structuresUsed.get(id);
		// The first add of an id counts 1.
		structuresUsed.put(id, count == null ? 1 : count + 1);
	}

	/**
	 * Adds the first candidate not yet built and returns false; returns true, adding nothing,
	 * once all four are built, so a loop on it ends after one call per candidate and one more.
	 */
	public boolean addBestConstruction(int a, int b, int c, int d) {
		// Candidates are tried in argument order. An id passed twice is only built once.
		for (int id : new int[] { a, b, c, d }) {
			if (!structuresUsed.containsKey(id)) {
				addStructure(id);
				return false;
			}
		}
		return true;
	}

	/**
	 * One line: the five numbers, then "id x count" for every structure added, by id; with the
	 * header line above it when asked.
	 */
	public String printStructuresUsed(boolean header) {
		// Each number is padded to width 3, so 1,2,3,4,5 gives "  1   2   3   4   5 |" under the
		// header's columns.
		String line = String.format("%3d %3d %3d %3d %3d |", settings[0], settings[1], settings[2], settings[3], settings[4]);
		for (Map.Entry<Integer, Integer> entry : structuresUsed.entrySet()) {
			line += " " + entry.getKey() + "x" + entry.getValue();
		}
		return header ? "  a   b   c   d   e | structure id x count\n" + line : line;
	}
}
