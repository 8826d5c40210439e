import java.math.BigDecimal;

/**
 * This class is used as a storage unit for "custom drop" calculations.
 */
public class MyCustomDropDetails {
    /**
     * Holds one parsed custom drop: the unit used to attack, the target (unit names or a shield
     * value), and the battle settings.
     */
    String aliasName;
    String unitName;
    MyAstroUnit dropUnit;
    /**
     * Set only by the unit-list constructor; null when dropping against a shield value.
     */
    String[] unitsToDrop;
    /**
     * Set only by the shield constructor; null when dropping against named units. Exactly one of
     * this and unitsToDrop is non-null.
     */
    Double shieldValueToDrop; 
    /**
     * A fresh fleet holding only dropUnit; the search changes the quantity of dropUnit, so the
     * attacker always reflects the current guess.
     */
    MyAstroFleet attacker;
    /**
     * Null until setDefender is called; getNumberOfNeededUnit needs it set first.
     */
    MyAstroFleet defender;
    double factor;
    int commandCenters;
    int tacticalCommanderLevel;
    int defenseCommanderLevel;
    boolean lowLevel;
    boolean applyDefensesToAttacker;
    /**
     * Null until setOriginalLine is called.
     */
    String originalLine = null;
                                
    /**
     * For use with unit-mapped shields (units that are tied to a shield above).
     * @param aliasName the alias name
     * @param unitName the unit name
     * @param dropUnit the MyAstroUnit to use as the drop unit
     * @param unitsToDrop the units to drop
     * @param factor the factor
     * @param commandCenters the number of command centers
     * @param tacticalCommanderLevel the tactical commander level
     * @param defenseCommanderLevel the defense commander level
     * @param lowLevel if the defenses are in a low level asteroid
     * @param applyDefensesToAttacker apply defense commander + 
     * command centers to attacker?
     * @throws MyAstroException in case of military unit generic creation
     * exception
     */
    public MyCustomDropDetails(String aliasName, String unitName,
    MyAstroUnit dropUnit, String[] unitsToDrop, 
    double factor, int commandCenters,
    int tacticalCommanderLevel, int defenseCommanderLevel, 
    boolean lowLevel, boolean applyDefensesToAttacker) throws MyAstroException {
        this.aliasName = aliasName;
        this.unitName = unitName;
        this.dropUnit = dropUnit;
        this.unitsToDrop = unitsToDrop;
        this.shieldValueToDrop = null;
        // The attacker fleet is built here so it always contains exactly the drop unit, with no
        // other units.
        this.attacker = new MyAstroFleet("attacker");
        this.attacker.addMyAstroUnit(dropUnit, null);
        this.factor = factor;
        this.commandCenters = commandCenters;
        this.tacticalCommanderLevel = tacticalCommanderLevel;
        this.defenseCommanderLevel = defenseCommanderLevel;
        this.lowLevel = lowLevel;
        this.applyDefensesToAttacker = applyDefensesToAttacker;
        
    }
    
    /**
     * For use with shields above.
     * @param aliasName the alias name
     * @param unitName the unit name
     * @param dropUnit the MyAstroUnit to use as the drop unit
     * @param shieldValueToDrop the shield value to drop
     * @param factor the factor
     * @param commandCenters the number of command centers
     * @param tacticalCommanderLevel the tactical commander level
     * @param defenseCommanderLevel the defense commander level
     * @param lowLevel if the defenses are in a low level asteroid
     * @param applyDefensesToAttacker apply defense commander + 
     * command centers to attacker?
     * @throws MyAstroException in case of military unit generic creation
     * exception
     */
    public MyCustomDropDetails(String aliasName, String unitName,
    MyAstroUnit dropUnit, Double shieldValueToDrop, 
    double factor, int commandCenters,
    int tacticalCommanderLevel, int defenseCommanderLevel, 
    boolean lowLevel, boolean applyDefensesToAttacker) throws MyAstroException {
        this.aliasName = aliasName;
        this.unitName = unitName;
        this.dropUnit = dropUnit;
        this.unitsToDrop = null;
        this.shieldValueToDrop = shieldValueToDrop;
        // Same fleet setup as the unit-list constructor, so both forms search the same way.
        this.attacker = new MyAstroFleet("attacker");
        this.attacker.addMyAstroUnit(dropUnit, null);
        this.factor = factor;
        this.commandCenters = commandCenters;
        this.tacticalCommanderLevel = tacticalCommanderLevel;
        this.defenseCommanderLevel = defenseCommanderLevel;
        this.lowLevel = lowLevel;
        this.applyDefensesToAttacker = applyDefensesToAttacker;
        
    }
    
    /**
     * Set the defender.  This is the defense fleet that a custom drop
     * will drop against.
     * @param fleet the MyAstroFleet that is to be the defender
     */
    public void setDefender(MyAstroFleet fleet) {
        // A copy is stored so that applying bonuses and commanders during the search does not
        // alter the caller's fleet.
        this.defender = new MyAstroFleet(fleet);
    }
    
    /**
     * Set formula and gameplay details such as factor
     * commanders, etc.
     * @param factor
     * @param commandCenters
     * @param tacticalCommanderLevel
     * @param defenseCommanderLevel
     * @param lowLevel
     * @param applyDefensesToAttacker 
     */
    public void setDetails(double factor, int commandCenters,
        int tacticalCommanderLevel, int defenseCommanderLevel, boolean lowLevel, 
        boolean applyDefensesToAttacker) {
        this.factor = factor;
        this.commandCenters = commandCenters;
        this.tacticalCommanderLevel = tacticalCommanderLevel;
        this.defenseCommanderLevel = defenseCommanderLevel;
        this.lowLevel = lowLevel;
        this.applyDefensesToAttacker = applyDefensesToAttacker;
    }

    /**
     * Set the original line from which this custom drop
     * came.
     * @param originalLine the original line String
     */
    public void setOriginalLine(String originalLine) {
        this.originalLine = originalLine;
    }
    
    /**
     * Get the original line from which this custom drop
     * came.
     * @return the original line from which this custom drop
     *         came.
     */
    public String getOriginalLine() {
        return originalLine;
    }
    
    /**
     * This gets the number of units needed to destroy the selected
     * units of the defender fleet.
     * @return a copy of the drop unit holding the number of units needed
     * @throws Exception in the case of an error
     */
    public MyAstroUnit getNumberOfNeededUnit() throws Exception {
        // Bonuses are applied to both fleets before any battle is simulated; calling this method
        // twice applies them again to the same fleets.
        defender.applyUnitBonuses();
        attacker.applyUnitBonuses();
        
        // Commanders and command centres go to exactly one side, chosen by
        // applyDefensesToAttacker.
        if(applyDefensesToAttacker)
            attacker.applyCommanders(commandCenters, tacticalCommanderLevel,
                defenseCommanderLevel);
        else
            defender.applyCommanders(commandCenters, tacticalCommanderLevel,
                defenseCommanderLevel);

        //first, get an idea what number we should start at         
        BigDecimal defaultVal = defender.getTotalArmour().divide
            (new BigDecimal(dropUnit.getUnitPassthrough().doubleValue()), 5, BigDecimal.ROUND_HALF_DOWN);
        
        //do binary search for number of units required:
        boolean comparing = true;
        BigDecimal high;
        BigDecimal low;
        BigDecimal lastHigh = null;
        BigDecimal lastLow = null;

        Test.debug=false;
        // The first pass searches between 0 and that guess. If the guess is too small, every later
        // pass stays below it, so the result can be at most the guess.
        BigDecimal[] result = binarySearchForNumberOfUnits(defaultVal, 
            new BigDecimal("0"));

        //get lower and upper bound: 
        low = result[0];
        high = result[1];

        // The loop stops in three cases: both bounds round up to the same whole number, the lower
        // bound is below 0.01, or a pass left both bounds unchanged.
        while(comparing) {
            // Ceiling is used so that a fractional count is rounded up to a whole unit. For
            // example, 41.20 and 41.90 both round to 42.
            if(high.setScale(0, BigDecimal.ROUND_CEILING).equals
            (low.setScale(0, BigDecimal.ROUND_CEILING))) {
              comparing = false;
              low = low.setScale(0, BigDecimal.ROUND_CEILING);
            }
            else if(low.compareTo(new BigDecimal(".01")) == -1) {
                comparing = false;
                // If the lower bound has collapsed near zero, the rounded-up upper bound is used
                // as the answer instead.
                low = high.setScale(0, BigDecimal.ROUND_CEILING);
            }
            else if(low.equals(lastLow) && high.equals(lastHigh)) {
                comparing = false;
                low = low.setScale(0, BigDecimal.ROUND_CEILING);
            }
            else {
                lastLow = low;
                lastHigh = high;

                //search within results for either lower or higher bounds
                result = binarySearchForNumberOfUnits(low, 
                    high);

                low = result[0];
                high = result[1];
            }
        }
        
        // The quantity is written into the shared drop unit. The returned copy means later changes
        // by the caller do not reach this object.
        dropUnit.setCurrentQuantityOfUnit(low.doubleValue());
        //return a copy so the caller can't change the drop unit
        return new MyAstroUnit(dropUnit);           
    }

    
    /**
     * This searches between a lower and upper bound for the number
     * of units necessary to destroy a particular fleet.
     * @param lower the lower bound
     * @param upper the upper bound
     * @return Bigdecimal result[], where result[0] is the lower bound
     *  and result[1] is the upper bound
     * @throws Exception if the battle simulation fails
     */
    public BigDecimal[] binarySearchForNumberOfUnits(BigDecimal lower, 
    BigDecimal upper) throws Exception{
        BigDecimal result[] = new BigDecimal[2];
        // The midpoint is taken to one decimal place, rounded up. For example, bounds 0 and 125
        // give 62.5.
        BigDecimal units = lower.add(upper).divide(new BigDecimal("2"), 1, 
            BigDecimal.ROUND_UP);

        // Each simulated battle uses this midpoint as the attacker's size.
        dropUnit.setCurrentQuantityOfUnit(units.doubleValue());
        MyAstroFleet fleetResult=null;
        
        try {
            fleetResult = attacker.attackOtherFleet(
                defender, factor, lowLevel);
            fleetResult.repairUnshieldedUnits();
        } catch (Exception ex) {
            if(Test.enableStackTrace) ex.printStackTrace();
            // The exception is rethrown with only its message, so the original stack trace is lost
            // unless enableStackTrace is set.
            throw new Exception(ex.getMessage());
        }
        
        // Which units count as destroyed depends on whether unitsToDrop or shieldValueToDrop is
        // the non-null one.
        if(fleetResult != null && fleetResult.areAllSelectedUnitsDestroyed(unitsToDrop,
            shieldValueToDrop)) {
            //enough units: keep searching between the midpoint and upper
            Test.debug=false;

            // Both bounds are kept to two decimal places, rounded up, so repeated passes settle
            // and can be detected as unchanged.
            result[0] = units.setScale(2, BigDecimal.ROUND_CEILING);
            result[1] = upper.setScale(2, BigDecimal.ROUND_CEILING);
        }
        
        else {
            //not enough units: keep searching between lower and the midpoint
            Test.debug=false;
            result[0] = lower.setScale(2, BigDecimal.ROUND_CEILING);
            result[1] = units.setScale(2, BigDecimal.ROUND_CEILING);
        }
        
        return result;
    }
    
    /**
     * Determine is this CustomDrop instance has the same
     * shields to drop, or the same units to drop.
     * 
     * @param details the instance to be compared
     * @return whether the shields to drop or unit to drop
     * are equal.
     */
    public boolean areListsEqual(MyCustomDropDetails details) {
        boolean result = true;
        
        // Two instances match only when both use the same target kind. A shield drop never equals
        // a unit-list drop.
        if(shieldValueToDrop != null && details.shieldValueToDrop != null) {
            result &= shieldValueToDrop.equals(details.shieldValueToDrop);
        } else
        if(unitsToDrop != null && details.unitsToDrop != null) {
            // The lengths must match and the names must match in order; the same names in a
            // different order are not equal.
            result &= unitsToDrop.length == details.unitsToDrop.length;
            
            for(int i = 0; result && i < unitsToDrop.length; i++)
                result &= unitsToDrop[i].equals(details.unitsToDrop[i]);
        }
        else {
            // This is reached when either side has no target of the shared kind, and it always
            // gives false.
            result &= false;
        }
        
        return result;
    }
    
    /**
     * Get the alias name
     * @return the alias name for this class
     */
    public String getAliasName() {
        return aliasName;
    }
    
    @Override
    public String toString() {
        return aliasName + " " + unitName + " [" + dropUnit.getPower() + 
            " " + dropUnit.getArmour() + " " + dropUnit.getShield() + "]" + " {" + 
            java.util.Arrays.toString(unitsToDrop) + "} " + shieldValueToDrop;
    }
}
