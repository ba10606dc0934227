/*
 * Calls one static tb3 method on the captured tb3 and returns its result: modes 0 to 5 map to D2,
 * E2, s, t, b and u in that order, and any other mode, negatives included, calls d1.
 */
package app.dispatch3;

import yads.tb3;

// Returns the result of one of the static tb3 methods on the captured tb3, selected by mode.
public final class Tb3Supplier implements bb.a_2 {
        public Tb3Supplier(tb3 target, int mode) {
            super();
            this.mode = mode;
            this.target = target;
        }

        @Override
        public Object invoke() {
            // Nothing is cached between calls; each invoke runs the selected method again, and
            // mode 6 behaves exactly like mode 99.
            switch (this.mode) {
                case 0 -> {
                    return tb3.D2(this.target);
                }
                case 1 -> {
                    return tb3.E2(this.target);
                }
                case 2 -> {
                    return tb3.s(this.target);
                }
                case 3 -> {
                    return tb3.t(this.target);
                }
                case 4 -> {
                    return tb3.b(this.target);
                }
                case 5 -> {
                    return tb3.u(this.target);
                }
                default -> {
                    return tb3.d1(this.target);
                }
            }
        }

    public final tb3 target;
    public final int mode;
    }
