import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Stub for fleet optimisation, which is currently not supported.
 */
public class MyFleetOptimizer extends JDialog {
    /**
     * Whether or not to show the option to optimize
     * @return whether or not to show the option to optimize
     */
    public static boolean isOptimizerSupported() {
        return false;
    }

    /**
     * Only reachable when isOptimizerSupported() is true.
     */
    public MyFleetOptimizer(JFrame parent, boolean modal, int index, MyAstroFleet attacker, MyAstroFleet defender, MyCalcPanelUi calcPanelUi) {
        super(parent, modal);
    }
}
