/*
 * Base for runnable tasks that carry a time value and a blocking flag.
 */
package ub;

public abstract class h_2 implements Runnable {
    public long c;
    public boolean d;

    public h_2(long time, boolean blocking) {
        this.c = time;
        this.d = blocking;
    }
}
