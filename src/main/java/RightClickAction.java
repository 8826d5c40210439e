/**
 * Splits one semicolon-separated line into a unit, a description and a drop expression, skipping
 * the first field; "a;b;c;d" gives unit b and "custom.drop:ALIAS:b:d".
 */
class RightClickAction {
	String unit;
	String description;
	String customDropExpression;
	static final String delimeter = ";";
	static final int expectedSplitLength = 4;

	public RightClickAction(String line) {
		String[] split = line.split(delimeter);
		// Any count other than four leaves all three fields null.
		if (expectedSplitLength == split.length) {
			this.unit = split[1];
			this.description = split[2];
			this.customDropExpression = "custom.drop:ALIAS:" + this.unit + ":" + split[3];
		}
	}

	@Override
	public String toString() {
		return unit + "--" + description + "--" + customDropExpression;
	}

	public String getUnit() {
		return unit;
	}

	public String getDescription() {
		return description;
	}

	public String getCustomDropExpression() {
		return customDropExpression;
	}
}
