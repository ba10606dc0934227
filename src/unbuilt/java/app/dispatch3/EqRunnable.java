package app.dispatch3;

import yads.eq;

// Runnable calling one of the static eq methods on the captured eq, selected by mode.
public final class EqRunnable implements Runnable {
    public EqRunnable(eq target, int mode) {
        super();
        this.mode = mode;
        this.target = target;

    }
    @Override
    public void run() {
        // Modes 0, 1 and 2 map to d, c and a. Any other value, including negatives, runs b.
        switch (mode) {
            case 0 -> eq.d(target);
            case 1 -> eq.c(target);
            case 2 -> eq.a(target);
            default -> eq.b(target);
        }
    }

    public final eq target;
    public final int mode;



}
