import java.awt.Color;
import java.awt.image.MemoryImageSource;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Hashtable;

/**
 * @class MyConstants
 * @brief Handles everything that doesn't change
 */
class MyConstants {
		
	static Hashtable<String,Integer> htUnitRounding = new Hashtable<String,Integer>(43);
	static Hashtable<String,String> htUnitNames = new Hashtable<String,String>(43);
	static Hashtable<String,Integer> htUnitCosts = new Hashtable<String,Integer>(43);
	static Hashtable<String,String> htUnitPowerTechnologies = new Hashtable<String,String>(43);
	static Hashtable<String,String> htUnitTechnologies = new Hashtable<String,String>(11);
	static Hashtable<String,Integer> htUnitIndex = new Hashtable<String,Integer>(67);
	static Hashtable<Integer,Integer> htLowLevelUnits = new Hashtable<Integer,Integer>(23);

	/**
	 * All the file names below sit directly in the user's home directory.
	 */
	static String homeDir = System.getProperty("user.home") + System.getProperty("file.separator");
	static String fileName = homeDir + "units.txt";
	static String advancedOptionsFileName = MyConstants.homeDir + "advanced.cfg";
	static String logName = MyConstants.homeDir + "battles.log";
	static String licenseName = MyConstants.homeDir + "calculator.lic";
	static String publicName = MyConstants.homeDir + "public.der";

	static String versionNumber = "11/21/2010";
	static String tutorialComplete = "tutorialComplete";
  
	static String fleetOptimizerPrefix = "optimize:";
	static String fleetOptimizerDelimeter = ";";
	static String fleetOptimizerDelimeterUnitSeparator = ",";
	
	/**
	 * This runs during static initialisation, before the assignment of hasFunctionRun further
	 * down. At this point hasFunctionRun still holds its default false, so the options file is
	 * always read here.
	 */
	static boolean isCheckInputDisabled = getCheckInputs();
	
	public static boolean getCheckInputs(){
		boolean inputsChecked = false;
		System.out.println("checkInputs");
		if (! hasFunctionRun) {
			 try	{
				File optionsFile = new File(advancedOptionsFileName);
				if(optionsFile.exists()){
					BufferedReader f = new BufferedReader(new FileReader(advancedOptionsFileName));
					String st;
					while((st = f.readLine()) != null) {
						// String.matches must match the whole line, so only a line that is exactly
						// "CheckInputs" counts. The match is case-sensitive, and leading or
						// trailing spaces make the line fail.
						if(st.matches("CheckInputs")) {
							inputsChecked = true;
						}
					}
					f.close();
				}
			} catch (Exception e) {
				// Any read error is only printed. The result keeps whatever value it had reached,
				// which is false unless a matching line was already seen.
				e.printStackTrace();
			}
		} else {
			// Once hasFunctionRun is true, the value cached in isCheckInputDisabled is returned
			// and the file is not read again.
			inputsChecked = isCheckInputDisabled;
		}
		return inputsChecked;
	}
	
	// unit names
	static final int FIGHTERS = 0;
	/**
	 * These index into the parallel unit arrays.
	 */
	static final int BOMBERS = 1;
	static final int HEAVY_BOMBERS = 2;
	static final int ION_BOMBERS = 3;
	static final int LEVIATHAN = 18;
	static final int LAST_UNIT = 19;
	
  static boolean hasFunctionRun=false;
  
	static String[] unitPowerPercentages = {"10%", "20%", "30%", "40%", "50%",
		"60%", "70%", "80%", "90%", "100%", "All"};
	static String[] calcOptions = {"Calculate", "Wave", "Zero Fleet"};
	static String attackHelperText = "<Add attacking units from your Units page or a (pre) battle report>";
	static String defendHelperText = "<Add defensive units from your Units page or a (pre) battle report>";
	
	/**
	 * A quantity may hold digits, dots, commas, "e" and "+". This covers both "1,000" and
	 * "1.5e+03".
	 */
	static String regexUnitNum = "[0-9e+\\.,]+";
	static String shieldString = "shield\n";
	static String defensiveString = "defensive";
	static String defaultCalculatorText = "Attack Force\n" +
		"Unit  Start Quant.   End Quant.  Power Armour   Shield\n" +
		attackHelperText + "\n" + "\n" +
		"Defensive Force\n" +
		"Unit  Start Quant.   End Quant.  Power Armour   Shield\n" +
		defendHelperText + "\n" + "\n";
	/**
	 * This is the reverse of the suffix rules in regexPatternsAndSubstitutions, and both tables
	 * cover the same exponents. A value with any other exponent keeps its "e+NN" form.
	 */
	static String[][] regexConvertBackToOriginalText = {
		{"e\\+03", "k"},
		{"e\\+06", "m"},
		{"e\\+09", "g"},
		{"e\\+12", "t"},
		{"e\\+15", "p"},
		{"e\\+21", "z"},
		{"e\\+24", "y"}
	};
	/**
	 * These rules are applied in order, and the order matters. Suffixes are expanded before the
	 * word joins. The letter-digit split must come before the "^xx " abbreviations, because those
	 * need a space after the abbreviation. For example, "Heavy Bombers 1.5k / 2k" becomes
	 * "heavybombers 1.5e+03 2e+03".
	 */
	static String[][] regexPatternsAndSubstitutions = {
		// Remove any non-ascii characters
		{"[^ -~\n \t]+", ""},

		// Consolidate white space
		{"[ \t]+", " "},

		// Remove everything up to and including a "<text>"
		{"^.*>", ""},

		// Remove any leading white space
		{"^[ \t]","" },

		// Remove any trailing white space
		{"[ \t]+$", ""},

		// Keep only the unit quantity since there is no total hit point for these
		{"^(barracks|laser *turrets|missile *turrets|plasma *turrets|ion *turrets|photon *turrets|disruptor *turrets|deflection *shields|planetary *shield|planetary *ring) ([0-9\\.e]+) [0-9\\.e]+$", "$1 $2"},

		// for pre battle reports without total hp
		{"([0-9\\.]+) / ([0-9\\.]+)$", "$1 $2 (0)"},
		{"[()]", ""}, {",", ""},

		{"([0-9\\.]+)k", "$1e+03"},
		{"([0-9\\.]+)m", "$1e+06"},
		{"([0-9\\.]+)g", "$1e+09"},
		{"([0-9\\.]+)t", "$1e+12"},
		{"([0-9\\.]+)p", "$1e+15"},
		{"([0-9\\.]+)z", "$1e+21"},
		{"([0-9\\.]+)y", "$1e+24"},

		// make sure all unit pages work the same
		{" / ", " "},

		// Game abbreviations
		{"heavy bombers", "heavybombers"},
		{"ion bombers", "ionbombers"},
		{"ion frigate", "ionfrigate"},
		{"scout ship", "scoutship"},
		{"outpost ship", "outpostship"},
		{"heavy cruiser", "heavycruiser"},
		{"fleet carrier", "fleetcarrier"},
		{"death star", "deathstar"},
		{" turrets", "turrets"},
		{" shield", "shield"},
		{" ring", "ring"},

		// Some units don't have a space between words and the quantity
		{"([a-z])([0-9])", "$1 $2"},

		// Abbreviations
		{"^ft ", "fighters "},		
		{"^bo ", "bombers "},
		{"^hb ", "heavybombers "},
		{"^ib ", "ionbombers "},
		{"^cv ", "corvette "},
		{"^rc ", "recycler "},
		{"^de ", "destroyer "},
		{"^fr ", "frigate "},
		{"^if ", "ionfrigate "},
		{"^ss ", "scoutship "},
		{"^os ", "outpostship "},
		{"^cr ", "cruiser "},
		{"^ca ", "carrier "},
		{"^hc ", "heavycruiser "},
		{"^bs ", "battleship "},
		{"^fc ", "fleetcarrier "},
		{"^dn ", "dreadnought "},
		{"^ti ", "titan "},
		{"^le ", "leviathan "},
		{"^ds ", "deathstar "},
		{"^ba ", "barracks "},
		{"^lt ", "laserturrets "},
		{"^mt ", "missileturrets "},
		{"^plt ", "plasmaturrets "},
		{"^it ", "ionturrets "},
		{"^pht ", "photonturrets "},
		{"^dt ", "disruptorturrets "},
		{"^des ", "deflectionshields "},
		{"^ps ", "planetaryshield "},
		{"^pr ", "planetaryring "},

		// some units are separated by underscores
		{"_+", " "}
	};

	/**
	 * The unit abbreviations here are anchored at both ends. They match only a whole string that
	 * is just the abbreviation, not a line that carries quantities.
	 */
	static String[][] regexPatternsAndSubstitutions2 = {
		// Game abbreviations
		{"heavy bombers", "heavybombers"},
		{"ion bombers", "ionbombers"},
		{"ion frigate", "ionfrigate"},
		{"scout ship", "scoutship"},
		{"outpost ship", "outpostship"},
		{"heavy cruiser", "heavycruiser"},
		{"fleet carrier", "fleetcarrier"},
		{"death star", "deathstar"},

		// Unit abbreviations
		{"^ft$", "fighters"},
		{"^bo$", "bombers"},
		{"^hb$", "heavybombers"},
		{"^ib$", "ionbombers"},
		{"^cv$", "corvette"}, 
		{"^rc$", "recycler"},
		{"^de$", "destroyer"},
		{"^fr$", "frigate"},
		{"^if$", "ionfrigate"},
		{"^ss$", "scoutship"},
		{"^os$", "outpostship"},
		{"^cr$", "cruiser"},
		{"^ca$", "carrier"},
		{"^hc$", "heavycruiser"},
		{"^bs$", "battleship"},
		{"^fc$", "fleetcarrier"},
		{"^dn$", "dreadnought"},
		{"^ti$", "titan"},
		{"^le$", "leviathan"},
		{"^ds$", "deathstar"}
	};

	/**
	 * unitNames, unitAbbreviations, unitPowerTechnologies and every unit* number array below are
	 * parallel. They have 30 entries each, and entry i describes the same unit in all of them. For
	 * example, index 18 is "leviathan"/"le", which matches LEVIATHAN. Any reordering must be made
	 * in all of them at once.
	 */
	static String[] unitNames = {
		"fighters", "bombers", "heavybombers", "ionbombers", "corvette", "recycler", 
		"destroyer", "frigate", "ionfrigate", "scoutship", "outpostship", "cruiser", 
		"carrier", "heavycruiser", "battleship", "fleetcarrier", "dreadnought", 
		"titan", "leviathan", "deathstar", "barracks", "laserturrets", 
		"missileturrets", "plasmaturrets", "ionturrets", "photonturrets", 
		"disruptorturrets", "deflectionshields", "planetaryshield", "planetaryring"
	};
	static String[] unitAbbreviations = {
		"ft", "bo", "hb", "ib", "cv", "rc", "de", "fr", "if", "ss", "os", "cr", "ca", 
		"hc", "bs", "fc", "dn", "ti", "le", "ds", "ba", "lt", "mt", "plt", "it", "pht", 
		"dt", "des", "ps", "pr"
	};
	static String[] unitTechnologies = {
		"armour", "shielding", "laser", "missiles", "plasma", "ion", "photon", "disruptor"
	};
	// Parallel array of technologies linked to the primary power of each of the units in the game.
	static String[] unitPowerTechnologies = {
		"laser", "missiles", "plasma", "ion", "laser", "laser", "plasma", 
		"missiles", "ion", "laser", "laser", "plasma", "missiles", "plasma", "ion", 
		"ion", "photon", "disruptor", "photon", "disruptor","laser", "laser", 
		"missiles", "plasma", "ion", "photon", "disruptor", "ion", "ion", "photon"
	};
	static int[] unitVelocities = {
		0, 0, 0, 0, 8, 5, 5, 5, 5, 12, 3, 4, 4, 3, 3, 3, 2, 1, 1, 1, 0, 0, 0, 0, 0, 
		0, 0, 0, 0, 0
	};
	/**
	 * The figures follow the unitNames order; the trailing comments give the abbreviations.
	 */
	static int[] unitCosts = {
		5,      10,     30,     60,    // ft bo hb ib
		20,     30,     40,     80,    // cv rc de fr
		120,    40,     100,    200,   // if ss os cr
		400,    500,    2000,   2500,  // ca hc bs fc
		10000,  50000,  200000, 500000, // dn ti le ds
		5,      10,     20,     100,   // ba lt mt plt
		256,    1024,   4096,   4096, // it pht dt des
		25000, 50000
	};// ps pr
	static int[] unitBaseArmour = {
		2,      2,      4,      4,     // ft bo hb ib
		4,      2,      8,      12,    // cv rc de fr
		12,     2,      4,      24,    // if ss os cr
		24,     48,     128,    96,    // ca hc bs fc
		512,    2048,   6600,   13500, // dn ti le ds
		4,      8,      16,     24,    // ba lt mt plt
		32,     64,     256,    512,   // it pht dt des
		2048,   1024 
	};	// ps pr
	
	static int[] unitBasePower = {
		2,      4,      10,      12,     // ft bo hb ib
		4,      2,      8,       12,     // cv rc de fr
		14,     1,      2,       24,     // if ss os cr
		12,     48,     168,     64,     // ca hc bs fc
		756,    3402,   10000,   25500,  // dn ti le ds
		4,      8,      16,      24,     // ba lt mt plt
		32,     64,     256,     2,      // it pht dt des
		4,		  2048 
	};		// ps pr
	static int[] unitBaseShield = {
		0,      0,      0,       1,     // ft bo hb ib
		0,      0,      0,       0,     // cv rc de fr
		1,      0,      0,       2,     // if ss os cr
		2,      4,      10,      8,     // ca hc bs fc
		20,     30,     40,      60,    // dn ti le ds
		0,      0,      0,       0,     // ba lt mt plt
		2,      6,      8,       16,    // it pht dt des
		20,     12 
	};		// ps pr
	static int[] unitMaxArmour = {
		10,     10,     20,     20,     // ft bo hb ib
		20,     10,     40,     60,     // cv rc de fr
		60,     10,     20,     120,    // if ss os cr
		120,    240,    640,    480,    // ca hc bs fc
		2560,   10240,  33000,  67500,  // dn ti le ds
		20,     40,     80,     120,    // ba lt mt plt
		160,    320,    1280,   2560,   // it pht dt des
		10240,  5120 
	};	// ps pr
	static int[] unitMaxPower = {
		24,     48,     120,    144,    // ft bo hb ib
		48,     24,     96,     144,    // cv rc de fr
		168,    12,     24,     288,    // if ss os cr
		144,    576,    2016,   768,    // ca hc bs fc
		9072,   40824,  120000, 306000, // dn ti le ds
		48,     96,     192,    288,    // ba lt mt plt
		384,    768,    3072,   24,     // it pht dt des
		48,     24576 
	};	// ps pr
	static int[] unitMaxShield = {
		0,      0,      0,      3,      // ft bo hb ib
		0,      0,      0,      0,      // cv rc de fr
		3,      0,      0,      6,      // if ss os cr
		6,      12,     30,     24,     // ca hc bs fc
		60,     90,     120,    180,    // dn ti le ds
		0,      0,      0,      0,      // ba lt mt plt
		6,      18,     24,     48,     // it pht dt des
		60,     36 
	};		// ps pr

	/**
	* The MyConstants constructor builds up many of the hashtables above.
	*/
	public MyConstants() {
		// The constructor fills the static tables. Building a second instance puts the same
		// entries again and leaves the contents unchanged.
		int i;

		for(i=0;i<unitTechnologies.length;i++)
		htUnitTechnologies.put(unitTechnologies[i],unitTechnologies[i]);

		// add the units to appropriate hashtables
		for(i=0;i<11;i++){
			htUnitRounding.put(unitNames[i],new Integer(0));
			htUnitNames.put(unitNames[i],unitNames[i]);
			htUnitCosts.put(unitNames[i],new Integer(unitCosts[i]));
			htUnitPowerTechnologies.put(unitNames[i],unitPowerTechnologies[i]);
		}
		for(i=11;i<14;i++){
			htUnitRounding.put(unitNames[i],new Integer(1));
			htUnitNames.put(unitNames[i],unitNames[i]);
			htUnitCosts.put(unitNames[i],new Integer(unitCosts[i]));
			htUnitPowerTechnologies.put(unitNames[i],unitPowerTechnologies[i]);
		}
		for(i=14;i<unitNames.length;i++){
			htUnitRounding.put(unitNames[i],new Integer(2));
			htUnitNames.put(unitNames[i],unitNames[i]);
			htUnitCosts.put(unitNames[i],new Integer(unitCosts[i]));
			htUnitPowerTechnologies.put(unitNames[i],unitPowerTechnologies[i]);
		}

		// define hashtable for index of unitname and abbreviations
		for(i=0;i<unitNames.length;i++){
			// Full names and abbreviations share one table and both map to the same index. For
			// example, "le" and "leviathan" both give 18. No abbreviation equals a unit name, so
			// the two puts never overwrite each other.
			htUnitIndex.put(unitNames[i],new Integer(i));
			htUnitIndex.put(unitAbbreviations[i],new Integer(i));
		}

		// groups of lower level units
		htLowLevelUnits.put(new Integer(0),new Integer(0));
	}

	/**
	 * This draws a 16x16 calculator icon in row-major order, so pixel (x, y) is at x + y*w. Rows
	 * 0, 1, 14 and 15 and columns 0, 1, 14 and 15 form a black frame. Rows 5 and 6 are a black
	 * bar, and rows 2-4 in columns 2-13 are a white display.
	 */
	MemoryImageSource createCalcIconRed() {
		int [] pix;
		int rgb = Color.red.getRGB();
		int w=16;
		int h=16;
		int ii;

		pix = new int[w * h];
		for (int i = 0; i < (w * h); i++) {
			// The alpha is forced to 0xff so every pixel is opaque.
			pix[i] = (0xff << 24) | rgb;
		}

		for(ii=0;ii<w;ii++){
			pix[ii+(h-2)*w]=Color.black.getRGB();
			pix[ii+(h-1)*w]=Color.black.getRGB();
			pix[ii+w*1]=Color.black.getRGB();
			pix[ii+w*6]=Color.black.getRGB();
			pix[ii+w*5]=Color.black.getRGB();
			pix[ii]=Color.black.getRGB();
		}
		for(ii=2;ii<w-2;ii++){
			pix[ii+4*w]=Color.white.getRGB();
			pix[ii+3*w]=Color.white.getRGB();
			pix[ii+2*w]=Color.white.getRGB();
		}
		for(ii=0;ii<w*h;ii+=w){
			pix[ii+(w-2)]=Color.black.getRGB();
			pix[ii+(w-1)]=Color.black.getRGB();
			pix[ii+1]=Color.black.getRGB();
			pix[ii]=Color.black.getRGB();
		}

		return(new MemoryImageSource(w, h, pix, 0, w));
	}

	/**
	 * This uses the same frame as the red icon, on a darker green.
	 */
	MemoryImageSource createCalcIconGreen() {
		int [] pix;
		int rgb = Color.green.darker().getRGB();
		int w=16;
		int h=16;
		int ii;

		pix = new int[w * h];
		for (int i = 0; i < (w * h); i++) {
			pix[i] = (0xff << 24) | rgb;
		}

		for(ii=0;ii<w;ii++){
			pix[ii+(h-2)*w]=Color.black.getRGB();
			pix[ii+(h-1)*w]=Color.black.getRGB();
			pix[ii+w*1]=Color.black.getRGB();
			pix[ii+w*6]=Color.black.getRGB();
			pix[ii+w*5]=Color.black.getRGB();
			pix[ii]=Color.black.getRGB();
		}
		for(ii=2;ii<w-2;ii++){
			pix[ii+4*w]=Color.white.getRGB();
			pix[ii+3*w]=Color.white.getRGB();
			pix[ii+2*w]=Color.white.getRGB();
		}
		for(ii=0;ii<w*h;ii+=w){
			pix[ii+(w-2)]=Color.black.getRGB();
			pix[ii+(w-1)]=Color.black.getRGB();
			pix[ii+1]=Color.black.getRGB();
			pix[ii]=Color.black.getRGB();
		}
		// This adds one 4x4 black block in columns 6-9, rows 9-12.
		for(ii=6;ii<10;ii++){
			pix[ii+12*w]=Color.black.getRGB();
			pix[ii+11*w]=Color.black.getRGB();
			pix[ii+10*w]=Color.black.getRGB();
			pix[ii+9*w]=Color.black.getRGB();
		}

		return(new MemoryImageSource(w, h, pix, 0, w));
	}

	MemoryImageSource createCalcIconBlue() {
		int [] pix;
		int rgb = new Color(0,162,232).getRGB();
		int w=16;
		int h=16;
		int jj,ii;

		pix = new int[w * h];
		for (int i = 0; i < (w * h); i++) {
			pix[i] = (0xff << 24) | rgb;
		}

		for(ii=0;ii<w;ii++){
			pix[ii+(h-2)*w]=Color.black.getRGB();
			pix[ii+(h-1)*w]=Color.black.getRGB();
			pix[ii+w*1]=Color.black.getRGB();
			pix[ii+w*6]=Color.black.getRGB();
			pix[ii+w*5]=Color.black.getRGB();
			pix[ii]=Color.black.getRGB();
		}
		for(ii=2;ii<w-2;ii++){
			pix[ii+4*w]=Color.white.getRGB();
			pix[ii+3*w]=Color.white.getRGB();
			pix[ii+2*w]=Color.white.getRGB();
		}
		for(ii=0;ii<w*h;ii+=w){
			pix[ii+(w-2)]=Color.black.getRGB();
			pix[ii+(w-1)]=Color.black.getRGB();
			pix[ii+1]=Color.black.getRGB();
			pix[ii]=Color.black.getRGB();
		}
		// ii and jj advance together and draw two 3x3 black blocks in rows 9-11. The blocks sit in
		// columns 3-5 and columns 10-12.
		for(ii=3,jj=10;ii<6;ii++,jj++){
			pix[jj+11*w]=Color.black.getRGB();
			pix[jj+10*w]=Color.black.getRGB();
			pix[jj+9*w]=Color.black.getRGB();
			pix[ii+11*w]=Color.black.getRGB();
			pix[ii+10*w]=Color.black.getRGB();
			pix[ii+9*w]=Color.black.getRGB();
		}

		return(new MemoryImageSource(w, h, pix, 0, w));
	}

	// Function to access hash table from instantiated object.
	public Integer getUnitRounding(String str) {
	    // This returns null for a name that is not a full unit name, including abbreviations.
	    return htUnitRounding.get(str);
	}

	public Integer getUnitCost(String str) {
	    return htUnitCosts.get(str);
	}

	public boolean doesUnitExist(String str) {
	    // Hashtable.contains tests values, not keys. This works only because htUnitNames stores
	    // each name as its own value.
	    return (htUnitNames.contains(str));
	}

	public boolean doesTechnologyExist(String str) {
	    // As with doesUnitExist, this relies on every value in htUnitTechnologies equalling its
	    // key.
	    return (htUnitTechnologies.contains(str));
	}
}
