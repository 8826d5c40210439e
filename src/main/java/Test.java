import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Static holder shared by every part of the calculator: the constants, the debug flags, number
 * formatting, the normalisation and parsing of pasted text, and the options file.
 */
class Test {
	/**
	 * Instance used for the unit and technology lookups while parsing.
	 */
	static MyConstants myConstants = new MyConstants();
	static boolean enableStackTrace = false;
	static boolean debug = false;
	static boolean gatherStats = false;

	static final String attackForce = "Attack Force";
	static final String defensiveForce = "Defensive Force";

	/**
	 * Plain-text detail for the Errors tab: the exception's type and where it was thrown.
	 */
	public static String getErrorMessageText(Exception e) {
		// Only the exception's type and its top stack frame; the message is added by the callers.
		String text = "(" + e.getClass().getName() + ")";
		StackTraceElement[] trace = e.getStackTrace();
		if (trace.length > 0) {
			text += " at " + trace[0];
		}
		return text;
	}

	public static String getErrorMessageTextHtml(MyAstroException e) {
		// The & is escaped first so the entities added afterwards are not escaped again.
		return getErrorMessageText(e).replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;") + "<br>";
	}

	/**
	 * US thousands separators, decimals kept. For example "-1234567.50" gives "-1,234,567.50".
	 * Anything that is not a plain decimal is returned unchanged.
	 */
	public static String formatNumber(String plainDecimal) {
		// Only an optional minus, digits and an optional fraction are accepted; "+3", ".5", "1e5"
		// and already grouped text come back as given.
		if (plainDecimal == null || !plainDecimal.matches("-?[0-9]+(\\.[0-9]*)?")) {
			return plainDecimal;
		}
		int dot = plainDecimal.indexOf('.');
		String integer = dot < 0 ? plainDecimal : plainDecimal.substring(0, dot);
		String fraction = dot < 0 ? "" : plainDecimal.substring(dot);
		String sign = integer.startsWith("-") ? "-" : "";
		integer = integer.substring(sign.length());
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < integer.length(); i++) {
			// A comma goes before each digit with a multiple of three digits to its right:
			// "1234567" gets commas before 2 and 5.
			if (i > 0 && (integer.length() - i) % 3 == 0) {
				grouped.append(',');
			}
			grouped.append(integer.charAt(i));
		}
		return sign + grouped + fraction;
	}

	/**
	 * The same grouping for a right-aligned fixed-width field: the result keeps the field's
	 * width unless the separators need more room.
	 */
	public static String formatNumberDebris(String field) {
		String formatted = formatNumber(field.trim());
		// For example "    1234" (width 8) becomes "   1,234". When the commas need more room, the
		// result is longer than the field.
		while (formatted.length() < field.length()) {
			formatted = " " + formatted;
		}
		return formatted;
	}

	public static double roundDouble(int places, double value) {
		// Goes through Double.toString so the shown decimal is rounded: 2.675 at 2 places gives
		// 2.68, not 2.67. HALF_UP rounds -2.5 to -3.
		return new BigDecimal(Double.toString(value)).setScale(places, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * Lower-cases the text and applies MyConstants.regexPatternsAndSubstitutions in order.
	 * Newlines are kept.
	 */
	public static String normalizeLine(String line) {
		// Lower-cased first, so the patterns only need to match lower case; each substitution sees
		// the result of the previous one.
		String text = line.toLowerCase();
		for (int i = 0; i < MyConstants.regexPatternsAndSubstitutions.length; i++) {
			text = text.replaceAll(MyConstants.regexPatternsAndSubstitutions[i][0], MyConstants.regexPatternsAndSubstitutions[i][1]);
		}
		return text;
	}

	public static void normalizeLines(String[] lines) {
		for (int i = 0; i < lines.length; i++) {
			lines[i] = normalizeLine(lines[i]);
		}
	}

	/**
	 * The alias names of units.txt in file order, read as MyCalcPanelUi.getAliases reads them.
	 */
	static Vector<String> readAliasNames() throws IOException {
		Vector<String> names = new Vector<String>(11);
		for (String line : readLines(MyConstants.fileName)) {
			if (aliasHeaderName(line) != null) {
				names.add(aliasHeaderName(line));
			}
		}
		return names;
	}

	/**
	 * The name on an "Alias: name" line (any case, spaces after the colon dropped), or null for
	 * any other line.
	 */
	static String aliasHeaderName(String line) {
		// The header is tested in lower case, but the name keeps its case and any trailing spaces:
		// "ALIAS:  Mine" gives "Mine".
		return line.toLowerCase().matches("^alias:.*") ? line.replaceAll("^[Aa][Ll][Ii][Aa][Ss]:[ \t]*", "") : null;
	}

	static Vector<String> readLines(String fileName) throws IOException {
		Vector<String> lines = new Vector<String>(67);
		// A missing file gives an empty list, not an exception.
		if (new File(fileName).exists()) {
			BufferedReader in = new BufferedReader(new FileReader(fileName));
			String line;
			while ((line = in.readLine()) != null) {
				lines.add(line);
			}
			in.close();
		}
		return lines;
	}

	/**
	 * The alias block of units.txt as a fleet named after the alias, every unit slot filled.
	 * The name is matched in any case, so a lower-cased name from normalised text finds it.
	 */
	public static MyAstroFleet parseAlias(String aliasName) throws MyAstroException {
		if (aliasName == null) {
			throw new MyParseAliasExceptionException("No alias is selected; add one to " + MyConstants.fileName);
		}
		Vector<String> lines;
		try {
			lines = readLines(MyConstants.fileName);
		} catch (IOException e) {
			throw new MyParseAliasExceptionException("Cannot read " + MyConstants.fileName + ": " + e.getMessage());
		}
		MyAstroFleet alias = null;
		Vector<String> block = new Vector<String>(37);
		for (String line : lines) {
			String name = aliasHeaderName(line);
			if (name != null) {
				// Reading stops at the next header after the match, so only the first block of
				// that name counts.
				if (alias != null) {
					break;
				}
				// The name is compared ignoring case and with the argument trimmed.
				if (name.equalsIgnoreCase(aliasName.trim())) {
					alias = new MyAstroFleet(name);
				}
			} else if (alias != null) {
				// Block lines are normalised before splitting, as pasted text is.
				block.add(normalizeLine(line));
			}
		}
		if (alias == null) {
			throw new MyParseAliasExceptionException("The alias '" + aliasName + "' is not in " + MyConstants.fileName);
		}
		for (String line : block) {
			String[] tokens = line.split(" ");
			// Unit lines take power, armour and shield from their last three tokens; the quantity
			// is 0.
			if (tokens.length >= 4 && myConstants.doesUnitExist(tokens[0])) {
				try {
					int n = tokens.length;
					MyAstroUnit unit = new MyAstroUnit(tokens[0], 0.0, "?", Double.valueOf(tokens[n - 3]),
							Double.valueOf(tokens[n - 2]), Double.valueOf(tokens[n - 1]), true);
					alias.addMyAstroUnit(unit, null);
				} catch (NumberFormatException e) {
					throw new MyParseAliasExceptionException("Alias '" + alias.getFleetType() + "': cannot read power, armour and shield in '" + line + "'");
				}
			} else if (tokens.length == 2 && myConstants.doesTechnologyExist(tokens[0]) && tokens[1].matches("[0-9]+")) {
				alias.addTechnology(tokens[0], Integer.valueOf(tokens[1]));
			}
		}
		if (alias.htTechnology.size() > 0) {
			alias.applyTechnology();
		}
		// Units the block does not list still get a slot.
		alias.fillNullUnits();
		alias.setAliasNameForAllUnits();
		return alias;
	}

	/**
	 * Index of the first line at or after start that begins with the section header, or -1.
	 */
	static int findSection(String[] lines, String header, int start) {
		// A negative start counts as 0, so a missing attack header makes the search begin at the
		// top.
		for (int i = Math.max(0, start); i < lines.length; i++) {
			// Lines are expected to be normalised already, so the header is lower-cased; leading
			// spaces prevent a match.
			if (lines[i].startsWith(header.toLowerCase())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Reads one section of normalised lines into a fleet. Rows of six tokens carry their own
	 * start, end, power, armour and shield; units page lines (seven tokens or more) carry the
	 * quantity second and power, armour and shield last; shorter lines carry a quantity and take
	 * their stats from the alias. "laser 12" and the like are technology levels, a player line's
	 * "lvl N" is the fleet's level, and drop expressions are left to their own parsers.
	 */
	static MyAstroFleet parseSection(String[] lines, int from, int to, String fleetType, MyAstroFleet alias,
			MyAstroFleet original, boolean skipUnreadable) throws MyAstroException {
		MyAstroFleet fleet = new MyAstroFleet(fleetType);
		for (int i = from; i < to; i++) {
			String line = lines[i].trim();
			if (line.equals("") || line.startsWith("unit ") || line.matches(".*(custom|share|multi).drop.*")) {
				continue;
			}
			String[] tokens = line.split(" ");
			if (tokens[0].equals("player")) {
				// "player x lvl 12.5 …" sets level 12.5; a player line never becomes a unit.
				if (line.matches(".* lvl [0-9\\.]+.*")) {
					fleet.setLevel(Double.parseDouble(line.replaceAll(".* lvl ([0-9\\.]+).*", "$1")));
				}
				continue;
			}
			try {
				// A technology line is two tokens; a non-integer level is handled as unreadable
				// numbers.
				if (tokens.length == 2 && myConstants.doesTechnologyExist(tokens[0])) {
					fleet.addTechnology(tokens[0], Integer.valueOf(tokens[1]));
					continue;
				}
				if (!myConstants.doesUnitExist(tokens[0]) || tokens.length < 2) {
					throw new MyParseAttackerException("Unknown unit '" + tokens[0] + "'");
				}
				MyAstroUnit unit;
				int n = tokens.length;
				if (n >= 6) {
					unit = new MyAstroUnit(tokens[0], Double.valueOf(tokens[1]), n == 6 ? tokens[2] : "?",
							Double.valueOf(tokens[n - 3]), Double.valueOf(tokens[n - 2]), Double.valueOf(tokens[n - 1]), false);
				} else {
					if (alias == null) {
						throw new MyParseAttackerException("No alias to take the stats of '" + tokens[0] + "' from");
					}
					// Stats are taken from the alias, so the line only supplies a quantity.
					MyAstroUnit stats = alias.getMyAstroUnit(tokens[0]);
					unit = new MyAstroUnit(tokens[0], Double.valueOf(tokens[1]), "?", stats.getPower(),
							stats.getArmour(), stats.getShield(), true);
					unit.setUnitNotDefinedInAlias(stats.getUnitNotDefinedInAlias());
					unit.setAliasName(alias.getFleetType());
				}
				// The line before trimming, so it can be found again in the input.
				unit.setOriginalLine(lines[i]);
				fleet.addMyAstroUnit(unit, original);
			} catch (NumberFormatException e) {
				// With skipUnreadable the line is dropped silently and parsing goes on.
				if (!skipUnreadable) {
					throw new MyParseAttackerException("Cannot read the numbers in '" + line + "'");
				}
			} catch (MyAstroException e) {
				if (!skipUnreadable) {
					throw new MyParseAttackerException(e.getMessage() + " in line '" + line + "'");
				}
			}
		}
		if (fleet.htTechnology.size() > 0) {
			fleet.applyTechnology();
		}
		return fleet;
	}

	/**
	 * Fleet "Attack Force" from the lines between "attack force" and "defensive force". For a
	 * drop only the defender matters, so unreadable attacker lines are passed over.
	 */
	public static MyAstroFleet parseAttacker(String[] lines, MyAstroFleet alias, MyAstroFleet original, boolean isDrop)
			throws MyParseAttackerException {
		int start = findSection(lines, attackForce, 0);
		if (start < 0) {
			throw new MyParseAttackerException("No '" + attackForce + "' line found");
		}
		// Searched from the attack header on. Without a defensive header, the attack section runs
		// to the end.
		int end = findSection(lines, defensiveForce, start);
		try {
			// For a drop, isDrop doubles as skipUnreadable.
			return parseSection(lines, start + 1, end < 0 ? lines.length : end, attackForce, alias, original, isDrop);
		} catch (MyAstroException e) {
			throw new MyParseAttackerException("Attacker: " + e.getMessage());
		}
	}

	/**
	 * Fleet "Defensive Force" from the lines after "defensive force"; units it does not name stay
	 * null.
	 */
	public static MyAstroFleet parseDefender(String[] lines, MyAstroFleet alias, MyAstroFleet original)
			throws MyParseDefenderException {
		// Searched from the attack header, so a defensive header above it is not found.
		int start = findSection(lines, defensiveForce, findSection(lines, attackForce, 0));
		if (start < 0) {
			throw new MyParseDefenderException("No '" + defensiveForce + "' line found");
		}
		try {
			return parseSection(lines, start + 1, lines.length, defensiveForce, alias, original, false);
		} catch (MyAstroException e) {
			throw new MyParseDefenderException("Defender: " + e.getMessage());
		}
	}

	/**
	 * The alias of a drop expression: a 1-based index into the aliases of units.txt, or a name.
	 */
	static MyAstroFleet parseDropAlias(String alias) throws MyAstroException {
		if (alias.matches("[0-9]+")) {
			Vector<String> names;
			try {
				names = readAliasNames();
			} catch (IOException e) {
				throw new MyAstroException("Cannot read " + MyConstants.fileName + ": " + e.getMessage());
			}
			// 1-based: "1" is the first alias in file order, and "0" is rejected.
			int index = Integer.parseInt(alias) - 1;
			if (index < 0 || index >= names.size()) {
				throw new MyAstroException("There is no alias number " + alias + " in " + MyConstants.fileName);
			}
			alias = names.get(index);
		}
		return parseAlias(alias);
	}

	static String fullUnitName(String unit) throws MyAstroException {
		Integer index = MyConstants.htUnitIndex.get(unit);
		if (index == null) {
			throw new MyAstroException("The unit '" + unit + "' does not exist");
		}
		return MyConstants.unitNames[index.intValue()];
	}

	/**
	 * One detail per "prefix:ALIAS:unit:targets" line, targets being unit names or abbreviations,
	 * or one shield value.
	 */
	static Vector<MyCustomDropDetails> parseDrops(String[] lines, String prefix) throws MyAstroException {
		Vector<MyCustomDropDetails> drops = new Vector<MyCustomDropDetails>(11);
		for (int i = 0; i < lines.length; i++) {
			// The prefix may come anywhere in a line; text before it is ignored, and each line
			// yields at most one expression.
			int at = lines[i].indexOf(prefix);
			if (at < 0) {
				continue;
			}
			String expression = lines[i].substring(at).trim();
			// split drops trailing empty fields, so "custom.drop:a:b:" fails the count of four.
			String[] fields = expression.split(":");
			if (fields.length != 4 || fields[3].trim().equals("")) {
				throw new MyAstroException("'" + expression + "' is not " + prefix + "ALIAS:unit:targets");
			}
			MyAstroFleet alias = parseDropAlias(fields[1].trim());
			String unitName = fullUnitName(fields[2].trim());
			// A copy, so marking it alias-based leaves the alias unit untouched.
			MyAstroUnit dropUnit = new MyAstroUnit(alias.getMyAstroUnit(unitName));
			dropUnit.setAliasBasedUnit(true);
			String targets = fields[3].trim();
			MyCustomDropDetails details;
			// Digits and dots mean one shield value; otherwise space-separated units, each
			// resolved to its full name.
			if (targets.matches("[0-9\\.]+")) {
				// The factor is fixed at 0.85 here, not taken from the Options tab.
				details = new MyCustomDropDetails(alias.getFleetType(), unitName, dropUnit, Double.valueOf(targets),
						0.85, 0, 0, 0, false, false);
			} else {
				String[] units = targets.split(" +");
				for (int j = 0; j < units.length; j++) {
					units[j] = fullUnitName(units[j]);
				}
				details = new MyCustomDropDetails(alias.getFleetType(), unitName, dropUnit, units,
						0.85, 0, 0, 0, false, false);
			}
			details.setOriginalLine(expression);
			drops.add(details);
		}
		return drops;
	}

	public static Vector<MyCustomDropDetails> parseCustomDrop(String[] lines) throws MyAstroException {
		return parseDrops(lines, "custom.drop:");
	}

	public static Vector<MyCustomDropDetails> parseShareDrop(String[] lines) throws MyShareDropException {
		try {
			return parseDrops(lines, "share.drop:");
		} catch (MyAstroException e) {
			throw new MyShareDropException(e.getMessage());
		}
	}

	/**
	 * One alias-based unit per "multi.drop:alias:unit:quantity" line.
	 */
	public static Vector<MyAstroUnit> parseMultiDrop(String[] lines) throws MyAstroException {
		Vector<MyAstroUnit> units = new Vector<MyAstroUnit>(11);
		for (int i = 0; i < lines.length; i++) {
			int at = lines[i].indexOf("multi.drop:");
			if (at < 0) {
				continue;
			}
			String expression = lines[i].substring(at).trim();
			String[] fields = expression.split(":");
			if (fields.length != 4) {
				throw new MyAstroException("'" + expression + "' is not multi.drop:alias:unit:quantity");
			}
			MyAstroFleet alias = parseDropAlias(fields[1].trim());
			String unitName = fullUnitName(fields[2].trim());
			MyAstroUnit stats = alias.getMyAstroUnit(unitName);
			MyAstroUnit unit;
			try {
				unit = new MyAstroUnit(unitName, Double.valueOf(fields[3].trim()), "?", stats.getPower(),
						stats.getArmour(), stats.getShield(), true);
			} catch (NumberFormatException e) {
				throw new MyAstroException("Cannot read the quantity in '" + expression + "'");
			}
			unit.setAliasName(alias.getFleetType());
			unit.setOriginalLine(expression);
			units.add(unit);
		}
		return units;
	}

	/**
	 * Adds the unit lines that carry power, armour and shield (their last three numbers) to the
	 * fleet; units without such a line stay null.
	 */
	public static MyAstroFleet parseExtrapolationFleet(String[] lines, MyAstroFleet fleet)
			throws MyParseExtrapolationFleetException {
		for (int i = 0; i < lines.length; i++) {
			String[] tokens = lines[i].trim().split(" ");
			int n = tokens.length;
			// Needs at least five tokens and a known unit; the quantity is 0.
			if (n < 5 || !myConstants.doesUnitExist(tokens[0])) {
				continue;
			}
			try {
				fleet.addMyAstroUnit(new MyAstroUnit(tokens[0], 0.0, "?", Double.valueOf(tokens[n - 3]),
						Double.valueOf(tokens[n - 2]), Double.valueOf(tokens[n - 1]), true), null);
			} catch (NumberFormatException e) {
				// Lines whose last three tokens are not numbers are skipped without error.
				continue;
			}
		}
		if (fleet.isEmpty()) {
			throw new MyParseExtrapolationFleetException("No unit line with power, armour and shield was found");
		}
		return fleet;
	}

	/**
	 * Merges into advanced.cfg: every check box or menu check box as "text:true|false" and every
	 * named text field as "name:text", each replacing its old line; every key/value pair as
	 * key+value, added only when no line starts with the key yet.
	 */
	public static void writeOptionsToFile(JComponent[] options, JCheckBoxMenuItem[] debrisColumns,
			JCheckBoxMenuItem[] launcherColumns, String[] keys, String[] values) throws IOException {
		Vector<String> lines = readLines(MyConstants.advancedOptionsFileName);
		// A null group is skipped.
		JComponent[][] groups = { options, debrisColumns, launcherColumns };
		for (JComponent[] group : groups) {
			for (int i = 0; group != null && i < group.length; i++) {
				String key, value;
				// Buttons are keyed by their text. Anything else is keyed by its name and must be
				// a text component.
				if (group[i] instanceof AbstractButton) {
					key = ((AbstractButton) group[i]).getText() + ":";
					value = "" + ((AbstractButton) group[i]).isSelected();
				} else {
					key = group[i].getName() + ":";
					value = ((JTextComponent) group[i]).getText();
				}
				int j = 0;
				// The key ends in a colon, so one option does not replace a line for an option
				// whose name it merely begins.
				while (j < lines.size() && !lines.get(j).startsWith(key)) {
					j++;
				}
				if (j < lines.size()) {
					lines.set(j, key + value);
				} else {
					lines.add(key + value);
				}
			}
		}
		for (int i = 0; keys != null && i < keys.length; i++) {
			// An empty key would match every line.
			if (keys[i].equals("")) {
				continue;
			}
			boolean present = false;
			for (String line : lines) {
				// An existing line starting with the key is kept as it is, value included. values
				// needs an entry for each key.
				present |= line.startsWith(keys[i]);
			}
			if (!present) {
				lines.add(keys[i] + values[i]);
			}
		}
		// Rewrites the whole file; lines not touched keep their order.
		BufferedWriter out = new BufferedWriter(new FileWriter(MyConstants.advancedOptionsFileName));
		for (String line : lines) {
			out.write(line + "\n");
		}
		out.close();
	}

	public static boolean isTutorialComplete() {
		try {
			// The marker must be a whole line of its own.
			return readLines(MyConstants.advancedOptionsFileName).contains(MyConstants.tutorialComplete);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The user's own drop actions: the four-field lines of advanced.cfg whose unit is a ship.
	 */
	public static Vector<RightClickAction> getCustomRightClickMenuActions() {
		Vector<RightClickAction> actions = new Vector<RightClickAction>(11);
		try {
			for (String line : readLines(MyConstants.advancedOptionsFileName)) {
				RightClickAction action = new RightClickAction(line);
				Integer index = action.getUnit() == null ? null : MyConstants.htUnitIndex.get(action.getUnit());
				// Lines that give no unit, or a unit past LAST_UNIT, are not offered as actions.
				if (index != null && index.intValue() <= MyConstants.LAST_UNIT) {
					actions.add(action);
				}
			}
		} catch (IOException e) {
			if (enableStackTrace) e.printStackTrace();
		}
		return actions;
	}
}
