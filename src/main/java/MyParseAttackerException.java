/**
 * When an exception occurs in parsing the attacker.
 * 
 */
class MyParseAttackerException extends MyAstroException {
    /**
     * Constructor for the parse attacker exception
     * @param text the error text
     */
    public MyParseAttackerException(String text){
        super(text);
    }
}
