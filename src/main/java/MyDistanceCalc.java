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

    double a1 = Double.parseDouble(""+starLocation.charAt(1));
    double b1 = Double.parseDouble(""+starLocation2.charAt(1));

    double a2 = Double.parseDouble(""+starLocation.charAt(2));
    double b2 = Double.parseDouble(""+starLocation2.charAt(2));

    double a3 = Double.parseDouble(""+starLocation.charAt(4));
    double b3 = Double.parseDouble(""+starLocation2.charAt(4));

    double a4 = Double.parseDouble(""+starLocation.charAt(5));
    double b4 = Double.parseDouble(""+starLocation2.charAt(5));

    double a5 = Double.parseDouble(""+starLocation.charAt(7));
    double b5 = Double.parseDouble(""+starLocation2.charAt(7));

    double a6 = Double.parseDouble(""+starLocation.charAt(8));
    double b6 = Double.parseDouble(""+starLocation2.charAt(8));

    double a7 = Double.parseDouble(""+starLocation.charAt(10));
    double b7 = Double.parseDouble(""+starLocation2.charAt(10));

    double a8 = Double.parseDouble(""+starLocation.charAt(11));
    double b8 = Double.parseDouble(""+starLocation2.charAt(11));

    // Each coordinate is built from two digits taken from different groups. For example, digits 5
    // and 1 give 51.
    double x1 = (a4*10) + a6;
    double y1 = (a3*10) + a5;
    double x2 = (b4*10) + b6;
    double y2 = (b3*10) + b5;
    
    // Sector rows are compared as a1*19+a2. A non-zero value here takes priority over every finer
    // level.
    double ySectorDelta = Math.abs((a1 - b1) * 19 + a2 - b2);
    
    double xResult = (Math.pow(x2-x1, 2));
    double yResult = (Math.pow(y2-y1, 2));
    xResult = xResult + yResult;
    xResult = Math.sqrt(xResult);
    // The star distance is rounded up. For example, 3.2 becomes 4.
    xResult = Math.ceil(xResult);
    
    double xResult2 = Math.abs(a7-b7);
    
    //calculate the buckets along Cartesian axes (sectors)
    if(ySectorDelta > 0.0) {
        if(a1 == b1) result = (ySectorDelta * 200);
        if(a1 > b1) result = 2000 + ((9-b2) * 200) + (a2 * 200);
        if(a1 < b1) result = 2000 + ((9-a2) * 200) + (b2 * 200);
    }

    //calculate the buckets in among sectors (fine grain/stars)
    else if(xResult > 0.0) {
        result = xResult;
    }
    
    //calculate the small distance (divided by 5)
    else if(xResult2 > 0.0) {
        // The finest level counts only the last digit difference divided by 5. For example, 3
        // gives 0.6. The a7 digit difference is computed but only used when it is non-zero.
        result = (xResult2/5);
    }
    
    //same location: use the minimum distance of 0.1
    else {
        result = 0.1;
    }

    return result;
    }
}
