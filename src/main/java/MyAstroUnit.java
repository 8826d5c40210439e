/*
 * Models one unit with start, current and end quantities, power, armour and shield, plus
 * passthrough values picked from its name and cost and rounding fetched from the shared constants.
 * Each setter that changes shown data raises one or both dirty flags, and toString and
 * toHtmlString keep a cached row that they rebuild only while their flag is set. isUnitSane checks
 * the stats against per-index maximums and fills the highlight tags that toHtmlString splices in.
 * It raises the HTML flag itself, so the tags show up in the next toHtmlString call. The copy
 * constructor gives a separate unit whose rows are rebuilt on first use.
 */
import java.util.Locale;

/**
 * This class represents a single unit 
 */

class MyAstroUnit {
    /**
     * Static, so it is read from Test when this class is initialised; the second constructor uses
     * it to look up cost and rounding by unit name.
     */
    protected static final MyConstants myConstants = Test.myConstants;
    protected String unitName;
    protected String endQuantity;
    protected String stringRepresentation;
    protected String stringHtmlRepresentation;
    /**
     * Separate dirty flags for the plain and the HTML row, so one can be rebuilt without forcing
     * the other; both start false, but both constructors set them true.
     */
    protected boolean hasUnitChanged = false;
    protected boolean hasHtmlUnitChanged = false;
    protected boolean aliasBasedUnit = false;
    protected boolean unitNotDefinedInAlias = false;
    protected boolean areMaxUnitsUsed = false;
    protected Double startQuantityOfUnit;
    /**
     * Starts equal to startQuantityOfUnit and can be changed on its own through
     * setDebrisStartQuantityOfUnit; neither formatted row prints it.
     */
    protected Double startQuantityOfUnitForDebrisCalculation;
    protected Double unitPower;
    protected Double unitArmour;
    protected Double unitShield;
    protected Double unitPassthrough;
    protected Double unitPassthroughMultiplier;
    protected Double currentQuantity;
    protected Integer unitCost;
    protected Integer unitRounding;
    protected String originalLine;
    protected String aliasName;
    /**
     * Index 0 holds the opening highlight markup and index 1 the closing markup; the empty strings
     * add nothing when spliced into the HTML row.
     */
    protected String[] armourTag = {"",""};
    protected String[] shieldTag = {"",""};
    protected String[] powerTag = {"", ""};
    
    /**
     * Every source field copied or unboxed here must be non-null, except stringRepresentation,
     * stringHtmlRepresentation and aliasName, or a NullPointerException is thrown. originalLine,
     * areMaxUnitsUsed and the three tag arrays are not copied and keep their defaults.
     */
    public MyAstroUnit(MyAstroUnit in){
        this.unitName = new String(in.unitName);
        this.endQuantity = new String(in.endQuantity);
        if(in.stringRepresentation != null){
            this.stringRepresentation = new String(in.stringRepresentation);
        } else {
            this.stringRepresentation = null;
        }
        if(in.stringHtmlRepresentation != null){
            this.stringHtmlRepresentation = new String(in.stringHtmlRepresentation);
        } else {
            this.stringHtmlRepresentation = null;
        }
        this.aliasBasedUnit = in.aliasBasedUnit;
        // Set true so the copy formats its own rows on first use instead of returning the copied
        // strings.
        this.hasUnitChanged = true;
        this.hasHtmlUnitChanged = true;
        this.startQuantityOfUnit = new Double(in.startQuantityOfUnit.doubleValue());
        this.startQuantityOfUnitForDebrisCalculation = new Double(in.startQuantityOfUnitForDebrisCalculation.doubleValue());
        this.unitPower = new Double(in.unitPower.doubleValue());
        this.unitArmour = new Double(in.unitArmour.doubleValue());
        this.unitShield = new Double(in.unitShield.doubleValue());
        this.unitPassthrough = new Double(in.unitPassthrough.doubleValue());
        this.unitPassthroughMultiplier = new Double(in.unitPassthroughMultiplier.doubleValue());
        this.currentQuantity = new Double(in.currentQuantity.doubleValue());
        this.unitRounding = new Integer(in.unitRounding.intValue());
        this.unitCost = new Integer(in.unitCost.intValue());
        this.unitNotDefinedInAlias = in.unitNotDefinedInAlias;
        if(in.aliasName != null){
            this.aliasName = new String(in.aliasName);
        }
    }
    
    public MyAstroUnit(String unitName, 
                       Double startQuantityOfUnit, 
                       String endQuantity,
                       Double unitPower,
                       Double unitArmour,
                       Double unitShield,
                       boolean aliasBasedUnit){
        this.unitName = unitName;
        this.startQuantityOfUnit = startQuantityOfUnit;
        // All three quantities begin as the same Double value.
        this.startQuantityOfUnitForDebrisCalculation = startQuantityOfUnit;
        this.currentQuantity = startQuantityOfUnit;
        this.unitPower = unitPower;
        this.unitArmour = unitArmour;
        this.unitShield = unitShield;
        this.endQuantity = endQuantity;
        
        // ion units other than turrets pass half of their energy through
        if ( this.unitName.matches(".*ion.*") && !this.unitName.matches(".*turret.*" )) {
            this.unitPassthrough = new Double(0.5);
            this.unitPassthroughMultiplier = new Double(0.5);
        } else {
        	// Every other name, including one with both ion and turret, passes 0.01 with
        	// multiplier 0.99; in both branches the two values sum to 1. The matches checks are
        	// case-sensitive, look for the substring anywhere in the name, and throw on a null
        	// unitName.
        	this.unitPassthrough = new Double(0.01);
        	this.unitPassthroughMultiplier = new Double(0.99);
        }

        this.unitRounding = myConstants.getUnitRounding(this.unitName);
        this.unitCost = myConstants.getUnitCost(this.unitName);
        this.aliasBasedUnit = aliasBasedUnit;
        this.hasUnitChanged = true;
        this.hasHtmlUnitChanged = true;
    }
    
    /**
     * Returns false if any stat exceeds the per-portal maximum. As a side effect it also sets HTML
     * highlight tags for each stat at or above its maximum. A stat exactly at the maximum counts
     * as sane but is still tagged. Tags are cleared first, so a later drop below the maximum drops
     * the highlight.
     */
    public boolean isUnitSane(int unitIndex){
        // The &= operator does not short-circuit, so all three comparisons run even after one
        // fails; each Double is unboxed, so a null stat throws NullPointerException.
        boolean isSane = true;
        // unitIndex indexes the MyConstants arrays, so an out-of-range value throws
        // ArrayIndexOutOfBoundsException.
        isSane &= (unitArmour <= new Double(MyConstants.unitMaxArmour[unitIndex])); 
        isSane &= (unitPower <= new Double(MyConstants.unitMaxPower[unitIndex])); 
        isSane &= (unitShield <= new Double(MyConstants.unitMaxShield[unitIndex])); 
        // Raised on every call because the tags below may change, so the next toHtmlString
        // rebuilds with the current tags.
        this.hasHtmlUnitChanged = true;
        armourTag[0] = armourTag[1] = powerTag[0] = powerTag[1] = shieldTag[0] = shieldTag[1] = "";
        // Example: with armour above its maximum, the check above makes the result false and this
        // branch adds a tag showing that maximum.
        if(unitArmour >= new Double(MyConstants.unitMaxArmour[unitIndex])){
            armourTag[0] = "<font color=\"#660000\"><b>(max armour:"+MyConstants.unitMaxArmour[unitIndex]+")";
            armourTag[1] = "</b></font>";            
        }
        if(unitPower >= new Double(MyConstants.unitMaxPower[unitIndex])){
            powerTag[0] = "<font color=\"#660000\"><b>(max power:"+MyConstants.unitMaxPower[unitIndex]+")";
            powerTag[1] = "</b></font>";            
        }
        if(unitShield >= new Double(MyConstants.unitMaxShield[unitIndex])){
            shieldTag[0] = "<font color=\"#660000\"><b>(max shield:"+MyConstants.unitMaxShield[unitIndex]+")";
            shieldTag[1] = "</b></font>";            
        }
        return isSane;
    }
    
    public void setAreMaxUnitsUsed(boolean areMaxUnitsUsed){
        this.areMaxUnitsUsed = areMaxUnitsUsed;
    }
    
    public boolean getAreMaxUnitsUsed(){
        return this.areMaxUnitsUsed;
    }
    
    /**
     * The flag switches both rows to the missing-alias prefix, hence both dirty flags.
     */
    public void setUnitNotDefinedInAlias(boolean unitNotDefinedInAlias){
        this.unitNotDefinedInAlias = unitNotDefinedInAlias;
        this.hasUnitChanged = true;
        this.hasHtmlUnitChanged = true;
    }
    
    public boolean getUnitNotDefinedInAlias(){
        return this.unitNotDefinedInAlias;
    }

    /**
     * The alias name is part of the missing-alias prefix, so both rows are marked dirty.
     */
    public void setAliasName(String aliasName){
        this.aliasName = aliasName;
        this.hasUnitChanged = true;
        this.hasHtmlUnitChanged = true;
    }
    
    public String getAliasName(){
        return this.aliasName;
    }
    
    /**
     * Neither row uses the original line, so no dirty flag is raised.
     */
    public void setOriginalLine(String originalLine){
        this.originalLine = originalLine;
    }
    
    public String getOriginalLine(){
        return this.originalLine;
    }
    
    /**
     * aliasBasedUnit appears in neither row, so changing it raises no dirty flag.
     */
    public void setAliasBasedUnit(boolean aliasBasedUnit){
        this.aliasBasedUnit = aliasBasedUnit;
    }
    
    public boolean getAliasBasedUnit(){
        return this.aliasBasedUnit;
    }
    
    public Integer getUnitRounding(){
        return this.unitRounding;
    }
    
    public String getUnitName(){
        return this.unitName;
    }
    
    public Double getPower(){
        return this.unitPower;
    }
    
    public Double getArmour(){
        return this.unitArmour;
    }

    public Double getShield(){
        return this.unitShield;
    }
    
    public Double getUnitPassthroughMultiplier(){
        return this.unitPassthroughMultiplier;
    }

    public Double getUnitPassthrough(){
        return this.unitPassthrough;
    }
    
    public Double getStartQuantityOfUnit(){
        return this.startQuantityOfUnit;
    }
    
    public Double getDebrisStartQuantityOfUnit(){
        return this.startQuantityOfUnitForDebrisCalculation;
    }

    /**
     * Only the plain row is marked dirty, though neither row prints this value.
     */
    public void setDebrisStartQuantityOfUnit(Double startQuantityOfUnitForDebrisCalculation){
        this.startQuantityOfUnitForDebrisCalculation = startQuantityOfUnitForDebrisCalculation;
        this.hasUnitChanged = true;
    }
    
    public void setStartQuantityOfUnit(Double startQuantityOfUnit){
        this.startQuantityOfUnit = startQuantityOfUnit;
        this.hasUnitChanged = true;
        this.hasHtmlUnitChanged = true;
    }
    
    public void setCurrentQuantityOfUnit(Double currentQuantity){
        this.currentQuantity = currentQuantity;
        this.hasUnitChanged = true;
        this.hasHtmlUnitChanged = true;
    }
    
    public Double getCurrentQuantityOfUnit(){
        return this.currentQuantity;
    }
    
    public void setPower(Double unitPower){
        this.unitPower = unitPower;
        this.hasUnitChanged = true;
        this.hasHtmlUnitChanged = true;
    }

    public void setArmour(Double unitArmour){
        this.unitArmour = unitArmour;
        this.hasUnitChanged = true;
        this.hasHtmlUnitChanged = true;
    }

    public void setEndQuantity(String endQuantity){
        this.endQuantity = endQuantity;
        this.hasUnitChanged = true;
        this.hasHtmlUnitChanged = true;
    }
    
    public String getEndQuantity(){
        return this.endQuantity;
    }


    /**
     * Lists every field for debugging and bypasses both caches. Only the first three labels end in
     * a colon; each later value follows its label directly.
     */
    public String toFullString(){
        return   "unit name:"                                    + this.unitName
              +  "\n\tstartQuantityOfUnit:"                      + this.startQuantityOfUnit
              +  "\n\tstartQuantityOfUnitForDebrisCalculation:" + this.startQuantityOfUnitForDebrisCalculation
              +  "\n\tendQuantity"                              + this.endQuantity
              +  "\n\thasUnitChanged"                           + this.hasUnitChanged
              +  "\n\thasHtmlUnitChanged"                       + this.hasHtmlUnitChanged
              +  "\n\taliasBasedUnit"                           + this.aliasBasedUnit
              +  "\n\tunitNotDefinedInAlias"                    + this.unitNotDefinedInAlias
              +  "\n\tareMaxUnitsUsed"                          + this.areMaxUnitsUsed
              +  "\n\tunitPower"                                + this.unitPower
              +  "\n\tunitArmour"                               + this.unitArmour
              +  "\n\tunitShield"                               + this.unitShield
              +  "\n\tcurrentQuantity"                          + this.currentQuantity
              +  "\n\toriginalLine"                             + this.originalLine
              +  "\n\taliasName"                                + this.aliasName;
    }
    @Override
    public String toString(){
        // The row is rebuilt only when it is missing or a setter has marked it dirty.
        if(this.stringRepresentation == null || this.hasUnitChanged ){
            this.stringRepresentation = null;
            // Locale.US fixes '.' as the decimal separator whatever the default locale is. Each
            // column is padded to a fixed width, e.g. currentQuantity 1234.5 becomes "    1234.50"
            // in the 11-wide field. A name longer than 18 characters, such as one carrying the
            // missing-alias prefix, is not cut and pushes the later columns right.
            this.stringRepresentation = String.format(Locale.US,"%-18s %11.2f %12s %11.2f %11.3f %11.2f",
                  (true == this.unitNotDefinedInAlias ? ("<Missing from "+this.aliasName+" alias>"+this.unitName):this.unitName),
                  this.currentQuantity, 
                  this.endQuantity,
                  this.unitPower,
                  this.unitArmour,
                  this.unitShield);
            // Cleared only after formatting succeeds, so an exception leaves the row marked for
            // rebuild.
            this.hasUnitChanged = false;
        }
        return this.stringRepresentation;
    }
    
    public String toHtmlString(){
        if(this.stringHtmlRepresentation == null || this.hasHtmlUnitChanged ){
            this.stringHtmlRepresentation = null;
            // Tag text is spliced into the format string itself, so a '%' in a tag would break the
            // format. The max-value numbers contain no '%'. Spaces inside tags stay spaces.
            this.stringHtmlRepresentation = String.format(Locale.US,"%-18s %11.2f %12s "+this.powerTag[0]+"%11.2f "+this.powerTag[1]+
                    (armourTag[0])+"%11.3f "+armourTag[1] +shieldTag[0]+"%11.2f"+shieldTag[1],
                  (true == this.unitNotDefinedInAlias ? ("<b>&lt;Missing from "+this.aliasName+" alias&gt;</b>"+this.unitName):this.unitName),
                  this.currentQuantity, 
                  this.endQuantity,
                  this.unitPower,
                  this.unitArmour,
                  this.unitShield);
            // Non-breaking spaces keep the padding when the row is shown as HTML, and Courier New
            // keeps the columns aligned. The first replaceFirst colours the first run of digits,
            // dots or capital E, which is currentQuantity unless the name or alias text holds such
            // a character. The second colours everything from the first &lt to the last &gt;,
            // which only the missing-alias prefix contains.
            this.stringHtmlRepresentation = "<font size=\"3\" face=\"Courier New\">"+
            		this.stringHtmlRepresentation.replaceAll(" (?![^<>]*>)", "&nbsp;").
                    replaceFirst("([0-9\\.E]+)", "<b><font color=\"006600\">$1</font></b>").
                    replaceFirst("(&lt.*&gt;)","<font color=\"660000\">$1</font>")+
                    "</font><br>";
            this.hasHtmlUnitChanged = false;
        }
        return this.stringHtmlRepresentation;
    }
}
