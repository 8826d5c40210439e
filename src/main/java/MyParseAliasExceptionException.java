/**
 * Raised when parsing an alias fails, carrying the error text.
 */
class MyParseAliasExceptionException extends MyAstroException {
    public MyParseAliasExceptionException(String text){
        super(text);
    }
}
