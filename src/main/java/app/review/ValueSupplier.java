package app.review;

import android.app.Activity;
import android.content.Context;

import app.config.RemotePolicyProvider;

import com.google.android.play.core.review.ReviewManagerFactory;

import kotlin.jvm.functions.Function0;

public final class ValueSupplier implements Function0<Object> {
    public final int kind;
    public final Activity context;

    /**
     * kind picks the value invoke returns: 0, 1 and 2 are specific lookups, and any other value
     * gives the Play review manager.
     */
    public ValueSupplier(Activity context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return RemotePolicyProvider.getSystemConfig(context).reviewPromptPolicy;
            case 1:
                Context sessionContext = context;
                // A missing key reads as 0, and a negative stored total is clamped to 0.
                long rxBytes = sessionContext.getSharedPreferences("zeroping_traffic_session", 0).getLong("total_rx_bytes", 0L);
                return Long.valueOf(rxBytes >= 0 ? rxBytes : 0L);
            case 2:
                Context packageContext = context;
                Object enabled;
                try {
                    // Throws when the package is not installed; a failed lookup counts as not
                    // enabled.
                    enabled = packageContext.getPackageManager().getApplicationInfo("com.android.vending", 0).enabled;
                } catch (Throwable error) {
                    enabled = Boolean.FALSE;
                }
                return (Boolean) enabled;
            default:
                Context baseContext = context;
                // getApplicationContext can return null, so this falls back to the activity
                // itself. Otherwise the manager holds the longer-lived application context.
                Context applicationContext = baseContext.getApplicationContext();
                if (applicationContext == null) {
                    applicationContext = baseContext;
                }
                return ReviewManagerFactory.create(applicationContext);
        }
    }
}
