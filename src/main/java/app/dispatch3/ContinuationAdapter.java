/*
 * Routes a three-argument callback to one stored target, with kind choosing the branch. Kind 2
 * casts the arguments to a source config and two strings. When the controller's pending session is
 * verbose, it logs the load outcome and a checked status under the slot's SDK name. When the
 * session is absent or not verbose, it returns Unit without logging. Any other kind throws
 * IllegalArgumentException.
 */
package app.dispatch3;

import ads.AdSession;
import ads.AdSourceConfig;
import ads.InterstitialController;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import java.util.regex.Pattern;

/**
 * Kind 2 holds an interstitial controller; its load results are logged for debug requests. Passing the wrong type for a kind throws ClassCastException.
 */
public final class ContinuationAdapter implements Function3 {
    public final int kind;
    public final Object target;

    @Override
    public final Object invoke(Object config, Object outcome, Object status) {
        switch (this.kind) {
            case 2:
                InterstitialController interstitialController = (InterstitialController) this.target;
                AdSourceConfig adSourceConfig = (AdSourceConfig) config;
                String loadOutcome = (String) outcome;
                String loadStatus = (String) status;
                // getClass() on each argument throws NullPointerException for a null input, even
                // when nothing will be logged.
                adSourceConfig.getClass();
                loadOutcome.getClass();
                loadStatus.getClass();
                AdSession adSession = interstitialController.pendingCandidate;
                if (adSession != null && adSession.verbose) {
                    String slotId = adSourceConfig.slot.sdkName;
                    // Overlong or malformed status values are reported as sdk_error.
                    if (loadStatus.length() <= 64) {
                        Pattern pattern = Pattern.compile("[a-zA-Z0-9_.-]+");
                        if (!pattern.matcher(loadStatus).matches()) {
                            loadStatus = null;
                        }
                    } else {
                        loadStatus = null;
                    }
                    // Outcome and status are joined with an underscore. For example, "loaded" and
                    // "no_fill" give "loaded_no_fill". An empty status fails the one-or-more
                    // pattern, so "loaded" with "" gives "loaded_sdk_error".
                    interstitialController.logDebug(slotId, "load_result", loadOutcome + "_" + (loadStatus == null ? "sdk_error" : loadStatus));
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            default:
                throw new IllegalArgumentException("kind " + this.kind);
        }
    }

    public ContinuationAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
