/*
 * Models one fleet as a fixed array of unit slots, indexed by each name's position in
 * MyConstants.unitNames; slots 0–19 are ships and 20–29 are defenses. Technology levels added with
 * addTechnology scale each unit's base power, armour and shield from MyConstants, and
 * getTechnologyLevel and getUsedTechnology divide that scaling back out to report the levels.
 * attackOtherFleet copies the defending fleet and spreads each attacker slot's fire over the
 * living defender slots by weighted share. It returns the damaged copy and restores the attacker's
 * own quantities. Leviathan, deathstar and commander bonuses are guarded by flags so that repeated
 * calls do not stack. Cost-based helpers then total losses, repairs and debris from the start and
 * current quantities.
 */
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * Holds per-slot unit state. A null slot means the fleet has no such unit, and nearly every loop
 * here skips null slots.
 */
class MyAstroFleet {
    /**
     * Shared constants taken from Test; used here only to look up a unit's cost by name, while the
     * other tables are read through MyConstants' static fields.
     */
    static MyConstants myConstants = Test.myConstants;
  /**
   * Slot i holds the unit named MyConstants.unitNames[i]; htUnitIndex lookups assume every name's
   * position fits within these 30 slots.
   */
  MyAstroUnit[] myAstroUnits = new MyAstroUnit[30];
  /**
   * Set to true by applyUnitBonuses whether or not it changed any stats, so later calls and
   * calculateDebris skip it; only unApplyUnitBonuses clears it.
   */
  boolean applyUnitBonuses = false;
  /**
   * Set by applyCommanders so that the commander multipliers are applied only once per fleet.
   */
  boolean applyCommanders = false;
  /**
   * Becomes 1.05 for a leviathan bonus or 1.10 for a deathstar bonus in applyUnitBonuses;
   * calculateDebris divides armour by it to strip the bonus again.
   */
  double bonusMultiplier = 1.00;
  /**
   * Stored by setLevel; getUsedTechnology takes its own level parameter, which hides this field.
   */
  double level = 0.0;
  /**
   * Serves as the fleet's name or alias; equals, getAlias and setAliasNameForAllUnits all use it.
   */
  String fleetType;
    /**
     * Static and shared by every fleet: it maps unit name to slot index and is filled by the first
     * constructor that finds it empty.
     */
    static Hashtable<String, Integer> htUnitIndex = new Hashtable<String, Integer>(67);
  /**
   * Technology name to level, keyed by "armour", "shielding" and the entries of
   * MyConstants.unitPowerTechnologies.
   */
  Hashtable<String, Integer> htTechnology = new Hashtable<String, Integer>(11);
    static final int LEVIATHAN_INDEX = 18;
    static final int DEATHSTAR_INDEX = 19;
    static final int FIRST_UNIT = 0;
    /**
     * Ships span slots 0–19, so defenses start at 20 and end at 29.
     */
    static final int LAST_UNIT = DEATHSTAR_INDEX;
    static final int FIRST_DEFENSE = LAST_UNIT+1;
    static final int LAST_DEFENSE = 29;

  @Override
  public boolean equals(Object o) {
    // Two fleets are equal when their fleetType strings match, whatever units they hold; a null
    // argument fails the instanceof test and yields false.
    if( o instanceof MyAstroFleet ) {
      return ((MyAstroFleet)o).fleetType.equals(fleetType);
    }
    else {
      return false;
    }
  }


  public void setNumUnits( Integer uI, double n ) {
    // A null index or an empty slot is ignored; no unit is created here.
    if( uI != null ) {
      if( myAstroUnits[uI.intValue()] != null ) {
        // Current, start and debris-start quantities are set together, so the next battle and the
        // debris size both begin from n.
        myAstroUnits[uI.intValue()].setCurrentQuantityOfUnit(n);
        myAstroUnits[uI.intValue()].setStartQuantityOfUnit(n);
        myAstroUnits[uI.intValue()].setDebrisStartQuantityOfUnit(n);
      }
    }
  }


  public void setFleetType( String s ) {
    fleetType = s;
  }


  public void setLevel( double d ) {
    level = d;
  }


  public double getLevel() {
    return level;
  }


  /**
   * Sums cost times debris-start quantity over ships only (slots 0–19); defenses are left out. For
   * example, 10 units of cost 5 plus 2 of cost 20 give 90.
   */
  public double getFleetSize() {
    double d = 0.0;
    for( int i = FIRST_UNIT; i <= LAST_UNIT; i++ ) {
      if( myAstroUnits[i] != null ) {
        d += ( myConstants.getUnitCost(myAstroUnits[i].getUnitName()).intValue() * (myAstroUnits[i].getDebrisStartQuantityOfUnit()) );
      }
    }
    return d;
  }


  public void addTechnology( String sTech, Integer iLevel ) {
    // A repeated name overwrites its earlier level. The entries take effect only once
    // applyTechnology, createAlias or similar code reads them.
    htTechnology.put(sTech, iLevel);
  }


  /**
   * Each level adds 5%, because the multiplier is 1 + level/20; level 6 gives 1.30, so base armour
   * 100 becomes 130. The stats are recomputed from the base values, so calling this twice does not
   * compound.
   */
  public void applyTechnology() {
    Integer iArmour = htTechnology.get("armour");
    Integer iShielding = htTechnology.get("shielding");
    // With both armour and shielding known, only slots whose own power technology is also present
    // get new stats; the other slots keep their values.
    if( iArmour != null && iShielding != null ) {
      Double dArmourMultiplier = 1.00 + (iArmour.doubleValue()/20.0);
      Double dShieldingMultiplier = 1.00 + (iShielding.doubleValue()/20.0);
      Double dPowerMultiplier = null;
      // This branch walks only as many slots as unitPowerTechnologies has entries.
      for( int i = 0; i < MyConstants.unitPowerTechnologies.length; i++ ) {
        if( myAstroUnits[i] != null ) {
          Integer iPower = htTechnology.get(MyConstants.unitPowerTechnologies[i]);
          if( iPower != null ) {
            dPowerMultiplier = 1.00 + (iPower.doubleValue()/20.0);
            myAstroUnits[i].unitPower = new Double(MyConstants.unitBasePower[i]) * dPowerMultiplier;
            myAstroUnits[i].unitArmour = new Double(MyConstants.unitBaseArmour[i]) * dArmourMultiplier;
            myAstroUnits[i].unitShield = new Double(MyConstants.unitBaseShield[i]) * dShieldingMultiplier;
          }
        }
      }
    }
    else {
      // With at most one of armour or shielding known, each present multiplier is applied on its
      // own. Power is set per slot whenever that slot's power technology level is known.
      Double dArmourMultiplier = null;
      Double dShieldingMultiplier = null;
      Double dPowerMultiplier = null;
      if( iArmour != null ) {
        dArmourMultiplier = new Double(1.00 + (iArmour.doubleValue()/20.0));
      }
      if( iShielding != null ) {
        dShieldingMultiplier = new Double(1.00 + (iShielding.doubleValue()/20.0));
      }

      for( int i = 0; i < myAstroUnits.length; i++ ) {
        if( myAstroUnits[i] != null ) {
          if( dArmourMultiplier != null ) {
            myAstroUnits[i].unitArmour = new Double(MyConstants.unitBaseArmour[i]) * dArmourMultiplier;
          }
          if( dShieldingMultiplier != null ) {
            myAstroUnits[i].unitShield = new Double(MyConstants.unitBaseShield[i]) * dShieldingMultiplier;
          }
          Integer iPower = htTechnology.get(MyConstants.unitPowerTechnologies[i]);
          if( iPower != null ) {
            dPowerMultiplier = 1.00 + (iPower.doubleValue()/20.0);
            myAstroUnits[i].unitPower = new Double(MyConstants.unitBasePower[i]) * dPowerMultiplier;
          }
        }
      }
    }
  }


  /**
   * Fills empty slots with zero-quantity placeholder units that have "?" as end quantity and the
   * alias flag set, using stats scaled by the known technology levels. Slots that already hold a
   * unit keep it.
   */
  public void createAlias() {
    Integer iArmour = htTechnology.get("armour");
    Integer iShielding = htTechnology.get("shielding");
    // With both armour and shielding known, a placeholder is created only where the slot's power
    // technology is known; other empty slots stay null.
    if( iArmour != null && iShielding != null ) {
      Double dArmourMultiplier = 1.00 + (iArmour.doubleValue()/20.0);
      Double dShieldingMultiplier = 1.00 + (iShielding.doubleValue()/20.0);
      Double dPowerMultiplier = null;
      for( int i = 0; i < MyConstants.unitPowerTechnologies.length; i++ ) {
        Integer iPower = htTechnology.get(MyConstants.unitPowerTechnologies[i]);
        if( iPower != null && myAstroUnits[i] == null ) {
          dPowerMultiplier = 1.00 + (iPower.doubleValue()/20.0);
          myAstroUnits[i] = new MyAstroUnit(MyConstants.unitNames[i], new Double(0.0), "?", new Double(MyConstants.unitBasePower[i])*dPowerMultiplier, new Double(MyConstants.unitBaseArmour[i])*dArmourMultiplier, new Double(MyConstants.unitBaseShield[i])*dShieldingMultiplier, true);
        }
      }
    }
    else {
      // Otherwise every empty slot gets a placeholder with unscaled base power, and armour and
      // shield are scaled only by whichever multiplier exists.
      Double dArmourMultiplier = null;
      Double dShieldingMultiplier = null;
      if( iArmour != null ) {
        dArmourMultiplier = new Double(1.00 + (iArmour.doubleValue()/20.0));
      }
      if( iShielding != null ) {
        dShieldingMultiplier = new Double(1.00 + (iShielding.doubleValue()/20.0));
      }

      for( int i = 0; i < myAstroUnits.length; i++ ) {
        if( myAstroUnits[i] == null ) {
          if( dArmourMultiplier != null && dShieldingMultiplier != null ) {
            myAstroUnits[i] = new MyAstroUnit(MyConstants.unitNames[i], new Double(0.0), "?", new Double(MyConstants.unitBasePower[i]), new Double(MyConstants.unitBaseArmour[i]) * dArmourMultiplier, new Double(MyConstants.unitBaseShield[i])*dShieldingMultiplier, true);
          }
          else if( dArmourMultiplier != null ) {
            myAstroUnits[i] = new MyAstroUnit(MyConstants.unitNames[i], new Double(0.0), "?", new Double(MyConstants.unitBasePower[i]), new Double(MyConstants.unitBaseArmour[i]) * dArmourMultiplier, new Double(MyConstants.unitBaseShield[i]), true);
          }
          else if( dShieldingMultiplier != null ) {
            myAstroUnits[i] = new MyAstroUnit(MyConstants.unitNames[i], new Double(0.0), "?", new Double(MyConstants.unitBasePower[i]), new Double(MyConstants.unitBaseArmour[i]), new Double(MyConstants.unitBaseShield[i])*dShieldingMultiplier, true);
          }
          else {
            myAstroUnits[i] = new MyAstroUnit(MyConstants.unitNames[i], new Double(0.0), "?", new Double(MyConstants.unitBasePower[i]), new Double(MyConstants.unitBaseArmour[i]), new Double(MyConstants.unitBaseShield[i]), true);
          }
        }
        // In this branch every slot, including ones that already held a unit, is marked as not
        // defined in the alias.
        myAstroUnits[i].setUnitNotDefinedInAlias(true);
      }
    }
  }


  /**
   * Reverses the scaling to return a technology ratio taken from the first slot that matches.
   * Armour uses the first non-null slot: armour 138, multiplier 1.15 and base 100 give 1.2, which
   * is level 4 at 5% per level. Shielding uses the first slot with positive shield and positive
   * base shield, and it is not divided by any multiplier. A power technology uses the first slot
   * whose power technology name equals sType. If nothing matches, the result is 1.0.
   */
  public Double getTechnologyLevel( String sType, double dPowerMultiplier, double dArmourMultiplier, double dPowerDefenseMultiplier, double dArmourDefenseMultiplier ) {
    Double d = new Double("1");
    for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( myAstroUnits[i] == null ) continue;
      if( sType.equals("armour") ) {
        // Defense slots (index above 19) divide by the defense multipliers and ships divide by the
        // ship multipliers.
        if( i > LAST_UNIT ) {
          d = new Double(myAstroUnits[i].getArmour()/dArmourDefenseMultiplier);
          return d/MyConstants.unitBaseArmour[i];
        }
        else {
          d = new Double(myAstroUnits[i].getArmour()/dArmourMultiplier);
          return d/MyConstants.unitBaseArmour[i];
        }
      }
      else if( sType.equals("shielding") ) {
        if( myAstroUnits[i].getShield() > 0.0 ) {
          if( MyConstants.unitBaseShield[i] > 0.0 ) {
            d = new Double(myAstroUnits[i].getShield());
            return d/MyConstants.unitBaseShield[i];
          }
        }
      }
      else if( sType.equals(MyConstants.unitPowerTechnologies[i]) ) {
        if( i > LAST_UNIT ) {
          d = new Double(myAstroUnits[i].getPower()/dPowerDefenseMultiplier);
          return d/MyConstants.unitBasePower[i];
        }
        else {
          d = new Double(myAstroUnits[i].getPower()/dPowerMultiplier);
          return d/MyConstants.unitBasePower[i];
        }
      }
    }
    return d;
  }


  /**
   * Stamps the fleet's name onto every present unit.
   */
  public void setAliasNameForAllUnits() {
    for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( myAstroUnits[i] == null ) continue;
      myAstroUnits[i].setAliasName(fleetType);
    }
  }


  /**
   * Derives raw technology ratios from the units already present (all multipliers 1.0). It then
   * fills every empty slot with a zero-quantity unit whose base stats are scaled by those ratios.
   */
  public void fillNullUnits() throws MyAstroException {
    Vector vTechnologies = getTechnologies();
    Double d[] = new Double[vTechnologies.size()];
    for( int i = 0; i < vTechnologies.size(); i++ ) {
      d[i] = getTechnologyLevel((String)vTechnologies.get(i), 1.0, 1.0, 1.0, 1.0);
    }

    // Armour and shield ratios default to 1.0 when no present unit yields them.
    int iPowerTech = -1;
    int iArmourTech = vTechnologies.indexOf("armour");
    int iShieldingTech = vTechnologies.indexOf("shielding");

    double dArmourTech = 1.0;
    double dShieldingTech = 1.0;

    if( iArmourTech > -1 ) dArmourTech = d[iArmourTech];
    if( iShieldingTech > -1 ) dShieldingTech = d[iShieldingTech];

    for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( myAstroUnits[i] != null ) continue;
      iPowerTech = vTechnologies.indexOf(MyConstants.unitPowerTechnologies[i]);
      if( iPowerTech > -1 ) {
        myAstroUnits[i] = new MyAstroUnit(MyConstants.unitNames[i], new Double("0"), "?", MyConstants.unitBasePower[i]*d[iPowerTech], MyConstants.unitBaseArmour[i]*dArmourTech, MyConstants.unitBaseShield[i]*dShieldingTech, true);
      }
      else {
        myAstroUnits[i] = new MyAstroUnit(MyConstants.unitNames[i], new Double("0"), "?", (double)MyConstants.unitBasePower[i], MyConstants.unitBaseArmour[i]*dArmourTech, MyConstants.unitBaseShield[i]*dShieldingTech, true);
        myAstroUnits[i].setUnitNotDefinedInAlias(true);
      }
    }
  }


  /**
   * Lists technologies in order of first appearance. Each present slot adds its power technology,
   * the first present slot adds "armour", and "shielding" is added only once some present unit has
   * a positive shield. An empty fleet gives an empty list.
   */
  public Vector<String> getTechnologies() {
    Vector<String> vTechnologies = new Vector<String>(11);
    for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( myAstroUnits[i] == null ) continue;
      if( !vTechnologies.contains(MyConstants.unitPowerTechnologies[i]) ) {
        vTechnologies.add(MyConstants.unitPowerTechnologies[i]);
      }
      if( !vTechnologies.contains("armour") ) {
        vTechnologies.add("armour");
      }
      if( myAstroUnits[i].getShield() > 0.0 && !vTechnologies.contains("shielding") ) {
        vTechnologies.add("shielding");
      }
    }
    return vTechnologies;
  }


  public MyAstroFleet( String s ) {
    fleetType = s;
    // The static name-to-index table is built only once, by whichever fleet is constructed first.
    if( htUnitIndex.size() == 0 ) {
      for( int i = 0; i < MyConstants.unitNames.length; i++ ) {
        htUnitIndex.put(MyConstants.unitNames[i], new Integer(i));
      }
    }
    // When optCheckInputs is true, attackOtherFleet skips its unit sanity errors.
    setCheckInputs(MyConstants.isCheckInputDisabled);
  }


  public MyAstroFleet( MyAstroFleet af ) {
    // Units are copied through MyAstroUnit's copy constructor, and empty slots stay empty. The
    // technology table is not carried over, so the copy starts with an empty one.
    for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( af.myAstroUnits[i] != null ) {
        myAstroUnits[i] = new MyAstroUnit(af.myAstroUnits[i]);
      }
    }
    bonusMultiplier = af.bonusMultiplier;
    applyUnitBonuses = af.applyUnitBonuses;
    applyCommanders = af.applyCommanders;
    fleetType = new String(af.fleetType);
    optCheckInputs = af.optCheckInputs;
    level = af.level;
    if( htUnitIndex.size() == 0 ) {
      for( int i = 0; i < MyConstants.unitNames.length; i++ ) {
        htUnitIndex.put(MyConstants.unitNames[i], new Integer(i));
      }
    }
    // Whatever the source fleet held, the copy's check flag ends as
    // MyConstants.isCheckInputDisabled.
    setCheckInputs(MyConstants.isCheckInputDisabled);
  }


  public String getFleetType() {
    return fleetType;
  }


  /**
   * Debris is dRepaired times (armour ratio − 1)/2.5. For example, a ratio of 1.5 gives 0.2, so
   * 1000 repaired gives 200.
   */
  public BigDecimal calculateDebris(BigDecimal dRepaired) {
    BigDecimal dPercentDebris = null;
    // Bonuses are applied first so that bonusMultiplier is set before it is divided out below.
    if( !applyUnitBonuses ) {
      applyUnitBonuses();
    }

    for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( myAstroUnits[i] != null ) {
        // Only the first present slot is used. Its armour, with the bonus stripped, is divided by
        // base armour to give the armour technology ratio.
        double dDestroyed = (myAstroUnits[i].getArmour()/bonusMultiplier)/MyConstants.unitBaseArmour[i];
        // Going through Double.toString keeps the decimal short, instead of the exact binary
        // expansion that new BigDecimal(double) would keep.
        dPercentDebris = new BigDecimal(new Double((dDestroyed-1.0)/2.5).toString());
        break;
      }
    }
    return dRepaired.multiply(dPercentDebris);
  }


  /**
   * Returns the abbreviations of the slots that are empty, in slot order.
   */
  public Vector<String> getListOfUnits() {
    Vector<String> v =  new Vector<String>(11);
    for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( null == myAstroUnits[i] ) {
        v.add(MyConstants.unitAbbreviations[i]);
      }
    }
    return v;
  }


  // Merges the unit into this fleet and adds its quantities to the given copy.
  public void addMyAstroUnit( MyAstroUnit myAstroUnit, MyAstroFleet htAttackerCopy ) {
    int i = -1;
    double dStartQuantity = 0.0;
    double dCurrentQuantity = 0.0;
    double dArmour = 0.0;
    double dPower = 0.0;
    double dShield = 0.0;
    double existingCurrentQuantity = 0.0;
    double existingArmour = 0.0;
    double existingPower = 0.0;
    // Unit names missing from htUnitIndex are ignored entirely, and the copy is left untouched
    // too.
    if( htUnitIndex.containsKey(myAstroUnit.getUnitName()) ) {
      // This gets the index of the given unit from the Hashtable of units
      i = htUnitIndex.get(myAstroUnit.getUnitName()).intValue();

      if( myAstroUnits[i] == null ) {
        // An empty slot takes the given object itself, not a copy, and the local quantities stay
        // zero for the copy update below.
        myAstroUnits[i] = myAstroUnit;
      }
      else {
        // When merging into an occupied slot, current quantities are summed, power, armour and
        // shield take the smaller of the two, and the alias flag is true only if both units have
        // it.
        dStartQuantity = myAstroUnit.getStartQuantityOfUnit();
        existingCurrentQuantity = myAstroUnits[i].getCurrentQuantityOfUnit();
        dCurrentQuantity = myAstroUnit.getCurrentQuantityOfUnit();
        existingArmour = myAstroUnits[i].getArmour();
        dArmour = myAstroUnit.getArmour();
        existingPower = myAstroUnits[i].getPower();
        dPower = myAstroUnit.getPower();
        double existingShield = myAstroUnits[i].getShield();
        dShield = myAstroUnit.getShield();
        // The merged unit is built from current quantity only; its start quantity is whatever
        // MyAstroUnit's constructor gives it.
        myAstroUnits[i] = new MyAstroUnit(myAstroUnit.getUnitName(),
          new Double(existingCurrentQuantity+dCurrentQuantity),
          myAstroUnit.getEndQuantity(),
          new Double(Math.min(existingPower, dPower)),
          new Double(Math.min(existingArmour, dArmour)),
          new Double(Math.min(existingShield, dShield)),
          myAstroUnits[i].getAliasBasedUnit() & myAstroUnit.getAliasBasedUnit());
        myAstroUnits[i].setUnitNotDefinedInAlias(myAstroUnit.getUnitNotDefinedInAlias());
        myAstroUnits[i].setAliasName(myAstroUnit.getAliasName());
      }

      if( htAttackerCopy != null ) {
        // The copy gets its own copy of the unit when its slot is empty. Otherwise the start and
        // current quantities read above are added to it; these are zero when this fleet's slot was
        // empty.
        if( htAttackerCopy.myAstroUnits[i] == null ) {
          htAttackerCopy.myAstroUnits[i] = new MyAstroUnit(myAstroUnit);
        }
        else {
          htAttackerCopy.myAstroUnits[i].setStartQuantityOfUnit(htAttackerCopy.myAstroUnits[i].getStartQuantityOfUnit()+dStartQuantity);
          htAttackerCopy.myAstroUnits[i].setCurrentQuantityOfUnit(htAttackerCopy.myAstroUnits[i].getCurrentQuantityOfUnit()+dCurrentQuantity);
          htAttackerCopy.myAstroUnits[i].setUnitNotDefinedInAlias(myAstroUnit.getUnitNotDefinedInAlias());
          htAttackerCopy.myAstroUnits[i].setAliasName(myAstroUnit.getAliasName());
        }
      }
    }
  }

  public String getAlias() {
    return fleetType;
  }


  /**
   * Returns the live unit in that slot, so changes to it affect this fleet. Unknown names and
   * empty slots give null.
   */
  public MyAstroUnit getMyAstroUnit( String sUnitName ) {
    int i = -1;
    MyAstroUnit myAU = null;
    if( htUnitIndex.containsKey(sUnitName) ) {
      i = htUnitIndex.get(sUnitName).intValue();
      myAU = myAstroUnits[i];
    }
    return myAU;
  }

  /**
   * Unknown names and empty slots read as false.
   */
  public boolean getUnitNotDefinedInAlias( String sUnitName ) {
    int i = -1;
    boolean b = false;
    if( htUnitIndex.containsKey(sUnitName) ) {
      i = htUnitIndex.get(sUnitName).intValue();
      if( myAstroUnits[i] != null ) {
        b = myAstroUnits[i].getUnitNotDefinedInAlias();
      }
    }
    return b;
  }


  /**
   * Unknown names and empty slots give 0.0.
   */
  public Double getUnitPower( String sUnitName ) {
    int i = -1;
    Double d = new Double(0.0);
    if( htUnitIndex.containsKey(sUnitName) ) {
      i = htUnitIndex.get(sUnitName).intValue();
      if( myAstroUnits[i] != null ) {
        d = myAstroUnits[i].getPower();
      }
    }
    return d;
  }


  /**
   * Armour is rounded to three decimals, matching the rounding the attack code applies to armour.
   */
  public Double getUnitArmour( String sUnitName ) {
    int i = -1;
    Double d = new Double(0.0);
    if( htUnitIndex.containsKey(sUnitName) ) {
      i = htUnitIndex.get(sUnitName).intValue();
      if( myAstroUnits[i] != null ) {
        d = MyAstroFleet.roundDouble3(myAstroUnits[i].getArmour());
      }
    }
    return d;
  }


  public Double getUnitShield( String sUnitName ) {
    int i = -1;
    Double d = new Double(0.0);
    if( htUnitIndex.containsKey(sUnitName) ) {
      i = htUnitIndex.get(sUnitName).intValue();
      if( myAstroUnits[i] != null ) {
        d = myAstroUnits[i].getShield();
      }
    }
    return d;
  }


  /**
   * Ship power is multiplied by 1 + level/20 + power/100; level 2 with power 10 gives 1.2.
   * Defenses get both power and armour scaled by 1 + armour/100, and ship armour is left alone.
   * After the first call the flag blocks any further scaling.
   */
  public void applyCommanders( int iLevel, int iPower, int iArmour ) {
    if( !applyCommanders ) {
      double dPowerMultiplier = 1.00 + (iLevel/20.0) + (iPower/100.0);
      double dArmourMultiplier = 1.00 + (iArmour/100.0);

      for( int i = FIRST_UNIT; i <= LAST_UNIT; i++ ) {
        if( myAstroUnits[i] == null ) continue;
        myAstroUnits[i].setPower( myAstroUnits[i].getPower().doubleValue() * dPowerMultiplier);
      }
      for( int i = FIRST_DEFENSE; i <= LAST_DEFENSE; i++ ) {
        if( myAstroUnits[i] == null ) continue;
        myAstroUnits[i].setPower( myAstroUnits[i].getPower().doubleValue() * dArmourMultiplier);
        myAstroUnits[i].setArmour( myAstroUnits[i].getArmour().doubleValue() * dArmourMultiplier);
      }
      applyCommanders = true;
    }
  }


  /**
   * Builds one "technology level" line per technology. Each ratio is found by dividing out the
   * multipliers rebuilt from the bonus percentages, and is shown as a whole level (ratio −
   * 1)/0.05, so 1.35 prints 7.
   */
  public String getUsedTechnology( double dDefenseBonus, double dPowerBonus, double level ) {
    Vector vTechnologies = getTechnologies();
    Double d[] = new Double[vTechnologies.size()];

    boolean bLevi = isLeviathanActive();
    boolean bDeath = isDeathstarActive();
    // Defenses divide out only the defense bonus; ships divide out 5% per level plus the power
    // bonus percent.
    double dPowerDefenseMultiplier = 1.00 + dDefenseBonus/100.0;
    double dArmourDefenseMultiplier = 1.00 + dDefenseBonus/100.0;
    double dPowerMultiplier = (1.00 + (level/20.0)) + dPowerBonus/100.0;
    double dArmourMultiplier = 1.00;
    // An active leviathan adds 5%, or an active deathstar 10%, to ship power and also sets the
    // ship armour multiplier, since applyUnitBonuses scales both.
    if( bLevi ) {
      dArmourMultiplier = 1.05;
      dPowerMultiplier *= 1.05;
    }
    else if( bDeath ) {
      dArmourMultiplier = 1.10;
      dPowerMultiplier *= 1.10;
    }
    String sUsedTechnology = "";
    for( int i = 0; i < vTechnologies.size(); i++ ) {
      d[i] = getTechnologyLevel((String)vTechnologies.get(i), dPowerMultiplier, dArmourMultiplier, dPowerDefenseMultiplier, dArmourDefenseMultiplier);
      sUsedTechnology += ((String)vTechnologies.get(i)+" "+String.format(Locale.US, "%.0f", (d[i].doubleValue()-1)/.05))+"\n";
    }
    return sUsedTechnology;
  }


  /**
   * True only with a leviathan slot of positive quantity and no deathstar slot at all; even a
   * deathstar slot with zero quantity makes this false.
   */
  public boolean isLeviathanActive() {
    return myAstroUnits[LEVIATHAN_INDEX] != null && myAstroUnits[LEVIATHAN_INDEX].getCurrentQuantityOfUnit().doubleValue() > 0.0 && myAstroUnits[DEATHSTAR_INDEX] == null ? true : false;
  }


  /**
   * True when the deathstar slot exists with a positive current quantity.
   */
  public boolean isDeathstarActive() {
    return myAstroUnits[DEATHSTAR_INDEX] != null && myAstroUnits[DEATHSTAR_INDEX].getCurrentQuantityOfUnit().doubleValue() > 0.0 ? true : false;
  }



  /**
   * Divides ship power and armour by 1.05 for a leviathan or 1.10 for a deathstar. If both flags
   * are passed, both divisions happen. Afterwards the multiplier is 1.0 and applyUnitBonuses may
   * run again.
   */
  public void unApplyUnitBonuses( boolean bLevi, boolean bDeath ) {
    if( bLevi ) {
      bonusMultiplier = 1.05;
      for( int i = FIRST_UNIT; i <= LAST_UNIT; i++ ) {
        if( myAstroUnits[i] == null ) continue;
        myAstroUnits[i].setPower( myAstroUnits[i].getPower().doubleValue() / bonusMultiplier);
        myAstroUnits[i].setArmour( myAstroUnits[i].getArmour().doubleValue() / bonusMultiplier);
      }
      bonusMultiplier = 1.00;
      applyUnitBonuses = false;
    }
    if( bDeath ) {
      bonusMultiplier = 1.10;
      for( int i = FIRST_UNIT; i <= LAST_UNIT; i++ ) {
        if( myAstroUnits[i] == null ) continue;
        myAstroUnits[i].setPower( myAstroUnits[i].getPower().doubleValue() / bonusMultiplier);
        myAstroUnits[i].setArmour( myAstroUnits[i].getArmour().doubleValue() / bonusMultiplier);
      }
      bonusMultiplier = 1.00;
      applyUnitBonuses = false;
    }
  }


  /**
   * applyUnitBonuses multiplies stats for the leviathan only when this alias flag is set.
   */
  public void enableLeviathanBonus() {
    if( myAstroUnits[LEVIATHAN_INDEX] != null ) {
      myAstroUnits[LEVIATHAN_INDEX].setAliasBasedUnit(true);
    }
  }


  public void disableLeviathanBonus() {
    if( myAstroUnits[LEVIATHAN_INDEX] != null ) {
      myAstroUnits[LEVIATHAN_INDEX].setAliasBasedUnit(false);
    }
  }


  /**
   * Picks at most one bonus. A flagged leviathan with positive quantity wins when the deathstar
   * slot is absent or at zero; otherwise a flagged deathstar with positive quantity is used. In
   * those two cases ship power and armour are multiplied. In the last two cases, where the unit is
   * not flagged, only the multiplier is recorded and the stats are left unchanged.
   */
  public void applyUnitBonuses() {
    if( !applyUnitBonuses ) {
      if( myAstroUnits[LEVIATHAN_INDEX] != null && myAstroUnits[LEVIATHAN_INDEX].getAliasBasedUnit() && myAstroUnits[LEVIATHAN_INDEX].getCurrentQuantityOfUnit().doubleValue() > 0.0 && (myAstroUnits[DEATHSTAR_INDEX] == null || (myAstroUnits[DEATHSTAR_INDEX] != null && myAstroUnits[DEATHSTAR_INDEX].getCurrentQuantityOfUnit().doubleValue() == 0.0)) ) {
        bonusMultiplier = 1.05;
        for( int i = FIRST_UNIT; i <= LAST_UNIT; i++ ) {
          if( myAstroUnits[i] == null ) continue;
          myAstroUnits[i].setPower( myAstroUnits[i].getPower().doubleValue() * bonusMultiplier);
          myAstroUnits[i].setArmour( myAstroUnits[i].getArmour().doubleValue() * bonusMultiplier);
        }
      }
      else if( myAstroUnits[DEATHSTAR_INDEX] != null && myAstroUnits[DEATHSTAR_INDEX].getAliasBasedUnit() && myAstroUnits[DEATHSTAR_INDEX].getCurrentQuantityOfUnit().doubleValue() > 0.0 ) {
        bonusMultiplier = 1.10;
        for( int i = FIRST_UNIT; i <= LAST_UNIT; i++ ) {
          if( myAstroUnits[i] == null ) continue;
          myAstroUnits[i].setPower( myAstroUnits[i].getPower().doubleValue() * bonusMultiplier);
          myAstroUnits[i].setArmour( myAstroUnits[i].getArmour().doubleValue() * bonusMultiplier);
        }
      }
      else if( (myAstroUnits[LEVIATHAN_INDEX] != null && myAstroUnits[LEVIATHAN_INDEX].getCurrentQuantityOfUnit().doubleValue() > 0.0 && myAstroUnits[DEATHSTAR_INDEX] == null) ) {
        bonusMultiplier = 1.05;
      }
      else if( myAstroUnits[DEATHSTAR_INDEX] != null && myAstroUnits[DEATHSTAR_INDEX].getCurrentQuantityOfUnit().doubleValue() > 0.0 ) {
        bonusMultiplier = 1.10;
      }
      applyUnitBonuses = true;
    }
  }





  /**
   * Sums quantity times armour, rounded to three decimals, over all slots with nonzero quantity;
   * defenses are included.
   */
  public BigDecimal getTotalArmour() throws Exception {
    BigDecimal total = new BigDecimal(0.0);
    for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( myAstroUnits[i] == null ) continue;
      if( myAstroUnits[i].getCurrentQuantityOfUnit().doubleValue() == 0.0 ) continue;
      total = total.add(new BigDecimal(myAstroUnits[i].getCurrentQuantityOfUnit().doubleValue()).multiply(new BigDecimal(roundDouble3(myAstroUnits[i].getArmour().doubleValue()))));
    }
    return total;
  }


  static final DecimalFormat myFormatter2 = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
  static final String formatString2 = "#.##";
  /**
   * A value below 1 whose thousandths test equals 5 is nudged down by 0.001, so 0.125 becomes
   * 0.124. It then goes through roundDouble(2, r), which returns it as is.
   */
  public static double roundDouble( double r ) {
      if( r < 1.0 && ((r*1000)%10) == 5.0 ) {
        r = r - .001;
      }
    return roundDouble(2, r);
  }
  /**
   * Locale.US forces a '.' separator so that parseDouble can read the text back; for example,
   * 1.256 gives 1.26.
   */
  public static double roundDouble2( double r ) { // Math Rounding
    return Double.parseDouble( String.format(Locale.US, "%.2f", new Double(r)) );
  }
  static final DecimalFormat myFormatter3 = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US));
  static final String formatString3 = "#.###";
  public static double roundDouble3( double r ) { // Math Rounding
    return Double.parseDouble( String.format(Locale.US, "%.3f", new Double(r)) );
  }

  static final DecimalFormat myFormatter5 = new DecimalFormat("#.#####", new DecimalFormatSymbols(Locale.US));
  static final String formatString5 = "#.#####";
  public static double roundDouble5( double r ) { // Math Rounding
    return Double.parseDouble( String.format(Locale.US, "%.5f", new Double(r)) );
  }

  // Returns the value unchanged
  public static double roundDouble( int i, double r ) {
    return r;
  }

  /**
   * An empty fleet counts as all destroyed, because the loop starts from true.
   */
  public boolean areAllUnitsDestroyed() {
    boolean bThis = true;
    for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( myAstroUnits[i] == null ) continue;
      bThis &= myAstroUnits[i].getCurrentQuantityOfUnit().doubleValue() == 0.0;
    }
    return bThis;
  }


  /**
   * When a drop list is given, it decides the result: every listed name must be a known unit and
   * be present in this fleet, else an HTML-formatted exception is thrown, and the result is true
   * only if each listed unit is at zero. An empty list gives true.
   */
  public boolean areAllSelectedUnitsDestroyed( String[] sDefenderDropUnit, Double iShield ) throws Exception {
    boolean bThis = true;

    Vector vCurUnits = new Vector(37);

    if( sDefenderDropUnit != null ) {
      for( int i = 0; i < myAstroUnits.length; i++ ) {
        if( myAstroUnits[i] == null ) continue;
        if( myAstroUnits[i].getCurrentQuantityOfUnit().doubleValue() == 0.0 ) {
          vCurUnits.add(myAstroUnits[i].getUnitName());
        }
      }
      Integer unitIndex = null;
      for( int i = 0, j = 0; i < sDefenderDropUnit.length; i++ ) {
        if( sDefenderDropUnit[i] == null ) {
          throw new MyAreAllSelectedUnitsDestroyedException("<font color=\"#660000\">One of the units in the custom.drop line is null</font>");
        }
        else if( (unitIndex = htUnitIndex.get(sDefenderDropUnit[i])) == null ) {
          throw new MyAreAllSelectedUnitsDestroyedException("<font color=\"#660000\">The unit <b>"+sDefenderDropUnit[i]+"</b> does not exist</font>");
        }

        j = unitIndex.intValue();

        if( myAstroUnits[j] == null ) {
          throw new MyAreAllSelectedUnitsDestroyedException("<font color=\"#660000\">The unit <b>"+sDefenderDropUnit[i]+"</b> does not exist in the defender's set of units</font>");
        }

        bThis &= vCurUnits.contains(sDefenderDropUnit[i]);
      }
    }
    else if( iShield != null ) {
      for( int i = 0; i < myAstroUnits.length; i++ ) {
        if( myAstroUnits[i] == null ) continue;
        if( myAstroUnits[i].getShield() <= iShield.doubleValue() ) {
          bThis &= myAstroUnits[i].getCurrentQuantityOfUnit().doubleValue() == 0.0;
        }
      }
    }
    return bThis;
  }


  /**
   * For each ship, lost units are ceil(copy start) − ceil(current), truncated to whole units,
   * times cost. For example, start 10 and current 6.3 give 10 − 7 = 3, which at cost 5 is 15. The
   * total is truncated to an integer.
   */
  public BigDecimal calculateFleetLost( MyAstroFleet htAttackCopy ) throws MyFleetLostException {
    BigDecimal dLosses = new BigDecimal("0");
    BigDecimal dNumLost = new BigDecimal("0");
    boolean bMovedAttacker = false;
    String error = "<font size=\"3\" face=\"Courier New\" color=\"#FF0000\">";
    for( int i = FIRST_UNIT; i <= LAST_UNIT; i++ ) {
      if( myAstroUnits[i] != null ) {
        // The copy gains any slot it lacks, and its start values are raised whenever this fleet's
        // start is larger, so losses count from the higher of the two.
        if( htAttackCopy != null && htAttackCopy.myAstroUnits[i] == null ) {
          htAttackCopy.myAstroUnits[i] = new MyAstroUnit(myAstroUnits[i]);
        }
        if( htAttackCopy != null && htAttackCopy.myAstroUnits[i] != null ) {
          if( myAstroUnits[i].getStartQuantityOfUnit() > htAttackCopy.myAstroUnits[i].getStartQuantityOfUnit() ) {
            htAttackCopy.myAstroUnits[i].setStartQuantityOfUnit(myAstroUnits[i].getStartQuantityOfUnit());
            htAttackCopy.myAstroUnits[i].setCurrentQuantityOfUnit(myAstroUnits[i].getCurrentQuantityOfUnit());
            htAttackCopy.myAstroUnits[i].setDebrisStartQuantityOfUnit(myAstroUnits[i].getDebrisStartQuantityOfUnit());
          }
          dNumLost = new BigDecimal(Math.ceil(htAttackCopy.myAstroUnits[i].getStartQuantityOfUnit().doubleValue()) - Math.ceil(myAstroUnits[i].getCurrentQuantityOfUnit().doubleValue())).setScale(0, BigDecimal.ROUND_DOWN);
        }
        String s = dNumLost.multiply(new BigDecimal(MyConstants.unitCosts[i])).toString();
        dLosses = dLosses.add(new BigDecimal(s));
      }
      // A ship present in the copy but missing here is collected into one error message, and the
      // exception is thrown only after every slot has been checked.
      if( myAstroUnits[i] == null && htAttackCopy != null && htAttackCopy.myAstroUnits[i] != null ) {
        error += "<p>You removed <b>"+htAttackCopy.myAstroUnits[i].getUnitName()+"</b> after waving. Please add them back (you can do this by pressing ctrl+Z repeatedly until they reappear or by closing this tab and waving the previous battle again).</p>";
        bMovedAttacker = true;
      }
    }
    if( bMovedAttacker ) {
      throw new MyFleetLostException(error);
    }
    dLosses = dLosses.setScale(0, BigDecimal.ROUND_DOWN);
    return dLosses;
  }


  /**
   * Charges half the cost of the fractional units to be restored on ships with a nonzero current
   * quantity and a nonzero rounding mode. The total is truncated to an integer.
   */
  public BigDecimal calculateRepairs() {
    BigDecimal toRepair = new BigDecimal("0");
    BigDecimal dNumToRepair;
    BigDecimal dPercentToRepair = new BigDecimal(".5");
    for( int i = FIRST_UNIT; i <= LAST_UNIT; i++ ) {
      if( myAstroUnits[i] == null ) continue;
      if( myAstroUnits[i].getCurrentQuantityOfUnit().doubleValue() == 0.0 ) continue;
      if( myAstroUnits[i].getUnitRounding().intValue() == 0 ) continue;
      // When the rounded-up current equals the start, the fraction is ceil − current: start 10 and
      // current 9.4 give 0.6, and at cost 100 that is 0.6 × 0.5 × 100 = 30.
      if( new Double(Math.ceil(myAstroUnits[i].getCurrentQuantityOfUnit().doubleValue())).equals(myAstroUnits[i].getStartQuantityOfUnit()) ) {
        dNumToRepair = new BigDecimal(new Double(Math.ceil(myAstroUnits[i].getCurrentQuantityOfUnit().doubleValue()) - myAstroUnits[i].getCurrentQuantityOfUnit().doubleValue()).toString());
      }
      else if(new BigDecimal(new Double(myAstroUnits[i].getStartQuantityOfUnit().doubleValue() - myAstroUnits[i].getCurrentQuantityOfUnit().doubleValue()).doubleValue()).compareTo(new BigDecimal("1")) >= 0) {
        dNumToRepair = new BigDecimal(new Double(Math.ceil(myAstroUnits[i].getCurrentQuantityOfUnit().doubleValue()) - myAstroUnits[i].getCurrentQuantityOfUnit().doubleValue()).toString());
      }
      else {
        dNumToRepair = new BigDecimal(new Double(myAstroUnits[i].getStartQuantityOfUnit().doubleValue() - myAstroUnits[i].getCurrentQuantityOfUnit().doubleValue()).toString());
      }
      dNumToRepair = dNumToRepair.multiply(dPercentToRepair);
      toRepair = toRepair.add(dNumToRepair.multiply(new BigDecimal(MyConstants.unitCosts[i])));
    }
    toRepair = toRepair.setScale(0, BigDecimal.ROUND_DOWN);
    return toRepair;
  }


  /**
   * Current is rounded up first, so the start quantity is set to the already rounded current.
   */
  public void repairFleet() {
    for( int i = FIRST_UNIT; i <= LAST_UNIT; i++ ) {
      if( myAstroUnits[i] == null ) continue;
      myAstroUnits[i].setCurrentQuantityOfUnit(Math.ceil(myAstroUnits[i].getCurrentQuantityOfUnit()));
      myAstroUnits[i].setStartQuantityOfUnit(Math.ceil(myAstroUnits[i].getCurrentQuantityOfUnit()));
    }
  }


	/**
	**	 Scales every defense by the ratio of remaining to starting defense value.
	**/
  public void rebalanceDefenses() {
    double dTotalAfterCost = 0.0;
    double dTotalBeforeCost = 0.0;
    double dNewMultiplier = 1.0;
    double dBeforeQuantity = 0.0;
    double dAfterQuantity = 0.0;
    for( int i = FIRST_DEFENSE; i <= LAST_DEFENSE; i++ ) {
      if( myAstroUnits[i] == null ) continue;
      dBeforeQuantity = myAstroUnits[i].getStartQuantityOfUnit();
      dTotalBeforeCost += dBeforeQuantity * MyConstants.unitCosts[i];
      dAfterQuantity = myAstroUnits[i].getCurrentQuantityOfUnit();
      dTotalAfterCost += dAfterQuantity * MyConstants.unitCosts[i];
    }
    // The ratio compares total defense cost after and before: 600 after 1000 gives 0.6. With zero
    // starting cost it stays 1.0, so each current quantity is reset to its start.
    if( dTotalBeforeCost > 0.0 ) {
        dNewMultiplier = dTotalAfterCost/dTotalBeforeCost;
    }
    for( int i = FIRST_DEFENSE; i <= LAST_DEFENSE; i++ ) {
      if( myAstroUnits[i] == null ) continue;
      // Current becomes start times the ratio, then start is set to match, so the next round
      // begins from the scaled amount.
      myAstroUnits[i].setCurrentQuantityOfUnit(myAstroUnits[i].getStartQuantityOfUnit()*dNewMultiplier);
      myAstroUnits[i].setStartQuantityOfUnit(myAstroUnits[i].getCurrentQuantityOfUnit());
    }
  }


	/**
	**	 Sets each unit's start quantity to its current quantity.
	**/
  public void sanitizeFleet() {
    for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( myAstroUnits[i] == null ) continue;
      myAstroUnits[i].setStartQuantityOfUnit(myAstroUnits[i].getCurrentQuantityOfUnit());
    }
  }


  /**
   * True turns off the sanity errors in attackOtherFleet.
   */
  boolean optCheckInputs = false;

  public void setCheckInputs( boolean b ) {
    optCheckInputs = b;
  }




  /**
   * For each present slot, appends to row i the percentage difference between current and end
   * quantity, measured against their mean. For example, 8 and 12 give 4/10 × 100 = 40. Both values
   * at zero give NaN, and row i must already exist for every present slot.
   */
  public void getDifferences( Vector<Vector<String>> vDifferences ) {
    double dStartQuantityOfUnit = 0.0;
    double dEndQuantityOfUnit = 0.0;
    double dAverageQuantityOfUnit = 0.0;
    double dDifferenceBetweenStartAndEnd = 0.0;

    for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( myAstroUnits[i] == null ) continue;
      dStartQuantityOfUnit = myAstroUnits[i].getCurrentQuantityOfUnit();
      dEndQuantityOfUnit = new Double(myAstroUnits[i].getEndQuantity());
      dAverageQuantityOfUnit = (dStartQuantityOfUnit+dEndQuantityOfUnit)/2.0;
      dDifferenceBetweenStartAndEnd = Math.abs(((dStartQuantityOfUnit-dEndQuantityOfUnit)/dAverageQuantityOfUnit)*100);
      vDifferences.get(i).add(String.valueOf(dDifferenceBetweenStartAndEnd));
    }
  }



  /**
   * Returns a damaged copy of the defense; this fleet's quantities are restored at the end. Each
   * attacker slot splits its current quantity across living defenders by its weighted share. Kills
   * equal attackers × per-unit damage / armour. When more attackers are sent than a defender
   * needs, the defender is zeroed and the surplus becomes overkill, which is fired again by the
   * same slot.
   */
  public MyAstroFleet attackOtherFleet( MyAstroFleet defenseFleet, double shipClassExponent, boolean limitUnits ) throws Exception {
    MyAstroFleet defenseCopy = new MyAstroFleet(defenseFleet);
    boolean bInvalid = false;
    String sError = "";
    for( int i = 0; i < defenseCopy.myAstroUnits.length; i++ ) {
      // Slots that are absent, pass the sanity check, or have no positive start quantity are
      // skipped; the remaining slots are errors unless checking is off.
      if( myAstroUnits[i] == null || myAstroUnits[i].isUnitSane(i) || !(myAstroUnits[i].getStartQuantityOfUnit() > 0.0) ) continue;
      if( !optCheckInputs ) {
        sError += "Attacking unit '"+myAstroUnits[i].getUnitName()+"' does not conform.  Please check to make sure your alias uses periods (.) as the decimal separator since commas (,) will be removed.<br>"+myAstroUnits[i].toHtmlString()+"<br>";
        bInvalid = true;
      }
    }
    for( int i = 0; i < defenseCopy.myAstroUnits.length; i++ ) {
      if( defenseFleet.myAstroUnits[i] == null || defenseFleet.myAstroUnits[i].isUnitSane(i) || !(defenseFleet.myAstroUnits[i].getStartQuantityOfUnit() > 0.0) ) continue;
      if( !optCheckInputs ) {
        sError += "Defending unit '"+defenseFleet.myAstroUnits[i].getUnitName()+"' does not conform.  Please check to make sure your alias uses periods (.) as the decimal separator since commas (,) will be removed.<br>"+defenseFleet.myAstroUnits[i].toHtmlString()+"<br>";
        bInvalid = true;
      }
    }
    if( bInvalid ) {
      throw new MyAttackOtherFleetException(sError);
    }

    double[] dMaxUnitCost = null;
    double[] dDamageDealt = new double[myAstroUnits.length];
    // With limitUnits, each defender slot caps the attack it can absorb at twice its rounded-up
    // start quantity times its cost.
    if( limitUnits ) {
      dMaxUnitCost = new double[myAstroUnits.length];
      Double otherDouble = null;
      for( int i = 0; i < defenseCopy.myAstroUnits.length; i++ ) {
        if( defenseCopy.myAstroUnits[i] == null ) continue;
        otherDouble = Math.ceil(defenseCopy.myAstroUnits[i].getStartQuantityOfUnit());
        dMaxUnitCost[i] = otherDouble.doubleValue() * MyConstants.unitCosts[i] * 2;
      }
    }

    double dTotalDamage = 0.0;
    double dOverkill = 0.0;

    double dLeftoverDamage = 0.0;
    double dDealtDamage = 0.0;
    double dUnitLost = 0.0;
    double dPotentialLostUnits = 0.0;

    for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( myAstroUnits[i] == null || !(myAstroUnits[i].getCurrentQuantityOfUnit() > 0.0) ) continue;

      // The total weighted damage over all defenders is the denominator for this attacker's
      // shares.
      dTotalDamage = getTotalAttackDamageSum(myAstroUnits[i], defenseCopy, shipClassExponent);
      dOverkill = 0.0;

      if( dTotalDamage > 0 ) {
        for( int j = 0; j < defenseCopy.myAstroUnits.length; j++ ) {
          if( defenseCopy.myAstroUnits[j] == null || !(defenseCopy.myAstroUnits[j].getCurrentQuantityOfUnit() > 0.0) ) continue;

          dLeftoverDamage = roundDouble2(getSingleAttackDamage(myAstroUnits[i], defenseCopy.myAstroUnits[j]));
          // The share is rounded to five decimals and scaled by attacker quantity, giving the
          // number of attackers assigned to defender j.
          dDealtDamage = roundDouble5((getSingleAttackDamageSum(myAstroUnits[i], defenseCopy.myAstroUnits[j], shipClassExponent)/dTotalDamage))*myAstroUnits[i].getCurrentQuantityOfUnit();
          // The cap is applied only to the attacker in slot 0. Once a defender's cap is used up,
          // it is marked so that low-level attackers give it zero damage, and the excess counts as
          // overkill.
          if( limitUnits && i == 0 ) {
            if( dMaxUnitCost[j] == 0.0 ) {
            	dDealtDamage = 0.0;
            }
            else if( dDealtDamage < dMaxUnitCost[j] ) {
            	dMaxUnitCost[j] -= dDealtDamage;
            }
            else {
              dOverkill += dDealtDamage-dMaxUnitCost[j];
              dDealtDamage = dMaxUnitCost[j];
              dMaxUnitCost[j] = 0.0;
              defenseCopy.myAstroUnits[j].setAreMaxUnitsUsed(true);
            }
          }
          // Defender units destroyed, which are the assigned attackers times per-unit damage
          // divided by armour, rounded at each step to two decimals.
          dUnitLost = roundDouble2(roundDouble2(dDealtDamage*roundDouble2(dLeftoverDamage)/roundDouble3(defenseCopy.myAstroUnits[j].getArmour())));
          // The number of attackers needed to wipe out every remaining unit of this defender.
          dPotentialLostUnits = defenseCopy.myAstroUnits[j].getCurrentQuantityOfUnit()*roundDouble3(defenseCopy.myAstroUnits[j].getArmour())/dLeftoverDamage;

          if( dDealtDamage > dPotentialLostUnits ) {
            // More damage than needed to destroy every unit: the excess carries over
            defenseCopy.myAstroUnits[j].setCurrentQuantityOfUnit(0.0);
            dOverkill += dDealtDamage-dPotentialLostUnits;
            dDamageDealt[j] += dPotentialLostUnits;
          }
          else {
            defenseCopy.myAstroUnits[j].setCurrentQuantityOfUnit(defenseCopy.myAstroUnits[j].getCurrentQuantityOfUnit()-dUnitLost);
            dDamageDealt[j] += dDealtDamage;
          }
        }
      }
      // The attacker's quantity becomes the overkill, so the rerun spreads the excess only over
      // the defenders still alive.
      if( dOverkill > 0 ) {
        myAstroUnits[i].setCurrentQuantityOfUnit(roundDouble(myAstroUnits[i].getUnitRounding().intValue(), dOverkill));
        dOverkill = 0.0;
        i--;// Run this attacker again with the overkill as its quantity
      }
    }

    // Attacker quantities are reset to their start values, so this fleet leaves the call as it
    // came in.
    for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( myAstroUnits[i] == null ) continue;
      myAstroUnits[i].setCurrentQuantityOfUnit(myAstroUnits[i].getStartQuantityOfUnit());
    }

    return defenseCopy;
  }


  public void repairUnshieldedUnits() {
    for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( myAstroUnits[i] == null ) continue;
      // Only units with rounding mode 0 have their current quantity rounded up to whole units.
      if( myAstroUnits[i].getUnitRounding().intValue() == 0 ) {
        myAstroUnits[i].setCurrentQuantityOfUnit(Math.ceil(myAstroUnits[i].getCurrentQuantityOfUnit()));
      }
    }
  }


  public void repairLightlyShieldedUnits() {
    for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( myAstroUnits[i] == null ) continue;
      if( myAstroUnits[i].getUnitRounding().intValue() == 1 ) {
        myAstroUnits[i].setCurrentQuantityOfUnit(roundDouble(1, myAstroUnits[i].getCurrentQuantityOfUnit().doubleValue()));
      }
    }
  }


  /**
   * A fleet with any present slot is not empty, even if every quantity is zero.
   */
  boolean isEmpty() {
    boolean b = true;
		for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( myAstroUnits[i] == null ) continue;
			b = false;
			break;
		}
		return b;
  }


  /*
  * Sums the damage terms of the given attacking unit against every unit of the given fleet.
  */
  public Double getTotalAttackDamageSum( MyAstroUnit attackCopy, MyAstroFleet defenderCopy, double shipClassExponent ) {
    // Defenders with zero quantity add nothing, because getSingleAttackDamageSum returns 0 for
    // them.
    double damageSum = 0.0;
    for( int k = 0; k < defenderCopy.myAstroUnits.length; k++ ) {
      if( defenderCopy.myAstroUnits[k] == null ) continue;
      damageSum += getSingleAttackDamageSum(attackCopy, defenderCopy.myAstroUnits[k], shipClassExponent);
    }
    return new Double(damageSum);
  }


  /*
  * Damage of one attacking unit against one defending unit, raised to the given exponent.
  */
  public Double getSingleAttackDamageSum( MyAstroUnit attackCopy, MyAstroUnit defenderCopy, double shipClassExponent ) {
    double damage = 0.0;
    // Damage counts only against a defender with units left. An attacker listed in htLowLevelUnits
    // also skips defenders whose limitUnits cap is already used up.
    if( defenderCopy.getCurrentQuantityOfUnit().doubleValue() != 0.0 && (!MyConstants.htLowLevelUnits.containsKey(MyConstants.htUnitIndex.get(attackCopy.getUnitName())) || !defenderCopy.getAreMaxUnitsUsed()) ) {
      // If the defender has no shield, the full power is used. If the shield is below the power,
      // power minus shield times the passthrough multiplier is used. Otherwise, power times the
      // passthrough is used. The result is raised to shipClassExponent, which weights how the
      // attacker's fire is spread across defenders.
      damage = Math.pow(defenderCopy.getShield().doubleValue() == 0.0 ? attackCopy.getPower() : defenderCopy.getShield() < attackCopy.getPower() ? (attackCopy.getPower()-defenderCopy.getShield()*attackCopy.getUnitPassthroughMultiplier()) : (attackCopy.getPower()*attackCopy.getUnitPassthrough()), shipClassExponent);
    }
    return new Double(damage);
  }


  /**
   * Same damage rule as getSingleAttackDamageSum but without the exponent; attackOtherFleet uses
   * it as per-unit damage when counting kills.
   */
  public Double getSingleAttackDamage( MyAstroUnit attackCopy, MyAstroUnit defenderCopy ) {
    double damage = 0.0;
    if( defenderCopy.getCurrentQuantityOfUnit().doubleValue() != 0.0 && (!MyConstants.htLowLevelUnits.containsKey(MyConstants.htUnitIndex.get(attackCopy.getUnitName())) || !defenderCopy.getAreMaxUnitsUsed()) ) {
      damage = defenderCopy.getShield().doubleValue() == 0.0 ? attackCopy.getPower() : defenderCopy.getShield() < attackCopy.getPower() ? (attackCopy.getPower()-defenderCopy.getShield()*attackCopy.getUnitPassthroughMultiplier()) : (attackCopy.getPower()*attackCopy.getUnitPassthrough());
    }
    return damage;
  }


  /**
   * Lists only units with a positive start quantity, one line each.
   */
  public String toAttackString() {
    String sAttackString = "";
    for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( myAstroUnits[i] == null || !(myAstroUnits[i].getStartQuantityOfUnit() > 0.0) ) continue;
      String sPower = myAstroUnits[i].toString();
      sAttackString += sPower+"\n";
    }
    return sAttackString;
  }


  @Override
  public String toString() {
    // The header row is padded to fixed widths to line up with the unit rows that follow.
    String sAttackString = fleetType+"\n"+String.format(java.util.Locale.US, "%-18s %11s %12s %11s %11s %11s", "Unit", "Start Quant.", "End Quant.", "Power", "Armour", "Shield")+"\n";
    for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( myAstroUnits[i] == null ) continue;
      String sPower = myAstroUnits[i].toString();
      sAttackString += sPower+"\n";
    }
    return sAttackString;
  }


  /**
   * Same unit lines as toString but without the name and header rows.
   */
  public String toDefenseString() {
    String sAttackString = "";
    for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( myAstroUnits[i] == null ) continue;
      String sPower = myAstroUnits[i].toString();
      sAttackString += sPower+"\n";
    }
    return sAttackString;
  }


  /**
   * Runs a battle of this fleet against defense at dLevel and reports "true" with profit and
   * leviathans left when the profit equals the negativeOne value or reaches the minimum, which is
   * 150 when none is given. Otherwise it returns "false".
   */
  public String isLeviable( MyAstroFleet defense, String sMinimumLevis, double dLevel ) throws Exception {
    MyAstroBattleResults results;
    String bIsLeviable = "false";
    BigDecimal iExpectedProfit = null;
    if( sMinimumLevis == null ) {
      iExpectedProfit = new BigDecimal("150");
    }
    else {
      iExpectedProfit = new BigDecimal(sMinimumLevis);
    }
    MyAstroBattle battle = new MyAstroBattle(defense, defense, this, this, dLevel, 0, 0, 0, false, false);
    results = battle.zeroFleet(false, false, new JLabel());
    if( results.getTotalProfitPercent().equals(MyAstroBattleResults.negativeOne) ) {
      bIsLeviable = String.format("true [Profit: %s] [Number levis left: %s]", results.getTotalProfitPercent(), results.getAttackerUnitsLeft(MyAstroFleet.LEVIATHAN_INDEX));
    }
    else if( results.getTotalProfitPercent().compareTo(iExpectedProfit) >= 0 ) {
      bIsLeviable = String.format("true [Profit: %s] [Number levis left: %s]", results.getTotalProfitPercent(), results.getAttackerUnitsLeft(MyAstroFleet.LEVIATHAN_INDEX));
    }

    return bIsLeviable;

  }


  public String toHtmlString() {
    // Spaces in the header become &nbsp; so that HTML keeps the column alignment of the
    // fixed-width layout.
    String sHtmlHeader = "<b><font size=\"3\" face=\"Courier New\">"+fleetType+"</font></b><br>"+"<font size=\"3\" face=\"Courier New\">"+String.format(java.util.Locale.US, "%-18s %11s %12s %11s %11s %11s", "Unit", "Start Quant.", "End Quant.", "Power", "Armour", "Shield").replaceAll(" ", "&nbsp;")+"</font><br>";
    for( int i = 0; i < myAstroUnits.length; i++ ) {
      if( myAstroUnits[i] == null ) continue;
      String sPower = myAstroUnits[i].toHtmlString();
      sHtmlHeader += sPower;
    }
    return sHtmlHeader;
  }

}
