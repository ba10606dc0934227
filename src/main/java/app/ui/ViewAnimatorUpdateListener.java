/*
 * Copies each animation frame's float value into one OrbView field chosen by type, then
 * invalidates the view so it redraws with that value.
 */
package app.ui;

import android.animation.ValueAnimator;

public final class ViewAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Type 0 drives colorProgress, 1 drives angle, 2 drives pulseScale, and any other value drives
     * pressScale.
     */
    public final int type;
    public final OrbView view;

    public ViewAnimatorUpdateListener(OrbView orbView, int i) {
        this.type = i;
        this.view = orbView;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.type) {
            case 0:
                // getClass throws NullPointerException for a null animator or value, and the cast
                // needs an animator that yields Float, otherwise it throws ClassCastException.
                valueAnimator.getClass();
                Object animatedValue = valueAnimator.getAnimatedValue();
                animatedValue.getClass();
                this.view.colorProgress = ((Float) animatedValue).floatValue();
                // Invalidation schedules a redraw, so the new value appears on the next frame.
                this.view.invalidate();
                return;
            case 1:
                valueAnimator.getClass();
                Object animatedValue2 = valueAnimator.getAnimatedValue();
                animatedValue2.getClass();
                this.view.angle = ((Float) animatedValue2).floatValue();
                this.view.invalidate();
                return;
            case 2:
                valueAnimator.getClass();
                Object animatedValue3 = valueAnimator.getAnimatedValue();
                animatedValue3.getClass();
                this.view.pulseScale = ((Float) animatedValue3).floatValue();
                this.view.invalidate();
                return;
            default:
                valueAnimator.getClass();
                Object animatedValue4 = valueAnimator.getAnimatedValue();
                animatedValue4.getClass();
                this.view.pressScale = ((Float) animatedValue4).floatValue();
                this.view.invalidate();
                return;
        }
    }
}
