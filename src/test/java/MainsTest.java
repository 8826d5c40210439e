/*
 * Runs static main methods and one panel action headlessly and checks the exact text they produce.
 * printed swaps System.out for a byte buffer around the call so the output can be compared.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class MainsTest {
	/**
	 * The old stream is restored in finally, so a main that throws cannot leave later output going
	 * into the buffer. toString decodes the bytes with the platform default charset.
	 */
	static String printed(Runnable main) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	@org.junit.Test
	public void distanceCalcPrintsItsTwoLocationsDistance() {
		// trim removes surrounding whitespace such as a trailing line break.
		assertEquals("800.0", printed(new Runnable() {
			public void run() {
				MyDistanceCalc.main(new String[0]);
			}
		}).trim());
	}

	@org.junit.Test
	public void extrapolateUnitsTakesTheBoostsOutAndKeepsTheOutputOnLinesWithoutStats() {
		MyAliasExtrapolatorPanel extrapolator = new MyAliasExtrapolatorPanel();
		extrapolator.jTextArea1.setText("Fighters 18329 5  91645    Laser 5.2 / 5\n"
			+ "Cruiser  1224  200   244800   8.4   Plasma   49.2 / 60 (4.2)\n"
			+ "Battleship  31 2000  62000 6.3   Ion   294 / 320 (21)\n");
		extrapolator.textFieldAlias.setText("Copy");
		extrapolator.spinnerDefenseCommander.setValue(10);
		extrapolator.spinnerTacticalCommander.setValue(10);
		extrapolator.spinnerCommandCenters.setValue(2);
		extrapolator.buttonExtrapolate.doClick();
		String alias = extrapolator.jTextArea2.getText();
		assertTrue(alias.startsWith("Alias: Copy\n"));
		assertTrue(alias.contains("<MISSING>bombers"));
		// The weapons boost is 1 + 2 CCs/20 + 10% tactical = 1.2: the cruiser's 49.2 is 41.00 unboosted.
		assertTrue(alias, alias.matches("(?s).*\ncruiser +\\? +\\? +41\\.00 .*"));

		// Lines with only a name and a count carry no stats, so a second extrapolation must leave
		// the earlier output in place.
		extrapolator.jTextArea1.setText("fighters 100\ncruiser 20\n");
		extrapolator.buttonExtrapolate.doClick();
		assertEquals(alias, extrapolator.jTextArea2.getText());
	}

	@org.junit.Test
	public void buildTimePanelPrintsAHeaderAndOneLinePerPair() {
		String[] lines = printed(new Runnable() {
			public void run() {
				MyAstroEmpiresBuildTimePanel.main(new String[0]);
			}
		}).split("\n");
		// One header line plus thirty data lines, 31 in all.
		assertEquals(31, lines.length);
		assertTrue(lines[0].contains("structure"));
		assertTrue(lines[1].startsWith("  0   1   1  37  19 |"));
		assertTrue(lines[30].startsWith(" 14   2"));
		assertTrue(lines[30].contains(" 5x28 8x26 9x12 10x30 14x20 15x1 20x1 25x1 30x1 31x3"));
	}
}
