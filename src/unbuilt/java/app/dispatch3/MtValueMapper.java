/*
 * Converts its argument according to mode and passes it with the captured mt1 to gt1: mode 0
 * unboxes an Integer, modes 1 and 2 unbox a Boolean for gt1.a or gt1.b, and every other mode
 * passes the object unchanged.
 */
package app.dispatch3;

import yads.gt1;
import yads.mt1;

// Passes an int, a boolean or a plain value with the captured mt1 to gt1, selected by mode.
public final class MtValueMapper implements bb.l_2 {
    public MtValueMapper(mt1 producer, int mode) {
        super();
        this.mode = mode;
        this.producer = producer;

    }
         @Override
    public Object invoke(Object object) {
        switch(this.mode) {
            case 0: {
                // Unboxing throws NullPointerException on null and ClassCastException on a value
                // of another type.
                int intValue = ((Integer)object).intValue();
                return gt1.a(this.producer, intValue);
            }
            case 1: {
                boolean booleanValue = ((Boolean)object).booleanValue();
                return gt1.a(this.producer, booleanValue);
            }
            case 2: {
                boolean booleanValue = ((Boolean)object).booleanValue();
                return gt1.b(this.producer, booleanValue);
            }
        }

                return gt1.a(this.producer, object);


    }

    public final mt1 producer;
    public final int mode;
}
