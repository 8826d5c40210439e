import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class MainsTest {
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
		assertEquals("800.0", printed(new Runnable() {
			public void run() {
				MyDistanceCalc.main(new String[0]);
			}
		}).trim());
	}

	@org.junit.Test
	public void buildTimePanelPrintsAHeaderAndOneLinePerPair() {
		String[] lines = printed(new Runnable() {
			public void run() {
				MyAstroEmpiresBuildTimePanel.main(new String[0]);
			}
		}).split("\n");
		assertEquals(31, lines.length);
		assertTrue(lines[0].contains("structure"));
		assertTrue(lines[1].startsWith("  0   1   1  37  19 |"));
		assertTrue(lines[30].startsWith(" 14   2"));
		assertTrue(lines[30].contains(" 5x28 8x26 9x12 10x30 14x20 15x1 20x1 25x1 30x1 31x3"));
	}

	@org.junit.Test
	public void tutorialOpensOnItsOwnAndGoesToTheAliasPage() throws Exception {
		MyTutorialDialog.main(new String[0]);
		MyTutorialDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			dialog = MyOptionsPanelTest.findTutorial();
		}
		assertNotNull(dialog);
		final javax.swing.JButton next = (javax.swing.JButton) MyOptionsPanelTest.field(MyTutorialDialog.class, "jButtonIntro");
		javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				next.doClick();
			}
		});
		assertEquals("Set Up Your Alias (2/3)", dialog.getTitle());
		dialog.dispose();
	}
}
