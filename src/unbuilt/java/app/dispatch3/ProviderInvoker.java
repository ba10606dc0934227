/*
 * Captures an owner, a Context, options, a listener, a flag and a callback, and invoke passes
 * them, with a String provider, to one of two static y2_2.a overloads. The constructor used fixes
 * the selector, and the selector picks the overload whose parameter order matches that
 * constructor.
 */
package app.dispatch3;

import android.content.Context;

import yads.aa_2;
import yads.f30;
import yads.m10;

public final class ProviderInvoker
        implements functions.Function {

    public final int selector;
    public final yads.y2_2 owner;
    public final Context context;
    public final f30 options;
    public final aa_2 listener;
    public final boolean enabled;
    public final m10 callback;

    public ProviderInvoker(yads.y2_2 owner,
                    Context context,
                    boolean enabled, f30 options,
                    aa_2 listener, m10 callback) {
        this.selector = 0;
        this.owner = owner;
        this.context = context;
        this.enabled = enabled;
        this.options = options;
        this.listener = listener;
        this.callback = callback;
    }

    /**
     * Differs from the first constructor only in where the boolean sits. With the boolean third
     * the first constructor is chosen and the selector is 0; with it fifth this one is chosen and
     * the selector is 1.
     */
    public ProviderInvoker(yads.y2_2 owner,
                    Context context,
                    f30 options,
                    aa_2 listener, boolean enabled, m10 callback) {
        this.selector = 1;
        this.owner = owner;
        this.context = context;
        this.options = options;
        this.listener = listener;
        this.enabled = enabled;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object provider) {
        switch (this.selector) {
            case 0:
                return yads.y2_2.a(
                        this.owner, this.context,
                        this.enabled, this.options,
                        this.listener, this.callback,
                        (String) provider);
            default:
                return yads.y2_2.a(
                        this.owner, this.context,
                        this.options, this.listener,
                        this.enabled, this.callback,
                        (String) provider);
        }
    }
}
