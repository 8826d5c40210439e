/*
 * Holds the cost figures of a battle in two parallel sets, a plain set printed in brackets and a
 * current set printed before it, plus the outcome text and its HTML form. The constructor derives
 * profit, attack ratio and profit percent for each set, and nothing reassigns those derived fields
 * afterwards. The add methods never mutate; they feed combined figures into a new constructor call
 * instead. toString and toHtmlString render the same report as text or HTML, appending XP figures
 * only once both levels have been set above zero.
 */
import java.math.BigDecimal;

class MyAstroBattleResults {
	/**
	 * Plain report text, split on newlines by getAttackerUnitsLeft; if it is null, string
	 * concatenation in toString prints "null" as the first line.
	 */
	String outcome = null;
	String outcomeHtml = null;
	/**
	 * Constructor arguments fill the plain field of each pair first and the current one later;
	 * reports print the current value followed by the plain value in brackets.
	 */
	BigDecimal attackerLostFleet, currentAttackerLostFleet;
	BigDecimal defenderLostFleet, currentDefenderLostFleet;
	BigDecimal attackerRepairs, currentAttackerRepairs;
	BigDecimal defenderRepairs, currentDefenderRepairs;
	BigDecimal totalDebris, currentDebris;
	BigDecimal attackRatio, currentAttackRatio;
	BigDecimal profitPercent, currentProfitPercent;
	BigDecimal profit, currentProfit;
	/**
	 * -1 marks a level as unset, and XP output needs both levels above zero; the addTotal methods
	 * keep the larger level, so a set level survives a merge with an unset one.
	 */
	double attackerLevel = -1, defenderLevel = -1;
	
	public void setAttackerLevel(double lvl) { attackerLevel = lvl; }
	public void setDefenderLevel(double lvl) { defenderLevel = lvl; }
	
	/**
	 * Marks a profit percent whose attacker cost was zero. It is assigned by reference and tested
	 * with equals, which also compares scale, so a computed -1.0000 percent (scale 4) is never
	 * mistaken for it.
	 */
	static final BigDecimal negativeOne = new BigDecimal("-1");
	/**
	 * Shown in place of the percent whenever that mark is present.
	 */
	static final String overNineThousand = "OVER NINE THOUSAAAAND";
	/**
	 * Arguments are attacker and defender lost fleet, repairs and debris, then the same five for
	 * the current set, then outcome text and HTML; a null lost-fleet, attacker-repairs or debris
	 * figure throws NullPointerException in the arithmetic below.
	 */
	public MyAstroBattleResults(BigDecimal alf, BigDecimal dlf, BigDecimal ar, BigDecimal dr, BigDecimal d, BigDecimal calf, BigDecimal cdlf, BigDecimal car, BigDecimal cdr, BigDecimal cd, String x, String y) {
		attackerLostFleet = alf;
		defenderLostFleet = dlf;
		attackerRepairs = ar;
		defenderRepairs = dr;
		totalDebris = d;
		currentAttackerLostFleet = calf;
		currentDefenderLostFleet = cdlf;
		currentAttackerRepairs = car;
		currentDefenderRepairs = cdr;
		currentDebris = cd;
		
		outcome = x;
		outcomeHtml = y;
		
		// Profit is debris minus everything the attacker lost: debris 500, fleet 300 and repairs
		// 100 give 100, and a negative result means a loss.
		profit = totalDebris.subtract(attackerLostFleet).subtract(attackerRepairs);
		currentProfit = currentDebris.subtract(currentAttackerLostFleet).subtract(currentAttackerRepairs);
		
		// The ratio is attacker cost over defender loss, rounded half-down to 3 places: (300 +
		// 100) / 800 gives 0.500, and 1 / 3 gives 0.333. A zero defender loss skips the division
		// and uses a tiny positive value, which prints as 0.00001 after the ceiling rounding in
		// the reports.
		if (!defenderLostFleet.equals(BigDecimal.ZERO)) {
			attackRatio = attackerLostFleet.add(attackerRepairs).divide(defenderLostFleet, 3, BigDecimal.ROUND_HALF_DOWN);
		}
		else {
			attackRatio = new BigDecimal(".00000000000000000000000000000001");
		}
		// A cost that rounds to zero at 3 places is also replaced by the tiny value; compareTo
		// ignores the scale, so 0.000 counts as zero.
		if (attackRatio.compareTo(BigDecimal.ZERO) == 0) {
			attackRatio = new BigDecimal(".00000000000000000000000000000001");
		}
		
		// Same ratio and zero handling for the current set.
		if (!currentDefenderLostFleet.equals(BigDecimal.ZERO)) {
			currentAttackRatio = currentAttackerLostFleet.add(currentAttackerRepairs).divide(currentDefenderLostFleet, 3, BigDecimal.ROUND_HALF_DOWN);
		}
		else {
			currentAttackRatio = new BigDecimal(".00000000000000000000000000000001");
		}
		if (currentAttackRatio.compareTo(BigDecimal.ZERO) == 0) {
			currentAttackRatio = new BigDecimal(".00000000000000000000000000000001");
		}
		
		// Profit percent is (debris - cost) / cost, floored to 4 places, times 100: debris 500
		// with cost 400 gives 0.2500, so 25.0000; debris 100 with cost 300 gives -0.6666...,
		// floored to -0.6667, so -66.6700. A zero cost sets the mark instead of dividing.
		BigDecimal aCost = attackerLostFleet.add(attackerRepairs);
		if (!aCost.equals(BigDecimal.ZERO)) {
			profitPercent = totalDebris.subtract((attackerLostFleet.add(attackerRepairs))).divide(aCost, 4, BigDecimal.ROUND_FLOOR).multiply(new BigDecimal(100));
		}
		else {
			profitPercent = negativeOne;
		}
		// Same percent and zero handling for the current set.
		BigDecimal caCost = currentAttackerLostFleet.add(currentAttackerRepairs);
		if (!caCost.equals(BigDecimal.ZERO)) {
			currentProfitPercent = currentDebris.subtract((currentAttackerLostFleet.add(currentAttackerRepairs))).divide(caCost, 4, BigDecimal.ROUND_FLOOR).multiply(new BigDecimal(100));
		}
		else {
			currentProfitPercent = negativeOne;
		}
	}
	
	public void setOutcome(String v) { outcome = v; }
	public String getOutcome() { return outcome; }
	/**
	 * This getter returns the current percent, while getTotalProfitPercent returns the bracketed
	 * one.
	 */
	public BigDecimal getProfitPercent() { return currentProfitPercent; }
	public BigDecimal getTotalProfitPercent() { return profitPercent; }
	public void setOutcomeHtml(String v) { outcomeHtml = v; }
	public String getOutcomeHtml() { return outcomeHtml; }
	
	/**
	 * The new result takes e's lost fleets, debris, whole current set, texts and levels; only the
	 * repairs on both sides are sums of this and e. The constructor recomputes every derived
	 * value.
	 */
	public MyAstroBattleResults add(MyAstroBattleResults e) {
		MyAstroBattleResults two = new MyAstroBattleResults(e.attackerLostFleet, e.defenderLostFleet,
				attackerRepairs.add(e.attackerRepairs), defenderRepairs.add(e.defenderRepairs), e.totalDebris,
				e.currentAttackerLostFleet, e.currentDefenderLostFleet, e.currentAttackerRepairs, e.currentDefenderRepairs, e.currentDebris, e.outcome, e.outcomeHtml);
		two.setAttackerLevel(e.attackerLevel);
		two.setDefenderLevel(e.defenderLevel);
		return two;
	}
	
	/**
	 * Sums every figure of both sets pairwise into a new result with empty outcome texts, so its
	 * reports start with an empty line; each level is the larger of the two, so -1 and 12 give 12.
	 */
	public MyAstroBattleResults addTotal(MyAstroBattleResults e) {
		MyAstroBattleResults two = new MyAstroBattleResults(attackerLostFleet.add(e.attackerLostFleet), defenderLostFleet.add(e.defenderLostFleet),
				attackerRepairs.add(e.attackerRepairs), defenderRepairs.add(e.defenderRepairs), totalDebris.add(e.totalDebris),
				currentAttackerLostFleet.add(e.currentAttackerLostFleet), currentDefenderLostFleet.add(e.currentDefenderLostFleet), currentAttackerRepairs.add(e.currentAttackerRepairs),
				currentDefenderRepairs.add(e.currentDefenderRepairs), currentDebris.add(e.currentDebris), "", "");
		two.setAttackerLevel(Math.max(attackerLevel, e.attackerLevel));
		two.setDefenderLevel(Math.max(defenderLevel, e.defenderLevel));
		return two;
	}
	
	/**
	 * Like addTotal for the bracketed set, but the current set is copied from e rather than
	 * summed.
	 */
	public MyAstroBattleResults addTotalWithLatestCurrent(MyAstroBattleResults e) {
		MyAstroBattleResults two = new MyAstroBattleResults(attackerLostFleet.add(e.attackerLostFleet), defenderLostFleet.add(e.defenderLostFleet),
				attackerRepairs.add(e.attackerRepairs), defenderRepairs.add(e.defenderRepairs), totalDebris.add(e.totalDebris),
				e.currentAttackerLostFleet, e.currentDefenderLostFleet, e.currentAttackerRepairs, e.currentDefenderRepairs, e.currentDebris, "", "");
		two.setAttackerLevel(Math.max(attackerLevel, e.attackerLevel));
		two.setDefenderLevel(Math.max(defenderLevel, e.defenderLevel));
		return two;
	}
	
	/**
	 * Formats the bracketed percent, or the fixed text when the cost was zero.
	 */
	public String getProfitRate() {
		if (!profitPercent.equals(negativeOne))
			return Test.formatNumber(profitPercent.toPlainString());
		else
			return overNineThousand;
	}
	
	/**
	 * Numeric form of getProfitRate: the mark becomes 9001.0, which is larger than any computed
	 * percent below that value.
	 */
	public Double getProfitRateDouble() {
		if (!profitPercent.equals(negativeOne))
			return profitPercent.doubleValue();
		else
			return 9001.0;
	}
	
	/**
	 * Walks the outcome lines in order and returns the first line that contains the name at
	 * unitNames[i], or an empty string. The scan stops at the first line matching "defensive"
	 * followed by "force", so only lines before it are searched. The name goes into a regular
	 * expression unescaped, so any regex characters in it act as pattern syntax; the surrounding
	 * .* turns matches() into a substring test.
	 */
	public String getAttackerUnitsLeft(int i) {
		String splitted[] = outcome.split("\n");
		String finished = "";
		for (int a = 0; a < splitted.length; a++) {
			if (splitted[a].matches(".*defensive.*force.*"))
				break;
			if (splitted[a].matches(".*" + MyConstants.unitNames[i] + ".*")) {
				finished = splitted[a];
				break;
			}
		}
		return finished;
	}
	
	@Override
	public String toString() {
		String res;
		// If either level is unset or not positive, the report is built without XP.
		if (!(attackerLevel > 0 && defenderLevel > 0)) {
			res = outcome + "\n" +
				"Attacker lost " + Test.formatNumber(currentAttackerLostFleet.toPlainString()) + " [" + Test.formatNumber(attackerLostFleet.toPlainString()) + "] credits and " + Test.formatNumber(currentAttackerRepairs.toPlainString()) + " [" + Test.formatNumber(attackerRepairs.toPlainString()) + "] credits in repairs\n" +
				"Defender lost " + Test.formatNumber(currentDefenderLostFleet.toPlainString()) + " [" + Test.formatNumber(defenderLostFleet.toPlainString()) + "] credits and " + Test.formatNumber(currentDefenderRepairs.toPlainString()) + " [" + Test.formatNumber(defenderRepairs.toPlainString()) + "] credits in repairs\n" +
				"Debris generated " + Test.formatNumber(currentDebris.setScale(0, BigDecimal.ROUND_CEILING).toPlainString()) + " [" + Test.formatNumber(totalDebris.setScale(0, BigDecimal.ROUND_CEILING).toPlainString()) + "] credits\n" +
				"Attacker Ratio " + Test.formatNumber(currentAttackRatio.setScale(5, BigDecimal.ROUND_CEILING).toPlainString()) + ":1 [" + Test.formatNumber(attackRatio.setScale(5, BigDecimal.ROUND_CEILING).toPlainString()) + ":1]" + "\n" +
				"Profit Rate: " + (!currentProfitPercent.equals(negativeOne) ? (Test.formatNumber(currentProfitPercent.toPlainString())) : overNineThousand) + "% [" +
				(!profitPercent.equals(negativeOne) ? (Test.formatNumber(profitPercent.toPlainString())) : overNineThousand) + "%]\n" +
				"Profit: " + Test.formatNumber(currentProfit.setScale(2, BigDecimal.ROUND_DOWN).toPlainString()) + " [" + Test.formatNumber(profit.setScale(2, BigDecimal.ROUND_DOWN).toPlainString()) + "]\n";
		}
		else {
			BigDecimal attackerXp = null, defenderXp = null;
			// XP is based on the two plain fleet losses added together; the current set plays no
			// part.
			BigDecimal total = attackerLostFleet.add(defenderLostFleet);
			BigDecimal twenty = new BigDecimal("20");
			// When the attacker is at the higher level, defender XP is (attacker level / defender
			// level) / 20 of the total, and attacker XP uses the squared inverse ratio; each is
			// capped at 10% of the total. With levels 10 and 5 and a total of 1000, the defender
			// gets 2 / 20 * 1000 = 100, at the cap, and the attacker gets 0.25 / 20 * 1000 = 12.5,
			// shown as 13. Dividing by 20 needs no scale: new BigDecimal(double) is an exact
			// finite decimal, and any such value divided by 20 terminates.
			if (attackerLevel > defenderLevel) {
				defenderXp = (new BigDecimal(attackerLevel / defenderLevel)).divide(twenty).multiply(total).min(total.multiply(new BigDecimal(".1")));
				attackerXp = new BigDecimal((defenderLevel / attackerLevel));
				attackerXp = (attackerXp.multiply(attackerXp)).divide(twenty).multiply(total).min(total.multiply(new BigDecimal(".1")));
			}
			else if (attackerLevel == defenderLevel) {
				attackerXp = (new BigDecimal(defenderLevel / attackerLevel)).divide(twenty).multiply(total).min(total.multiply(new BigDecimal(".1"))).min(total.multiply(new BigDecimal(".1")));
				defenderXp = attackerXp;
			}
			else {
				attackerXp = (new BigDecimal(defenderLevel / attackerLevel)).divide(twenty).multiply(total).min(total.multiply(new BigDecimal(".1")));
				defenderXp = new BigDecimal((attackerLevel / defenderLevel));
				defenderXp = (defenderXp.multiply(defenderXp)).divide(twenty).multiply(total).min(total.multiply(new BigDecimal(".1")));
			}
			res = outcome + "\n" +
					"Attacker lost " + Test.formatNumber(currentAttackerLostFleet.toPlainString()) + " [" + Test.formatNumber(attackerLostFleet.toPlainString()) + "] credits and " + Test.formatNumber(currentAttackerRepairs.toPlainString()) + " [" + Test.formatNumber(attackerRepairs.toPlainString()) + "] credits in repairs\n" +
					"Defender lost " + Test.formatNumber(currentDefenderLostFleet.toPlainString()) + " [" + Test.formatNumber(defenderLostFleet.toPlainString()) + "] credits and " + Test.formatNumber(currentDefenderRepairs.toPlainString()) + " [" + Test.formatNumber(defenderRepairs.toPlainString()) + "] credits in repairs\n" +
					"Debris generated " + Test.formatNumber(currentDebris.setScale(0, BigDecimal.ROUND_CEILING).toPlainString()) + " [" + Test.formatNumber(totalDebris.setScale(0, BigDecimal.ROUND_CEILING).toPlainString()) + "] credits\n" +
					"Attacker Ratio " + Test.formatNumber(currentAttackRatio.setScale(5, BigDecimal.ROUND_CEILING).toPlainString()) + ":1 [" + Test.formatNumber(attackRatio.setScale(5, BigDecimal.ROUND_CEILING).toPlainString()) + ":1]" + "\n" +
					"Profit Rate: " + (!currentProfitPercent.equals(negativeOne) ? (Test.formatNumber(currentProfitPercent.toPlainString())) : overNineThousand) + "% [" +
					(!profitPercent.equals(negativeOne) ? (Test.formatNumber(profitPercent.toPlainString())) : overNineThousand) + "%]\n" +
					"Profit: " + Test.formatNumber(currentProfit.setScale(2, BigDecimal.ROUND_DOWN).toPlainString()) + " [" + Test.formatNumber(profit.setScale(2, BigDecimal.ROUND_DOWN).toPlainString()) + "]\n" 
					+ "Attacker XP:"+Test.formatNumber(attackerXp.setScale(0,BigDecimal.ROUND_UP).toPlainString()) 
					+ "\nDefender XP:" +Test.formatNumber(defenderXp.setScale(0,BigDecimal.ROUND_UP).toPlainString()) + "\n"
					;
		}
		return res;
	}
	
	public String toResultString() {
		return outcome;
	}
	
	/**
	 * Renders the same figures as toString, starting from the HTML outcome rather than the plain
	 * one. Each line sits in a Courier New font tag, and values are wrapped in colour 660000 or
	 * 006600 according to the tests below.
	 */
	public String toHtmlString() {
		String res = outcomeHtml;
		res += "<br><font size=\"3\" face=\"Courier New\">Attacker lost <b><font color=\"660000\">";
		res += Test.formatNumber(currentAttackerLostFleet.toPlainString()) + " [" + Test.formatNumber(attackerLostFleet.toPlainString());
		res += "]</font></b> credits and <b><font color=\"660000\">" + Test.formatNumber(currentAttackerRepairs.toPlainString()) + " [" + Test.formatNumber(attackerRepairs.toPlainString()) + "]</font></b> credits in repairs</font><br>";
		res += "<font size=\"3\" face=\"Courier New\">Defender lost <b><font color=\"660000\">" + Test.formatNumber(currentDefenderLostFleet.toPlainString()) + " [" + Test.formatNumber(defenderLostFleet.toPlainString());
		res += "]</font></b> credits and <b><font color=\"660000\">" + Test.formatNumber(currentDefenderRepairs.toPlainString()) + " [" + Test.formatNumber(defenderRepairs.toPlainString()) + "]</font></b> credits in repairs</font><br>";
		res += "<font size=\"3\" face=\"Courier New\">Debris generated ";
		// Debris takes colour 660000 when the attacker's cost exceeds it (compareTo returns 1),
		// else 006600; the bracketed debris is tested the same way against the plain set.
		res += (currentAttackerLostFleet.add(currentAttackerRepairs).subtract(currentDebris).compareTo(new BigDecimal("0")) == 1 ? "<b><font color=\"660000\">" : "<b><font color=\"006600\">") + Test.formatNumber(currentDebris.setScale(0, BigDecimal.ROUND_CEILING).toPlainString()) + "</font></b>";
		res += (attackerLostFleet.add(attackerRepairs).subtract(totalDebris).compareTo(new BigDecimal("0")) == 1 ? "<b><font color=\"660000\">" : "<b><font color=\"006600\">") + " [" + Test.formatNumber(totalDebris.setScale(0, BigDecimal.ROUND_CEILING).toPlainString()) + "]</font></b> credits</font><br>";
		res += "<font size=\"3\" face=\"Courier New\">Attacker Ratio " + Test.formatNumber(currentAttackRatio.setScale(5, BigDecimal.ROUND_CEILING).toPlainString()) + ":1 [" + Test.formatNumber(attackRatio.setScale(5, BigDecimal.ROUND_CEILING).toPlainString()) + ":1]</font><br>";
		res += "<font size=\"3\" face=\"Courier New\">Profit Rate: ";
		// The profit rate takes 006600 when above 60 or when the cost was zero, else 660000;
		// 60.0000 itself is not above 60.
		res += (currentProfitPercent.compareTo(new BigDecimal("60")) == 1 || currentProfitPercent.equals(negativeOne) ? "<b><font color=\"006600\">" : "<b><font color=\"660000\">");
		res += (currentProfitPercent.equals(negativeOne) ? overNineThousand : Test.formatNumber(currentProfitPercent.toPlainString())) + "%</b>";
		res += (profitPercent.compareTo(new BigDecimal("60")) == 1 || profitPercent.equals(negativeOne) ? "<b><font color=\"006600\">" : "<b><font color=\"660000\">") + " [";
		res += (profitPercent.equals(negativeOne) ? overNineThousand : Test.formatNumber(profitPercent.toPlainString())) + "</font></b>%]</font><br>";
		// Profit is coloured 660000 only when negative; zero takes 006600.
		res += "<font size=\"3\" face=\"Courier New\">Profit: <b>" + (currentProfit.compareTo(BigDecimal.ZERO) < 0 ? "<b><font color=\"660000\">" : "<b><font color=\"006600\">");
		res += Test.formatNumber(currentProfit.setScale(2, BigDecimal.ROUND_DOWN).toPlainString()) + "</b></font>";
		res += (profit.compareTo(BigDecimal.ZERO) < 0 ? "<b><font color=\"660000\">" : "<b><font color=\"006600\">") + " [" + Test.formatNumber(profit.setScale(2, BigDecimal.ROUND_DOWN).toPlainString()) + "]<br></font></b></b></font>";
		// Uses the same XP formulas and branches as toString.
		if (attackerLevel > 0 && defenderLevel > 0) {
			BigDecimal attackerXp = null, defenderXp = null;
			BigDecimal total = attackerLostFleet.add(defenderLostFleet);
			BigDecimal twenty = new BigDecimal("20");
			if (attackerLevel > defenderLevel) {
				defenderXp = (new BigDecimal(attackerLevel / defenderLevel)).divide(twenty).multiply(total).min(total.multiply(new BigDecimal(".1")));
				attackerXp = new BigDecimal((defenderLevel / attackerLevel));
				attackerXp = (attackerXp.multiply(attackerXp)).divide(twenty).multiply(total).min(total.multiply(new BigDecimal(".1")));
			}
			else if (attackerLevel == defenderLevel) {
				attackerXp = (new BigDecimal(defenderLevel / attackerLevel)).divide(twenty).multiply(total).min(total.multiply(new BigDecimal(".1"))).min(total.multiply(new BigDecimal(".1")));
				defenderXp = attackerXp;
			}
			else {
				attackerXp = (new BigDecimal(defenderLevel / attackerLevel)).divide(twenty).multiply(total).min(total.multiply(new BigDecimal(".1")));
				defenderXp = new BigDecimal((attackerLevel / defenderLevel));
				defenderXp = (defenderXp.multiply(defenderXp)).divide(twenty).multiply(total).min(total.multiply(new BigDecimal(".1")));
			}
			res += "<font size=\"3\" face=\"Courier New\">Attacker XP:"+Test.formatNumber(attackerXp.setScale(0,BigDecimal.ROUND_UP).toPlainString())+"<br>Defender XP:"+Test.formatNumber(defenderXp.setScale(0,BigDecimal.ROUND_UP).toPlainString())+"<br></font>";
		}
		return res;
	}
}
