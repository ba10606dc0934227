package app.dispatch3;

import yads.iz2;

// Returns the result of one of the static iz2 methods on the captured iz2, selected by mode.
public final class Iz2Supplier implements bb.a_2 {
    public Iz2Supplier(iz2 target, int mode) {
        super();
        this.mode = mode;
        this.target = target;
    }
    @Override
    public Object invoke() {
        int currentMode = this.mode;
        // Mode 0 calls a, 1 calls d, 2 calls b, and any other value calls c.
        if(currentMode == 0){
            return iz2.a(this.target);
        } else if (currentMode == 1) {
            return iz2.d(this.target);
        } else if (currentMode == 2) {
            return iz2.b(this.target);
        }

                return iz2.c(this.target);

    }

    public final int mode;
    public final iz2 target;
}
