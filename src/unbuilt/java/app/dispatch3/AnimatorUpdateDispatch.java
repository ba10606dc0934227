/*
 * Animator update listener that forwards each frame, with its owner, to one of two static hb5
 * handlers fixed at construction: selector 0 calls hb5.a and any other value calls hb5.b.
 */
package app.dispatch3;

import android.animation.ValueAnimator;

import yads.hb5;

public final class AnimatorUpdateDispatch implements ValueAnimator.AnimatorUpdateListener {
    public final hb5 owner;
    public final int selector;
    public AnimatorUpdateDispatch(hb5 owner, int selector) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator anim) {
        switch(selector) {
            case 0:
                hb5.a(owner, anim);
                return;
            default:
                hb5.b(owner, anim);
                return;
        }
    }
}
