/**
 * Thrown when a single battle round fails.
 */
class MySingleBattleException extends MyAstroException {
    /**
     * When an exception occurs for a single battle round.
     * @param text The error text
     */
    public MySingleBattleException(String text) {
        super(text);
    }
}
