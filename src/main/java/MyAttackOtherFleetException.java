/**
 * Exception subtype that only passes its message on to MyAstroException.
 */
class MyAttackOtherFleetException extends MyAstroException {
     public MyAttackOtherFleetException(String message) {
        super(message);
     }
}
