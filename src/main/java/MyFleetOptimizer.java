/**
 * Stub for fleet optimisation, which is currently not supported.
 */
public class MyFleetOptimizer {
    /**
     * Whether or not to show the option to optimize
     * @return whether or not to show the option to optimize
     */
    public static boolean isOptimizerSupported() {
        return false;
    }
}
