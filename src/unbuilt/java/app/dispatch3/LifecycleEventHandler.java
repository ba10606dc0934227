/*
 * Lifecycle observer callback. Kind 0 forwards the owner and event to ks4.a with the stored ks4
 * target. Any other kind only casts the target to ObservedComponent and calls getClass on it.
 */
package app.dispatch3;

import androidx.lifecycle.k_2;
import androidx.lifecycle.r_2;

import components.ObservedComponent;

import yads.ks4;

public final class LifecycleEventHandler implements androidx.lifecycle.p_2 {
    public final int kind;
    public final Object target;

    public LifecycleEventHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // androidx.lifecycle.p_2
    public final void a(r_2 owner, k_2 event) {
        switch (this.kind) {
            case 0:
                ks4.a((ks4) this.target, owner, event);
                return;
            default:
                ((ObservedComponent) this.target).getClass();
                return;
        }
    }
}
