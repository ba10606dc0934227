package app.dispatch3;

import yads.al1;

// Returns the result of one of the static al1 methods on the captured al1, selected by mode.
public final class Al1Supplier implements bb.a_2 {
    public Al1Supplier(al1 target, int mode) {
        super();
        this.mode = mode;
        this.target = target;

    }
    @Override
    public Object invoke() {
        int currentMode = mode;
        // Mode 0 calls a, mode 1 calls b, and every other value calls c.
        if(currentMode ==0){
           return al1.a(target);
        } else if (currentMode == 1) {
            return al1.b(target);
        }
        return al1.c(target);

    }




    public final al1 target;
    public final int mode;
}
