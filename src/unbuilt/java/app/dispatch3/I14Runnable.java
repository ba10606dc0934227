/*
 * Runs one of three static i14 routines on the stored source: selector 0 runs a, 1 runs c and any
 * other value runs b.
 */
package app.dispatch3;

import yads.i14;

public final class I14Runnable implements Runnable {

    public final int selector;
    public final i14 source;

    public I14Runnable(i14 source, int i) {
        this.selector = i;
        this.source = source;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            case 0:
                i14.a(this.source);
                break;
            case 1:
                i14.c(this.source);
                break;
            default:
                i14.b(this.source);
                break;
        }
    }
}
