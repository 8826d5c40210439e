/**
 * Thrown when a shielded share drop fails.
 */
class MyShareDropException extends MyAstroException {
    /**
     * If there is an error in an attempted unit drop for a shielded share
     * @param text The error text
     */
    public MyShareDropException(String text) {
        super(text);
    }

}
