package app.ui;

import android.content.Context;

import com.zero.ping.vpn.ui.MainActivity;

import app.config.AdsConfigLoadResult;

import bb.a_2;

import yads.f36;
import yads.l92;

/**
 * kind decides how first and second are cast, so every constructor call must pair kind with
 * matching argument types.
 */
public final class DeferredCall implements Runnable {
    public final int kind;
    public final long delayMillis;
    public final Object first;
    public final Object second;

    /**
     * This constructor always sets kind 4, which runs the default branch.
     */
    public DeferredCall(z6.o_2 first, long delayMillis, String second) {
        this.kind = 4;
        this.first = first;
        this.delayMillis = delayMillis;
        this.second = second;
    }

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
            case 2:
                ((f36) this.first).a(this.second, this.delayMillis);
                break;
            case 3:
                l92.a(this.delayMillis, (a_2) this.first, (a_2) this.second);
                break;
            default:
                z6.o_2 owner = (z6.o_2) this.first;
                String message = (String) this.second;
                z6.k_2 controller = owner.g;
                z6.q_2 handler = controller.n;
                // The message is delivered only when no handler exists or when its e flag reads
                // false.
                if (handler == null || !handler.e.get()) {
                    ((b7.c_2) controller.i_2.d).d(this.delayMillis, message);
                }
                break;
        }
    }

    /**
     * The two general constructors differ only in argument order and set the same fields.
     */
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
