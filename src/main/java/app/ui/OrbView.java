/*
 * Draws a square, clickable connection orb: a shadowed radial-gradient body, a faint ring track,
 * an arc whose sweep and start angle show progress, and a title with a subtitle that depends on
 * state. onDraw only reads the public fields (state, label, colours, colorProgress, angle,
 * pulseScale, pressScale), so a change shows on the next draw. onMeasure keeps the view square so
 * every shape can be centred on half the shorter side. Touch events drive setPressed, which starts
 * a short press animator from the current pressScale.
 */
package app.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.zero.ping.vpn.R;
import com.zero.ping.vpn.ui.MainActivity;

public final class OrbView extends View {
    public final Paint strokeTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokeArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcBounds = new RectF();

    public OrbState state = OrbState.Idle;
    public String label = "Connect";
    /**
     * While colorProgress is below 1, onDraw blends startColor toward targetColor, e.g. 0.5 gives
     * the halfway colour; at 1 or above, targetColor is drawn unchanged.
     */
    public int targetColor = Color.rgb(45, 125, 255);
    public int startColor = Color.rgb(45, 125, 255);
    public float colorProgress = 1f;
    /**
     * angle is added in degrees to the arc's start, and pulseScale and pressScale multiply the
     * body radius, where 1 means unscaled.
     */
    public float angle;
    public float pulseScale = 1f;
    public float pressScale = 1f;
    public ValueAnimator rotationAnimator;
    public ValueAnimator pulseAnimator;
    public ValueAnimator stateAnimator;
    public ValueAnimator pressAnimator;
    public final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    public OrbView(MainActivity activity) {
        super(activity);
        setClickable(true);
        setFocusable(true);
        // Uses a software layer because hardware acceleration on older Android versions does not
        // draw shadow layers on shapes such as the body circle.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        strokeTrackPaint.setStyle(Paint.Style.STROKE);
        strokeTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        strokeArcPaint.setStyle(Paint.Style.STROKE);
        strokeArcPaint.setStrokeCap(Paint.Cap.ROUND);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        subtitlePaint.setColor(Color.argb(210, 255, 255, 255));
        subtitlePaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Truncates toward zero, e.g. 10 dp at density 2.625 gives 26 px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = Math.min(getWidth(), getHeight()) / 2f;
        float cy = cx;
        // At density 2 with a 216 dp (432 px) view, cx is 216 and outer is 196, and the 20 px ring
        // stroke centred on it reaches 206, inside the edge. Body is (196 - 40) = 156, or about
        // 143.5 while pressScale is 0.92.
        float outer = Math.min(getWidth(), getHeight()) / 2f - dpToPx(10);
        float body = (outer - dpToPx(20)) * pressScale * pulseScale;
        float ring = dpToPx(10);

        int color = colorProgress < 1f ? (Integer) colorEvaluator.evaluate(colorProgress, startColor, targetColor) : targetColor;
        // Each channel gains 46, capped at 255, to make the gradient centre, e.g. the accent (45,
        // 125, 255) becomes (91, 171, 255).
        int lighter = Color.rgb(
                Math.min(255, Color.red(color) + 46),
                Math.min(255, Color.green(color) + 46),
                Math.min(255, Color.blue(color) + 46)
        );
        RadialGradient gradient = new RadialGradient(
                cx,
                cy,
                body,
                new int[]{lighter, color},
                new float[]{0f, 1f},
                Shader.TileMode.CLAMP
        );
        glowPaint.setShader(gradient);
        glowPaint.setShadowLayer(dpToPx(16), 0, dpToPx(8), Color.argb(45, 45, 125, 255));
        canvas.drawCircle(cx, cy, body, glowPaint);
        // Shader and shadow are cleared so glowPaint carries no per-frame setup into the next
        // draw.
        glowPaint.setShader(null);
        glowPaint.clearShadowLayer();

        strokeTrackPaint.setStrokeWidth(ring);
        // Same hue at alpha 58 of 255, about 23 percent, so the track shows faintly under the arc.
        strokeTrackPaint.setColor(Color.argb(58, Color.red(color), Color.green(color), Color.blue(color)));
        canvas.drawCircle(cx, cy, outer, strokeTrackPaint);

        strokeArcPaint.setStrokeWidth(ring);
        strokeArcPaint.setColor(color);
        float left = cx - outer;
        float top = cy - outer;
        float right = cx + outer;
        float bottom = cy + outer;
        arcBounds.set(left, top, right, bottom);
        float sweep;
        // Only Connecting, Verifying and Disconnecting leave a gap; every other state closes the
        // full circle.
        switch (state) {
            case Connecting:
                sweep = 270f;
                break;
            case Verifying:
                sweep = 310f;
                break;
            case Disconnecting:
                sweep = 220f;
                break;
            case Failed:
            case UnsupportedMarket:
            case LimitedUnknownMarket:
                sweep = 360f;
                break;
            case Idle:
            case PermissionRequired:
            case Connected:
            case RegionBlocked:
            default:
                sweep = 360f;
                break;
        }
        // -90 puts the start at 12 o'clock, since Android measures arc angles clockwise from 3
        // o'clock; an angle of 90 would move the start to 3 o'clock.
        canvas.drawArc(arcBounds, -90f + angle, sweep, false, strokeArcPaint);

        titlePaint.setTextSize(dpToPx(24));
        // Both baselines sit below centre, 4 dp for the title and 30 dp for the subtitle.
        canvas.drawText(label, cx, cy + dpToPx(4), titlePaint);
        subtitlePaint.setTextSize(dpToPx(12));
        String subtitle;
        switch (state) {
            case Connected:
                subtitle = getContext().getString(R.string.orb_active);
                break;
            case Connecting:
                subtitle = getContext().getString(R.string.orb_preparing);
                break;
            case Verifying:
                subtitle = getContext().getString(R.string.orb_checking);
                break;
            case RegionBlocked:
            case UnsupportedMarket:
            case LimitedUnknownMarket:
                subtitle = getContext().getString(R.string.orb_not_available);
                break;
            case PermissionRequired:
                subtitle = getContext().getString(R.string.orb_tap_to_start);
                break;
            case Failed:
                subtitle = getContext().getString(R.string.orb_retry);
                break;
            case Idle:
            case Disconnecting:
            default:
                subtitle = getContext().getString(R.string.orb_tap_to_start);
                break;
        }
        canvas.drawText(subtitle, cx, cy + dpToPx(30), subtitlePaint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps 216 dp unless the parent limits it. At density 2, AT_MOST 300 by
        // AT_MOST 200 px gives 300 and 200, and the smaller one makes a 200 px square.
        int desired = dpToPx(216);
        int w = resolveSize(desired, widthMeasureSpec);
        int h = resolveSize(desired, heightMeasureSpec);
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                setPressed(true);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                setPressed(false);
                break;
            }
        }
        // super runs the normal click handling before the press scale is set.
        return handled;
    }

    @Override
    public final void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The base touch handling can also call setPressed during a gesture, so the running
        // animator is cancelled and the new one starts from the current pressScale instead of
        // jumping.
        if (pressAnimator != null) {
            pressAnimator.cancel();
        }
        // Targets 0.92 when pressed and 1 when released, over 150 ms with ease-in-out.
        ValueAnimator animator = ValueAnimator.ofFloat(pressScale, pressed ? 0.92f : 1f);
        animator.setDuration(150);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ViewAnimatorUpdateListener(this, 3));
        pressAnimator = animator;
        animator.start();
    }
}
