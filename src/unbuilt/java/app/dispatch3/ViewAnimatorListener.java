/*
 * Copies an animator's current Float value into one of four progress fields on ConnectOrbView,
 * chosen by the property code, then requests a redraw. Code 0 sets pulse, 1 sets ring, 2 sets
 * glow, and any other value sets sweep. One instance is attached per animated field.
 */
package app.dispatch3;

import android.animation.ValueAnimator;

public final class ViewAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int property;
    public final ConnectOrbView view;

    public ViewAnimatorListener(ConnectOrbView connectOrbView, int i) {
        this.property = i;
        this.view = connectOrbView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int i = this.property;
        ConnectOrbView connectOrbView = this.view;
        switch (i) {
            case 0:
                // The animated value must be a Float; an animator producing other value types
                // makes this cast throw ClassCastException.
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                connectOrbView.pulseProgress = floatValue;
                // Without invalidate, the new progress value would not appear until something else
                // triggers a redraw.
                connectOrbView.invalidate();
                return;
            case 1:
                float floatValue2 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                connectOrbView.ringProgress = floatValue2;
                connectOrbView.invalidate();
                return;
            case 2:
                float floatValue3 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                connectOrbView.glowProgress = floatValue3;
                connectOrbView.invalidate();
                return;
            // Every code other than 0, 1 and 2 drives sweepProgress.
            default:
                float floatValue4 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                connectOrbView.sweepProgress = floatValue4;
                connectOrbView.invalidate();
                return;
        }
    }
}
