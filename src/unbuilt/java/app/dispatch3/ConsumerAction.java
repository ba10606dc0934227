/*
 * Holds an nf target, an int count and a long value, and passes them to a bq0.a overload together
 * with the consumer given to invoke. The two constructors differ only in parameter order, and the
 * one used sets the selector.
 */
package app.dispatch3;

import yads.bq0;
import yads.nf;
import yads.pf;
import yads.ue3;

public final class ConsumerAction
        implements ue3 {

    public final int selector;
    public final nf target;
    public final int count;
    public final long timestamp;

    public ConsumerAction(nf target, int count,
                   long value) {
        this.selector = 0;
        this.target = target;
        this.count = count;
        this.timestamp = value;
    }

    /**
     * Java picks the constructor from the argument types. ConsumerAction(t, 5, 10L) takes the
     * first constructor and gets selector 0, while ConsumerAction(t, 10L, 5) takes this one and
     * gets selector 1.
     */
    public ConsumerAction(nf target, long value,
                   int count) {
        this.selector = 1;
        this.target = target;
        this.timestamp = value;
        this.count = count;
    }

    @Override
    public final void invoke(Object consumer) {
        switch (this.selector) {
            case 0:
                bq0.a(
                        this.target, this.count,
                        this.timestamp, (pf) consumer);
                break;
            default:
                bq0.a(
                        this.target, this.timestamp,
                        this.count, (pf) consumer);
                break;
        }
    }
}
