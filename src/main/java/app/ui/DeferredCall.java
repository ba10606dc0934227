/*
 * Runnable that carries two untyped objects and a long, and on run forwards them to one of two
 * static MainActivity entry points chosen by kind. The two constructors differ only in parameter
 * order. Callers must pass first and second with the types their kind casts to, or run throws
 * ClassCastException. A kind other than 0 or 1 does nothing, and the long goes first for kind 0
 * but last for kind 1.
 */
package app.ui;

import android.content.Context;

import com.zero.ping.vpn.ui.MainActivity;

import app.config.AdsConfigLoadResult;

public final class DeferredCall implements Runnable {
    public final int kind;
    public final long delayMillis;
    public final Object first;
    public final Object second;

    @Override
    public void run() {
        switch(kind) {
            case 0:
                long value = this.delayMillis;
                AdsConfigLoadResult result = (AdsConfigLoadResult) this.second;
                MainActivity.reloadAdConfig(value,(MainActivity) this.first, result);
                break;
            case 1:
                MainActivity.showAdsPrompt((MainActivity) this.first,(Context) this.second, this.delayMillis);
                break;
        }
    }

    public DeferredCall(Object first, Object second, long delayMillis, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.delayMillis = delayMillis;
    }

    public DeferredCall(long delayMillis, Object first, Object second, int kind) {
        this.kind = kind;
        this.delayMillis = delayMillis;
        this.first = first;
        this.second = second;
    }
}
