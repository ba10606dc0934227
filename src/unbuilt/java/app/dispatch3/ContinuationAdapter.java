package app.dispatch3;

import ads.AdSession;
import ads.AdSourceConfig;
import ads.InterstitialController;
import coroutines.sync.Gate;
import coroutines.sync.Signal;
import coroutines.sync.SyncState;
import core.Unit;
import functions.Function;
import functions.SelectionFunction;
import text.TextJoiner;
import yads.az2;
import yads.co3;
import yads.tp3;
import yads.yn3;

import java.util.regex.Pattern;

/**
 * What target holds depends on kind: a response handler, a function, an interstitial controller, a
 * sync state or a gate. Passing the wrong type for a kind throws ClassCastException.
 */
public final class ContinuationAdapter implements SelectionFunction {
    public final int kind;
    public final Object target;

    @Override // functions.SelectionFunction
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        switch (this.kind) {
            case 0:
                az2 responseHandler = (az2) this.target;
                yn3 responseData = (yn3) obj;
                tp3 resolvedResult = null;
                // Resolves only when the second argument is null. Otherwise it only traces and
                // returns null.
                if (obj2 == null) {
                    co3 resolveOptions = (co3) obj3;
                    resolvedResult = az2.a(responseHandler, responseData, null, resolveOptions);
                } else {
                    Tracer.trace();
                }
                return resolvedResult;
            case 1:
                ((Function) this.target).invoke((Throwable) obj);
                return Unit.INSTANCE;
            case 2:
                InterstitialController interstitialController = (InterstitialController) this.target;
                AdSourceConfig adSourceConfig = (AdSourceConfig) obj;
                String str = (String) obj2;
                String str2 = (String) obj3;
                // These calls throw NullPointerException on a null config or string before any
                // logging happens.
                adSourceConfig.getClass();
                str.getClass();
                str2.getClass();
                AdSession adSession = interstitialController.pendingCandidate;
                // Logs only while a pending session exists and has verbose set. Otherwise nothing
                // is logged.
                if (adSession != null && adSession.verbose) {
                    String slotId = adSourceConfig.adUnit.slotId;
                    // Overlong or malformed status values are reported as sdk_error.
                    if (str2.length() <= 64) {
                        // A status survives only if it is at most 64 characters of letters,
                        // digits, underscore, dot or hyphen. For example, "no_fill" is kept, while
                        // "no fill" becomes sdk_error. The pattern is compiled again on every
                        // call.
                        Pattern pattern = Pattern.compile("[a-zA-Z0-9_.-]+");
                        if (!pattern.matcher(str2).matches()) {
                            str2 = null;
                        }
                    } else {
                        str2 = null;
                    }
                    interstitialController.logDebug(slotId, "load_result", TextJoiner.join(str, "_", str2 == null ? "sdk_error" : str2));
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            case 3:
                SyncState syncState = (SyncState) this.target;
                // The state reference is cleared before release, so release sees the cleared
                // state.
                SyncState.STATE_UPDATER.set(syncState, null);
                syncState.release(null);
                return Unit.INSTANCE;
            default:
                ((Gate) this.target).open();
                return Unit.INSTANCE;
        }
    }

    public ContinuationAdapter(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * The signal argument is not stored. This constructor always selects kind 3.
     */
    public ContinuationAdapter(SyncState syncState, Signal signal) {
        this.kind = 3;
        this.target = syncState;
    }
}
