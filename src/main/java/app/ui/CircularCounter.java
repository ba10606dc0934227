/*
 * Integer step function for an id counter. The only constructor fixes mode at 0, which selects the
 * wrapping increment, and its wrap target 4096 equals the starting value of
 * TunnelStatus.requestIds.
 */
package app.ui;

import java.util.function.IntUnaryOperator;

public final class CircularCounter implements IntUnaryOperator {
    public final int mode;

    public CircularCounter() {
        mode = 0;
    }

    @Override
    public final int applyAsInt(int operand) {
        switch (mode) {
            case 0:
                // Advances the id, wrapping back to 4096 after 65535
                return (operand == 65535) ? 4096 : operand + 1;
            default:
                // Decrements but never below 0, e.g. 5 becomes 4 and 0 stays 0.
                return (operand - 1 < 0) ? 0 : operand - 1;
        }
    }
}
