/*
 * No-argument callback for the premium screen. Index 0 opens the configured terms link, 1 the
 * privacy link, and any other index the subscription settings, returning v_2.a in every case.
 */
package app.ui;

import com.zero.ping.vpn.ui.PremiumActivity;

import bb.a_2;

import na.v_2;

public final class PremiumLinkAction implements a_2 {
    public final int index;
    public final PremiumActivity activity;

    public PremiumLinkAction(PremiumActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int index = this.index;
        v_2 unit = v_2.a;
        PremiumActivity premiumActivity = this.activity;
        switch (index) {
            case 0:
                int i = PremiumActivity.INITIAL_STATE;
                premiumActivity.openConfiguredLink("terms");
                return unit;
            case 1:
                int i2 = PremiumActivity.INITIAL_STATE;
                premiumActivity.openConfiguredLink("privacy");
                return unit;
            // Negative indexes and any index above 1 also open subscription settings.
            default:
                int i3 = PremiumActivity.INITIAL_STATE;
                premiumActivity.openSubscriptionSettings();
                return unit;
        }
    }
}
