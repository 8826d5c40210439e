class MyDistanceCalc
    {

    public static void main(String args[]) {
    System.out.println(getDistance("B15:54:69:11", "B19:65:12:21"));
    }
    /**
     * Locations are read by fixed character positions. Each position must be a single digit,
     * otherwise parsing throws. The first character is not used.
     */
    public static double getDistance(String starLocation, String starLocation2) {
    double result = 0.0;

    double p1 = Double.parseDouble(""+starLocation.charAt(1));
    double p2 = Double.parseDouble(""+starLocation2.charAt(1));

    double p3 = Double.parseDouble(""+starLocation.charAt(2));
    double p4 = Double.parseDouble(""+starLocation2.charAt(2));

    double y3 = Double.parseDouble(""+starLocation.charAt(4));
    double y4 = Double.parseDouble(""+starLocation2.charAt(4));

    double y5 = Double.parseDouble(""+starLocation.charAt(5));
    double y6 = Double.parseDouble(""+starLocation2.charAt(5));

    double x3 = Double.parseDouble(""+starLocation.charAt(7));
    double x4 = Double.parseDouble(""+starLocation2.charAt(7));

    double x5 = Double.parseDouble(""+starLocation.charAt(8));
    double x6 = Double.parseDouble(""+starLocation2.charAt(8));

    double z7 = Double.parseDouble(""+starLocation.charAt(10));
    double z8 = Double.parseDouble(""+starLocation2.charAt(10));

    double z9 = Double.parseDouble(""+starLocation.charAt(11));
    double z10 = Double.parseDouble(""+starLocation2.charAt(11));

    // Each coordinate is built from two digits taken from different groups. For example, digits 5
    // and 1 give 51.
    double x1 = (y5*10) + x5;
    double y1 = (y3*10) + x3;
    double x2 = (y6*10) + x6;
    double y2 = (y4*10) + x4;
    
    // Sector rows are compared as p*19+p3. A non-zero value here takes priority over every finer
    // level.
    double ySectorDelta = Math.abs((p1 - p2) * 19 + p3 - p4);
    
    double xResult = (Math.pow(x2-x1, 2));
    double yResult = (Math.pow(y2-y1, 2));
    xResult = xResult + yResult;
    xResult = Math.sqrt(xResult);
    // The star distance is rounded up. For example, 3.2 becomes 4.
    xResult = Math.ceil(xResult);
    
    double xResult2 = Math.abs(z7-z8);
    
    //calculate the buckets along Cartesian axes (sectors)
    if(ySectorDelta > 0.0) {
        if(p1 == p2) result = (ySectorDelta * 200);
        if(p1 > p2) result = 2000 + ((9-p4) * 200) + (p3 * 200);
        if(p1 < p2) result = 2000 + ((9-p3) * 200) + (p4 * 200);
    }

    //calculate the buckets in among sectors (fine grain/stars)
    else if(xResult > 0.0) {
        result = xResult;
    }
    
    //calculate the small distance (divided by 5)
    else if(xResult2 > 0.0) {
        // The finest level counts only the last digit difference divided by 5. For example, 3
        // gives 0.6. The z7 digit difference is computed but only used when it is non-zero.
        result = (xResult2/5);
    }
    
    //same location: use the minimum distance of 0.1
    else {
        result = 0.1;
    }

    return result;
    }
}
