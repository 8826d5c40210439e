import java.math.BigDecimal;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * This object represents a single battle instance. It is responsible for doing most of the work, and returns the results
 * of the battle (or set of battles).
 */
class MyAstroBattle
{
    static MyConstants myConstants = Test.myConstants;

    /** Stores the attacker's fleet */
    MyAstroFleet attacker = null;
    /** Stores the original, un-modified, forms of the attackers fleet. */
    MyAstroFleet originalAttacker = null;
    /** Stores the defender's fleet */
    MyAstroFleet defender = null;
    /**
     * Stores the original, un-modified, forms of the defenders fleet that we pull the remains and debris metrics from.
     */
    MyAstroFleet originalDefender = null;
    /** This it the stored ratio of the difference between the start of the battle vs. the end of the battle. */
    String correctnessRatio = "";
    /** The debris field factor the game server is running at */
    double factor = 0.0;
    /** The number of command centers in play. */
    int commandCenters = 0;
    /** The highest level tactical commander available to that account. */
    int tacticalCommanderLevel = 0;
    /** The highest level defense commander available to that account. */
    int defenseCommanderLevel = 0;
    /** Low-level battle flag, passed to the attacking fleet when it attacks */
    boolean lowLevel = false;
    boolean applyDefensesToAttacker = true;
    /** This vector is used to store all the differences gathered from multiple battles */
    Vector<Vector<String>> vecDifferences = new Vector<Vector<String>>(MyConstants.unitNames.length);

    /**
     * This is the fleet object and it is constructed with an attacking and defending fleet. It is a representation
     * of a single battle.
     * 
     * @param attacker - The attackers fleet.
     * @param originalAttacker - The original attackers fleet with no manipulations of any kind. May be null.
     * @param defender - The defenders fleet.
     * @param originalDefender - The original defenders fleet with no manipulations of any kind. May be null.
     * @param factor - The debris field factor for this server.
     * @param commandCenters - The number of command centers in play.
     * @param tacticalCommanderLevel - The level of the tactical commander or 0 if we don't have one.
     * @param defenseCommanderLevel - The level of the defense commander or 0 if we don't have one.
     * @param lowLevel - Low-level battle flag used when the attacker attacks.
     * @param applyDefensesToAttacker - If true the commanders are applied to the attacker, otherwise to the defender.
     * 
     * @throws Exception
     */
    public MyAstroBattle(final MyAstroFleet attacker, final MyAstroFleet originalAttacker,
        final MyAstroFleet defender, final MyAstroFleet originalDefender, final double factor,
        final int commandCenters, final int tacticalCommanderLevel, final int defenseCommanderLevel,
        final boolean lowLevel, final boolean applyDefensesToAttacker) throws Exception
    {
        this.attacker = attacker;
        this.originalAttacker = originalAttacker;
        this.defender = defender;
        this.originalDefender = originalDefender;
        this.factor = factor;
        this.commandCenters = commandCenters;
        this.tacticalCommanderLevel = tacticalCommanderLevel;
        this.defenseCommanderLevel = defenseCommanderLevel;
        this.lowLevel = lowLevel;
        this.applyDefensesToAttacker = applyDefensesToAttacker;
    }

    /**
     * This is the getter for the percent offset on the battle result.
     * 
     * @return Returns the percent offset as a percent (not decimal value).
     */
    public String getCorrectnessRatio()
    {
        return correctnessRatio;
    }

    /**
     * This method processes two fleet objects and calculates the averages of their respective ratios of change
     * from start fleet to end fleet. It takes the absolute value of that difference.
     * 
     * @param attackerFleet - The first fleet to process
     * @param defenderFleet - The second fleet to process
     */
    public void setCorrectnessRatio(final MyAstroFleet attackerFleet, final MyAstroFleet defenderFleet)
    {
        MyAstroUnit atUnit = null;
        MyAstroUnit defUnit = null;

        // The running totals start at zero so that each non-null unit adds one term to the average
        // below.
        Double dTotalAttackerRatios = new Double("0");
        Double dTotalDefenderRatios = new Double("0");

        int attackerUnits = 0;

        // Calculate the averages of all the attacker units
        for (int i = 0; i < attackerFleet.myAstroUnits.length; i++)
        {
            if (null != attackerFleet.myAstroUnits[i])
            {
                attackerUnits++;

                atUnit = attackerFleet.myAstroUnits[i];
                String temp = atUnit.getEndQuantity();
                // An end quantity that does not match MyConstants.regexUnitNum is taken as 0.0
                // instead of being parsed.
                Double endQuantityOfUnit = 0.0;
                if (temp.matches(MyConstants.regexUnitNum))
                {
                    endQuantityOfUnit = new Double(attackerFleet.myAstroUnits[i].getEndQuantity());
                }
                Double currentQuantityOfUnit = attackerFleet.myAstroUnits[i].getCurrentQuantityOfUnit();
                Double finalRatio;
                // When the current quantity equals the expected end quantity, the ratio is forced
                // to 1 so that the unit adds exactly 0 to the total. This also covers the case
                // where both are 0.0, where the division would otherwise give NaN.
                if (currentQuantityOfUnit.equals(endQuantityOfUnit))
                {
                    finalRatio = 1.0;
                }
                else
                {
                    finalRatio = (currentQuantityOfUnit / endQuantityOfUnit);
                }
                // The term is the relative offset from the expected end quantity. For example,
                // current 80 against end 100 gives 1 - 0.8 = 0.2, and current 120 against end 100
                // gives -0.2.
                finalRatio = 1 - finalRatio;
                dTotalAttackerRatios = dTotalAttackerRatios + finalRatio;
            }
        }

        // This is the average
        Double dAttacker = (dTotalAttackerRatios / attackerUnits);

        int defenderUnits = 0;

        // Calculate the averages of all the defender units
        for (int i = 0; i < defenderFleet.myAstroUnits.length; i++)
        {
            if (null != defenderFleet.myAstroUnits[i])
            {
                defenderUnits++;
                defUnit = defenderFleet.myAstroUnits[i];
                String temp = defUnit.getEndQuantity();
                Double endQuantityOfUnit = 0.0;
                if (temp.matches(MyConstants.regexUnitNum))
                {
                    endQuantityOfUnit = new Double(defenderFleet.myAstroUnits[i].getEndQuantity());
                }
                Double currentQuantityOfUnit = defenderFleet.myAstroUnits[i].getCurrentQuantityOfUnit();
                Double finalRatio;
                if (currentQuantityOfUnit.equals(endQuantityOfUnit))
                {
                    finalRatio = 1.0;
                }
                else
                {
                    finalRatio = (currentQuantityOfUnit / endQuantityOfUnit);
                }
                finalRatio = 1 - finalRatio;
                dTotalDefenderRatios = dTotalDefenderRatios + finalRatio;
            }
        }

        // This is the average
        Double dDefender = (dTotalDefenderRatios / defenderUnits);

        // Round and then convert to a precise value string
        correctnessRatio = String.format(Locale.US, "[Attacker Difference %11.11f] [Defender Difference %11.11f]",
            Math.abs(dAttacker), Math.abs(dDefender));
    }

    /**
     * Prints the collected user expected value differences.
     */
    public void printDifferences()
    {
        Vector vector = null;

        // vecDifferences holds one inner vector per entry of MyConstants.unitNames, in the same
        // order, so index i names the unit type.
        for (int i = 0; i < MyConstants.unitNames.length; i++)
        {
            vector = vecDifferences.get(i);

            if (vector.size() > 0)
            {
                System.out.println(MyConstants.unitNames[i]);

                for (int j = 0, size = vector.size(); j < size; j++)
                {
                    System.out.println("\t" + vector.get(j));
                }
            }
        }
    }

    /**
     * Adds all the differences in our differences vector over to the global one.
     * 
     * @param vecStats - The global differences vector, one entry per unit type; NaN values are skipped.
     */
    public void addDifferencesToVector(Vector<Vector<String>> vecStats)
    {
        Vector vSrc = null;
        Vector vDest = null;

        // vecStats must hold at least MyConstants.unitNames.length inner vectors, because entry i
        // is read for each unit type.
        for (int i = 0; i < MyConstants.unitNames.length; i++)
        {
            vSrc = vecDifferences.get(i);
            vDest = vecStats.get(i);

            if (vSrc.size() > 0)
            {
                for (int j = 0, size = vSrc.size(); j < size; j++)
                {
                    // Every stored difference must be a string that parses as a Double. NaN
                    // entries are dropped here so that they do not reach the global statistics.
                    if (!(new Double((String) vSrc.get(j)).isNaN()))
                    {
                        vDest.add(vSrc.get(j));
                    }
                }
            }
        }
    }

    /**
     * Performs a single battle between the attacking and the defending fleet and collects the losses, debris and
     * repairs of both sides.
     * 
     * @param fixDefenderCounts - Rebalance the defenders defenses after the battle.
     * @param repairAttacker - Repair the attackers fleet after the battle.
     * @param repairDefender - Repair the defenders fleet after the battle.
     * @param repairUnshielded - Repair the defenders unshielded and lightly shielded units after the battle.
     * @param lblProfitSummary - The label that receives the overall profit summary.
     * @return The results of the battle.
     * @throws MyAstroException
     */
    public MyAstroBattleResults performSingleBattle(boolean fixDefenderCounts, boolean repairAttacker,
        boolean repairDefender, boolean repairUnshielded, JLabel lblProfitSummary) throws MyAstroException
    {
        MyAstroFleet attackerResult = null;
        MyAstroFleet defenderResult = null;

        // The battle runs on copies, so the attacker and defender fields keep their pre-battle
        // counts. Those counts are needed below as the baseline for losses and debris.
        MyAstroFleet attackerFleet = new MyAstroFleet(attacker);
        MyAstroFleet defenderFleet = new MyAstroFleet(defender);

        // Apply commanders and the unit bonuses to all the units in all the fleets
        if (applyDefensesToAttacker)
        {
            attackerFleet.applyCommanders(commandCenters, tacticalCommanderLevel, defenseCommanderLevel);
        }
        else
        {
            defenderFleet.applyCommanders(commandCenters, tacticalCommanderLevel, defenseCommanderLevel);
        }
        attackerFleet.applyUnitBonuses();
        defenderFleet.applyUnitBonuses();

        // Process a battle
        try
        {
            // Each attackOtherFleet call returns the state of the fleet that was attacked. That is
            // why the defender's result comes from the attacker's call.
            defenderResult = attackerFleet.attackOtherFleet(defenderFleet, factor, lowLevel);

            // Reverse battle, don't use original units
            attackerResult = defenderFleet.attackOtherFleet(attackerFleet, factor, false);
        }
        catch (Exception e)
        {
            if (Test.enableStackTrace)
                e.printStackTrace();
            // Any failure during the battle is rethrown as a MySingleBattleException that carries
            // the message plus Test.getErrorMessageText(e).
            throw new MySingleBattleException(e.getMessage() + "\n" + Test.getErrorMessageText(e));
        }

        MyAstroFleet originalAttackerFleet = null;
        MyAstroFleet originalDefenderFleet = null;

        // When no original fleet is supplied, the unmodified input fleet serves as the baseline
        // for remains and debris.
        if (null != originalAttacker)
        {
            originalAttackerFleet = originalAttacker;
        }
        else
        {
            originalAttackerFleet = attacker;
        }
        if (null != originalDefender)
        {
            originalDefenderFleet = originalDefender;
        }
        else
        {
            originalDefenderFleet = defender;
        }

        BigDecimal bdAttackerDebris = new BigDecimal("0");
        BigDecimal bdDefenderDebris = new BigDecimal("0");

        BigDecimal bdAttackerRemains = new BigDecimal("0");
        BigDecimal bdDefenderRemains = new BigDecimal("0");

        BigDecimal bdFinalAttackerRepairs = new BigDecimal("0");
        BigDecimal bdFinalDefenderRepairs = new BigDecimal("0");

        BigDecimal bdAttackerLostNoRepair = new BigDecimal("0");
        BigDecimal bdDefenderLostNoRepair = new BigDecimal("0");

        // These losses are measured against the input fleets, while the remains below are measured
        // against the original fleets.
        BigDecimal bdAttackerFleetLost = attackerResult.calculateFleetLost(attacker);
        BigDecimal bdDefenderFleetLost = defenderResult.calculateFleetLost(defender);
        BigDecimal bdDebris = new BigDecimal("0");

        if (null != originalAttackerFleet)
        {
            if (null != attackerResult)
            {
                bdAttackerRemains = attackerResult.calculateFleetLost(originalAttackerFleet);
            }
            bdAttackerLostNoRepair = attackerResult.calculateFleetLost(originalAttackerFleet);
            bdAttackerDebris = attackerResult.calculateDebris(bdAttackerLostNoRepair);
        }
        if (null != originalDefenderFleet)
        {
            if (null != defenderResult)
            {
                bdDefenderRemains = defenderResult.calculateFleetLost(originalDefenderFleet);
            }
            bdDefenderLostNoRepair = defenderResult.calculateFleetLost(originalDefenderFleet);
            bdDefenderDebris = defenderResult.calculateDebris(bdDefenderLostNoRepair);
        }

        // The total debris is the sum of the debris from both sides' losses against the input
        // fleets.
        bdDebris = attackerResult.calculateDebris(bdAttackerFleetLost);
        bdDebris = bdDebris.add(defenderResult.calculateDebris(bdDefenderFleetLost));

        // Set's the correctness ratio
        setCorrectnessRatio(attackerResult, defenderResult);

        // Calculate the credits spent on repairing units
        bdFinalAttackerRepairs = attackerResult.calculateRepairs();
        bdFinalDefenderRepairs = defenderResult.calculateRepairs();

        // Rebalancing and repairs change only the result fleets, after every figure above has been
        // taken.
        if (fixDefenderCounts)
        {
            defenderResult.rebalanceDefenses();
        }
        if (repairAttacker)
        {
            attackerResult.repairFleet();
        }
        if (repairDefender)
        {
            defenderResult.repairFleet();
        }

        // Record number of defenses repaired or destroyed
        if (repairUnshielded)
        {
            defenderResult.repairUnshieldedUnits();
            defenderResult.repairLightlyShieldedUnits();
        }

        // One list is added per unit type, so that getDifferences can fill entries by unit index.
        for (int i = 0; i < MyConstants.unitNames.length; i++)
        {
            Vector<String> vec = new Vector<String>(19);
            vecDifferences.add(vec);
        }

        if (Test.gatherStats)
        {
            // Gather the battle's expected value differences for later printing and statistics reporting
            attackerResult.getDifferences(vecDifferences);
            defenderResult.getDifferences(vecDifferences);
        }

        // Create the battle results object
        String strText = attackerResult.toString() + "\n" + defenderResult.toString();
        String strHtml = attackerResult.toHtmlString() + "<br>" + defenderResult.toHtmlString();
        MyAstroBattleResults results = new MyAstroBattleResults(bdAttackerRemains, bdDefenderRemains,
            bdFinalAttackerRepairs, bdFinalDefenderRepairs,
            bdAttackerDebris.add(bdDefenderDebris).setScale(0, BigDecimal.ROUND_DOWN), bdAttackerFleetLost,
            bdDefenderFleetLost, new BigDecimal(bdFinalAttackerRepairs.toPlainString()),
            new BigDecimal(bdFinalDefenderRepairs.toPlainString()), bdDebris, strText, strHtml);

        results.setAttackerLevel(attacker.getLevel());
        results.setDefenderLevel(defender.getLevel());
        // This replaces the label text with the profit rate of this single battle.
        lblProfitSummary.setText(" [Overall Profit " + results.getProfitRate() + "%]");

        return results;
    }

    /**
     * Runs successive waves of battle between the two fleets until one of them is destroyed or the wave limit is
     * reached.
     * 
     * @return The accumulated results of all the waves.
     */
    public MyAstroBattleResults zeroFleet(boolean repairAttacker, boolean repairDefender, JLabel lblProfitSummary)
        throws Exception
    {
        String strSummary = "";
        String strHtml = "";
        MyAstroFleet firstResult = null;
        MyAstroFleet secondResult = null;
        int currentWave = 0;
        // This is the wave limit. The loop also stops earlier once either fleet has no units left.
        int n = 1000;

        // The waves run on copies, so attacker and defender stay at their starting counts for the
        // final loss and debris figures.
        MyAstroFleet attackerFleet = new MyAstroFleet(attacker);
        MyAstroFleet defenderFleet = new MyAstroFleet(defender);

        BigDecimal bdTotalDefRepairs = new BigDecimal("0");
        BigDecimal bdTotalAttRepairs = new BigDecimal("0");
        boolean finished = false;

        if (applyDefensesToAttacker)
        {
            attackerFleet.applyCommanders(commandCenters, tacticalCommanderLevel, defenseCommanderLevel);
        }
        else
        {
            defenderFleet.applyCommanders(commandCenters, tacticalCommanderLevel, defenseCommanderLevel);
        }

        attackerFleet.applyUnitBonuses();
        defenderFleet.applyUnitBonuses();

        boolean bAttackerSuqadsArePlayingUsingOriginalVersion = false;
        boolean bAttackerSquadsActive = false;
        boolean bAttackerDeathstarActive = false;
        boolean bSlittedAttackerSquads = false;
        boolean bDefenderSquadsArePlayingUsingOriginalVersion = false;
        boolean bDefenderSquadsActive = false;
        boolean bDefenderDeathstarActive = false;
        boolean bSlittedDefenderSquads = false;

        bAttackerSquadsActive = attackerFleet.isLeviathanActive();
        bAttackerDeathstarActive = attackerFleet.isDeathstarActive();

        bDefenderSquadsActive = defenderFleet.isLeviathanActive();
        bDefenderDeathstarActive = defenderFleet.isDeathstarActive();

        try
        {

            while (!finished && currentWave < n)
            {
                lblProfitSummary.setText("Calculating Battle #" + (currentWave + 1) + " of " + n);
                currentWave++;
                // firstResult is the defender after being attacked, and secondResult is the
                // attacker after the return fire. The two fleets are rebuilt from those results
                // for the next wave.
                firstResult = attackerFleet.attackOtherFleet(defenderFleet, factor, lowLevel);
                secondResult = defenderFleet.attackOtherFleet(attackerFleet, factor, false);
                attackerFleet = new MyAstroFleet(secondResult);
                defenderFleet = new MyAstroFleet(firstResult);

                // Repairs are added up for each wave before any repair is applied, so every wave's
                // cost is counted once.
                bdTotalAttRepairs = bdTotalAttRepairs.add(attackerFleet.calculateRepairs());
                bdTotalDefRepairs = bdTotalDefRepairs.add(defenderFleet.calculateRepairs());

                // Unlike the single battle, every wave always rebalances the defender, sanitizes
                // both fleets, and repairs the defender's unshielded and lightly shielded units.
                // Only the full fleet repairs depend on the flags.
                defenderFleet.rebalanceDefenses();
                attackerFleet.sanitizeFleet();
                defenderFleet.sanitizeFleet();

                if (repairAttacker)
                {
                    attackerFleet.repairFleet();
                }
                if (repairDefender)
                {
                    defenderFleet.repairFleet();
                }

                defenderFleet.repairUnshieldedUnits();
                defenderFleet.repairLightlyShieldedUnits();

                // Completion is checked after the repairs, so units restored this wave can keep
                // the fleet alive.
                finished = attackerFleet.areAllUnitsDestroyed() || defenderFleet.areAllUnitsDestroyed();

                // One summary line is appended per wave. The wave count is put in front after the
                // loop ends.
                strSummary += attackerFleet.toString() + defenderFleet.toString() + "\n";
                strHtml += attackerFleet.toHtmlString() + defenderFleet.toHtmlString() + "<br>";

                {
                    // Check if we should un-apply unit bonuses (or in this case, reapply)
                    boolean bAttFinalLevSquadsActive = attackerFleet.isLeviathanActive();
                    boolean bAttFinalOrigNumSquads = attackerFleet.isDeathstarActive();
                    boolean bDefFinalLevSquadsActive = defenderFleet.isLeviathanActive();
                    boolean bDefFinalOrigNumSquads = defenderFleet.isDeathstarActive();

                    // Each of these adjustments runs at most once per side. It fires when a unit
                    // that was active at the start is no longer active after a wave, and the
                    // matching flag stops it from repeating.
                    if (!bSlittedAttackerSquads && bAttackerSquadsActive && !bAttFinalLevSquadsActive)
                    {
                        // Unapply the bonus over the leviathan.
                        attackerFleet.unApplyUnitBonuses(true, false);
                        bSlittedAttackerSquads = true;
                    }
                    // The Leviathan bonus is switched on only while applyUnitBonuses runs, so it
                    // takes part in this one reapplication and stays disabled afterwards.
                    if (!bAttackerSuqadsArePlayingUsingOriginalVersion && bAttackerDeathstarActive
                        && !bAttFinalOrigNumSquads)
                    {
                        // Remove the deathstar bonus and reapply the bonuses with the leviathan bonus enabled
                        attackerFleet.unApplyUnitBonuses(false, true);
                        attackerFleet.enableLeviathanBonus();
                        attackerFleet.applyUnitBonuses();
                        attackerFleet.disableLeviathanBonus();
                        bAttackerSuqadsArePlayingUsingOriginalVersion = true;
                    }
                    // This is the defender's copy of the attacker's one-time bonus adjustments
                    // above.
                    if (!bSlittedDefenderSquads && bDefenderSquadsActive && !bDefFinalLevSquadsActive)
                    {
                        // Unapply the bonus over the leviathan.
                        defenderFleet.unApplyUnitBonuses(true, false);
                        bSlittedDefenderSquads = true;
                    }
                    if (!bDefenderSquadsArePlayingUsingOriginalVersion && bDefenderDeathstarActive
                        && !bDefFinalOrigNumSquads)
                    {
                        // Remove the deathstar bonus and reapply the bonuses with the leviathan bonus enabled
                        defenderFleet.unApplyUnitBonuses(false, true);
                        defenderFleet.enableLeviathanBonus();
                        defenderFleet.applyUnitBonuses();
                        defenderFleet.disableLeviathanBonus();
                        bDefenderSquadsArePlayingUsingOriginalVersion = true;
                    }
                }

            }

            // Calculate the debris field by subtracting the original values from the current ones
            BigDecimal attDebris = attackerFleet.calculateDebris(attackerFleet.calculateFleetLost(attacker));
            BigDecimal defDebris = defenderFleet.calculateDebris(defenderFleet.calculateFleetLost(defender));
            strSummary = "Number of waves: " + currentWave + "\n" + strSummary + "\n";
            strHtml = "<font size=\"3\" face=\"Courier New\">Number of waves: </font><b>" + currentWave + "</b><br>"
                + strHtml + "<br>";
            // The per-battle-only figures are passed as zero because this result covers all the
            // waves together.
            MyAstroBattleResults results = new MyAstroBattleResults(attackerFleet.calculateFleetLost(attacker),
                defenderFleet.calculateFleetLost(defender), bdTotalAttRepairs, bdTotalDefRepairs,
                attDebris.add(defDebris).setScale(0, BigDecimal.ROUND_DOWN), BigDecimal.ZERO, BigDecimal.ZERO,
                BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, strSummary, strHtml);
            results.setAttackerLevel(attacker.getLevel());
            results.setDefenderLevel(defender.getLevel());
            // The profit rate is appended to the wave progress text that is already on the label,
            // rather than replacing it.
            lblProfitSummary.setText(lblProfitSummary.getText() + " [Overall Profit " + results.getProfitRate() + "%]");
            return results;
        }
        catch (Exception e)
        {
            if (Test.enableStackTrace)
                e.printStackTrace();
            // Any failure is rethrown as a plain Exception that carries the message plus
            // Test.getErrorMessageText(e).
            throw new Exception(e.getMessage() + "\n" + Test.getErrorMessageText(e));
        }
    }
}
