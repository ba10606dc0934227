/*
 * Runnable that reports a fixed pair of Boolean values to a SelectionCompletion callback.
 */
package ads;

import app.ads.SelectionCompletion;

public final class ConfigRunnable implements Runnable {
    public final SelectionCompletion callback;
    public final int kind;

    @Override
    public final void run() {
        Boolean bool;
        // Kind 0 passes (TRUE, FALSE); every other kind passes (FALSE, FALSE), with one boxed
        // FALSE used for both arguments.
        switch (this.kind) {
            case 0:
                this.callback.invoke(Boolean.TRUE, Boolean.FALSE);
                return;
            default:
                bool = Boolean.FALSE;
                this.callback.invoke(bool, bool);
                return;
        }
    }

    public ConfigRunnable(SelectionCompletion callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }
}
