package app.dispatch3;

import yads.ac6;

// Returns the result of one of the static ac6 methods on the captured ac6, selected by mode.
public final class Ac6Supplier implements bb.a_2 {
    public Ac6Supplier(ac6 target, int mode) {
        super();
        this.mode = mode;
        this.target = target;

    }
    @Override
    public Object invoke() {
        int currentMode = this.mode;
        // Mode 0 maps to b and mode 1 maps to a, not the reverse. Every other value uses c.
        switch (currentMode) {
            case 0: {
                return ac6.b(this.target);
            }
            case 1: {
                return ac6.a(this.target);
            }
        }

        return ac6.c(this.target);
    }

    public final int mode;
    public final ac6 target;
}
