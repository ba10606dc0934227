package app.dispatch3;

import yads.vy2;

// Returns the result of vy2.F (mode 0) or vy2.n (other modes) on the captured vy2.
public final class Vy2Supplier implements bb.a_2 {
    public Vy2Supplier(vy2 target, int mode) {
        super();
        this.mode = mode;
        this.target = target;
    }
    @Override
    public Object invoke() {
        // Only mode 0 uses F. Every other value, including negatives, uses n.
        switch (this.mode) {
            case 0 -> {
                return vy2.F(this.target);
            }
            default -> {
                return vy2.n(this.target);
            }
        }

    }

    public final int mode;
    public final vy2 target;
}
