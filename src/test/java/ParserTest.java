/*
 * Feeds short battle-report texts to the static parsing methods of Test and checks the fleets,
 * alias stats and drop commands that come out. Each input goes through lines, which splits the
 * text and normalises it in place. setUp wipes the home folder and builds a MyUnitsPanel, whose
 * side effects come before any parsing. Bad input is checked by expecting the specific exception
 * and, where given, the offending token in its message.
 */
import static org.junit.Assert.*;

import org.junit.Before;

public class ParserTest {
	@Before
	public void setUp() {
		TestHome.clear();
		// The panel is built and dropped; only its side effects are used.
		new MyUnitsPanel();
	}

	static String[] lines(String text) {
		String[] lines = text.split("\n");
		// The normalised lines must be in the same array, because any returned value is not used.
		Test.normalizeLines(lines);
		return lines;
	}

	@org.junit.Test
	public void defaultAliasBlockFillsEveryUnitFromItsLastThreeNumbers() throws Exception {
		MyAstroFleet alias = Test.parseAlias("default");
		// The lower-case name finds the alias named "Default".
		assertEquals("Default", alias.getFleetType());
		assertEquals(17.5, alias.getUnitPower("ionbombers"), 0);
		assertEquals(10.0, alias.getUnitArmour("ionbombers"), 0);
		assertEquals(2.1, alias.getUnitShield("ionbombers"), 0);
		assertEquals(3788.8, alias.getUnitPower("planetaryring"), 0);
		for (int i = 0; i < MyConstants.unitNames.length; i++) {
			assertNotNull(alias.getMyAstroUnit(MyConstants.unitNames[i]));
		}
		try {
			Test.parseAlias("Nobody");
			fail();
		} catch (MyParseAliasExceptionException e) {
			// An unknown alias throws, and the exception message names the missing alias.
			assertTrue(e.getMessage().contains("Nobody"));
		}
	}

	@org.junit.Test
	public void rowsKeepTheirStatsShortLinesTakeTheAliasAndTechnologyApplies() throws Exception {
		MyAstroFleet alias = Test.parseAlias("Default");
		String[] input = lines("Attack Force\nUnit Start\n<Missing from X alias>fighters 10.00 ? 3.00 2.000 0.00\nhb 2k\n\n"
			+ "Defensive Force\nplayer [bbb] bob (lvl 25)\ncruiser 5\nplasma 10\n");
		MyAstroFleet attacker = Test.parseAttacker(input, alias, null, false);
		assertEquals("Attack Force", attacker.getFleetType());
		// The row keeps its own stat, 3.00, even with "?" in the row.
		assertEquals(3.0, attacker.getUnitPower("fighters"), 0);
		assertEquals(20.5, attacker.getUnitPower("heavybombers"), 0);
		// "2k" is read as a start quantity of 2000.
		assertEquals(2000.0, attacker.getMyAstroUnit("heavybombers").getStartQuantityOfUnit(), 0);
		// The cruiser is listed only under Defensive Force, so the attacker does not have it.
		assertNull(attacker.getMyAstroUnit("cruiser"));

		MyAstroFleet defender = Test.parseDefender(input, alias, null);
		assertEquals("Defensive Force", defender.getFleetType());
		assertEquals(25.0, defender.getLevel(), 0);
		// Written as a base times a multiplier and compared within 1e-9 because the product is a
		// floating value.
		assertEquals(24 * 1.5, defender.getUnitPower("cruiser"), 1e-9);
		assertNull(defender.getMyAstroUnit("fighters"));

		try {
			// Text without a Defensive Force section makes parseDefender throw.
			Test.parseDefender(lines("Attack Force\nfighters 5\n"), alias, null);
			fail();
		} catch (MyParseDefenderException e) {
		}
		// With its last argument true, an unknown unit leaves the attacker fleet empty.
		assertTrue(Test.parseAttacker(lines("Attack Force\nnonsense 5\nDefensive Force\n"), alias, null, true).isEmpty());
	}

	@org.junit.Test
	public void dropExpressionsResolveAliasUnitsAndTargets() throws Exception {
		String[] input = lines("Attack Force\ncustom.drop:1:ft:bo hb\nshare.drop:Default:hb:4.2\nmulti.drop:default:fighters:26\n");
		MyCustomDropDetails custom = Test.parseCustomDrop(input).get(0);
		assertEquals("Default", custom.getAliasName());
		// "bo hb" expands to full unit names, and alias number 1 resolves to "Default".
		assertArrayEquals(new String[] { "bombers", "heavybombers" }, custom.unitsToDrop);
		assertEquals("custom.drop:1:ft:bo hb", custom.getOriginalLine());
		MyCustomDropDetails share = Test.parseShareDrop(input).get(0);
		assertEquals(4.2, share.shieldValueToDrop, 0);
		MyAstroUnit multi = Test.parseMultiDrop(input).get(0);
		assertEquals(26.0, multi.getStartQuantityOfUnit(), 0);
		assertEquals(5.2, multi.getPower(), 0);

		try {
			Test.parseCustomDrop(lines("custom.drop:9:ft:bo"));
			fail();
		} catch (MyAstroException e) {
			// Alias number 9 does not exist, so parsing fails and the message names the number.
			assertTrue(e.getMessage().contains("no alias number 9"));
		}
		try {
			Test.parseShareDrop(lines("share.drop:1:ft:zz"));
			fail();
		} catch (MyShareDropException e) {
			// A non-numeric shield value fails, and the message quotes the token.
			assertTrue(e.getMessage().contains("'zz'"));
		}
		try {
			Test.parseMultiDrop(lines("multi.drop:1:ft:many"));
			fail();
		} catch (MyAstroException e) {
		}
	}
}
