package app.dispatch3;

import yads.nm2;

// Returns the result of one of the static nm2 methods on the captured nm2, selected by mode.
public final class NmSupplier implements bb.a_2 {
    public NmSupplier(nm2 target, int mode) {
        super();
        this.mode = mode;
        this.target = target;
    }
    @Override
    public Object invoke() {
        int currentMode = this.mode;
        // Mode 0 calls a, mode 1 calls b, and every other value calls c.
        if(currentMode == 0){
            return nm2.a(this.target);}else {
            if(currentMode != 1){
                return nm2.c(this.target);
            }else {
                return nm2.b(this.target);}
                }
            }

    public final int mode;
    public final nm2 target;
}
