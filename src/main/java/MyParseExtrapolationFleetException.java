/**
 * When an exception occurs in parsing an extrapolation fleet.
 * 
 */
class MyParseExtrapolationFleetException extends MyAstroException {
    /**
     * Constructor for the parse extrapolation fleet exception
     * @param text the error text
     */
    public MyParseExtrapolationFleetException(String text){
        super(text);
    }
}
