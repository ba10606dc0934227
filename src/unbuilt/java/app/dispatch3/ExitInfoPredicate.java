/*
 * Passes each ApplicationExitInfo, together with the timestamp fixed at construction, to oj.a for
 * mode 0 or oj.b for any other mode, and returns that result.
 */
package app.dispatch3;

import android.app.ApplicationExitInfo;

import yads.oj;

public final class ExitInfoPredicate
implements functions.Function {
    public final int mode;
    public final long timestamp;

    public ExitInfoPredicate(long timestamp, int mode) {
        this.mode = mode;
        this.timestamp = timestamp;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.mode) {
            case 0: {
                return oj.a(this.timestamp, (ApplicationExitInfo)object);
            }
        }
        return oj.b(this.timestamp, (ApplicationExitInfo)object);
    }
}
