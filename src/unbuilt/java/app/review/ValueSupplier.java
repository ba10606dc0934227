package app.review;

import android.app.Activity;
import android.content.Context;

import app.config.RemotePolicyProvider;

import app.functions.Action;

import app.holders.ContextHolder;
import app.holders.LazyHolder;

import app.results.ErrorResult;

public final class ValueSupplier implements Action {
    public final int kind;
    public final Activity context;

    /**
     * kind picks the value invoke returns: 0, 1 and 2 are specific lookups, and any other value
     * gives a context holder.
     */
    public ValueSupplier(Activity context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return RemotePolicyProvider.getSystemConfig(context).value;
            case 1:
                Context sessionContext = context;
                // A missing key reads as 0, and a negative stored total is clamped to 0.
                long rxBytes = sessionContext.getSharedPreferences("zeroping_traffic_session", 0).getLong("total_rx_bytes", 0L);
                return Long.valueOf(rxBytes >= 0 ? rxBytes : 0L);
            case 2:
                Context packageContext = context;
                Object enabled;
                try {
                    // Throws when the package is not installed; the catch turns that into an
                    // ErrorResult.
                    enabled = packageContext.getPackageManager().getApplicationInfo("com.android.vending", 0).enabled;
                } catch (Throwable error) {
                    enabled = new ErrorResult(error);
                }
                // A failed lookup counts as not enabled.
                Boolean fallback = Boolean.FALSE;
                return (Boolean) (enabled instanceof ErrorResult ? fallback : enabled);
            default:
                Context baseContext = context;
                // getApplicationContext can return null, so this falls back to the activity
                // itself. Otherwise the holder wraps the longer-lived application context.
                Context applicationContext = baseContext.getApplicationContext();
                if (applicationContext == null) {
                    applicationContext = baseContext;
                }
                return new LazyHolder(new ContextHolder(applicationContext));
        }
    }
}
