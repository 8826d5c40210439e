/**
 * When a fleet is wiped out.
 * 
 */
class MyFleetLostException extends MyAstroException{
    /**
     * Constructor for the fleet lost astro exception
     * @param text the error text
     */
    public MyFleetLostException(String text) {
        super(text);
    }
}
