/*
 * Zero-argument callback that maps an index fixed at construction onto one of twenty-one static
 * MainActivity functions, each given the stored activity, and returns whatever that function
 * returns. Indexes 0 to 19 each select one function, and any other value, negatives included,
 * falls to bootstrapRemoteConfig. Because it implements Kotlin's Function0, an instance can be
 * passed wherever this code expects a no-argument callback, such as ActionSpan or the target of
 * ViewClickDispatcher.
 */
package app.ui;

import com.zero.ping.vpn.ui.MainActivity;

import kotlin.jvm.functions.Function0;

public final class MainActivityAction implements Function0<Object> {
    public final int index;
    public final MainActivity activity;

    public MainActivityAction(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // The index is never checked at construction, so renumbering these cases changes what
        // every instance built with that number runs.
        switch(index) {
            case 0:
                return MainActivity.refreshAdConsent((MainActivity) this.activity);
            case 1:
                return MainActivity.connectWithAd((MainActivity) this.activity);
            case 2:
                return MainActivity.getPreparationDialog((MainActivity) this.activity);
            case 3:
                return (MainActivity.getRoutesRows((MainActivity) this.activity));
            case 4:
                return MainActivity.rateAppStep((MainActivity) this.activity);
            case 5:
                return MainActivity.buildSupportRowsAction((MainActivity) this.activity);
            case 6:
                return (MainActivity.getSupportRows((MainActivity) this.activity));
            case 7:
                return (MainActivity.adConfigurationReloadStep((MainActivity) this.activity));
            case 8:
                return MainActivity.buildConnectionRowsAction((MainActivity) this.activity);
            case 9:
                return (MainActivity.connectionRowsAction((MainActivity) this.activity));
            case 10:
                return MainActivity.preferencesRowsAction((MainActivity) this.activity);
            case 11:
                return MainActivity.buildAccountPlanRows2((MainActivity) this.activity);
            case 12:
                return MainActivity.getAccountPlanRows((MainActivity) this.activity);
            case 13:
                return (MainActivity.buildLegalRowsAction((MainActivity) this.activity));
            case 14:
                return MainActivity.legalRowsAction((MainActivity) this.activity);
            case 15:
                return MainActivity.legalLinksAction((MainActivity) this.activity);
            case 16:
                return MainActivity.getHomeRows((MainActivity) this.activity);
            case 17:
                return (MainActivity.getReviewController2((MainActivity) this.activity));
            case 18:
                return MainActivity.getPreparationDialog2((MainActivity) this.activity);
            case 19:
                return MainActivity.getDebugRows((MainActivity) this.activity);
            // Covers index 20 and every out-of-range value, so a mistyped index runs the remote
            // config bootstrap instead of failing.
            default:
                return (MainActivity.bootstrapRemoteConfig((MainActivity) this.activity));
        }
    }
}
