/**
 * When an exception occurs in parsing the defender.
 * 
 */
class MyParseDefenderException extends MyAstroException {
    /**
     * Constructor for the parse defender exception
     * @param text the error text
     */
    public MyParseDefenderException(String text){
        super(text);
    }
}
