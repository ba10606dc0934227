/*
 * Draws a round connect button as a glowing disc, a faint ring and an arc, with a title and a
 * state-based subtitle, and shrinks it while pressed. onDraw reads the public state, label,
 * colour, colorProgress, spinAngle and scale fields, so whatever sets them decides the next frame.
 * onTouchEvent calls setPressed on down, up and cancel, and setPressed starts a ValueAnimator from
 * pressScale toward 0.92 or 1.
 */
package app.dispatch3;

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

/** Custom-drawn Connect button. */
public final class ConnectOrbView extends View {
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcBounds = new RectF();

    /**
     * Picks both the arc sweep and the subtitle in onDraw; as a plain field, a change shows only
     * after the view is invalidated.
     */
    public ConnectionState state = ConnectionState.Idle;

    public String label = "Connect";
    public int accentColor = PremiumColors.blue;
    public int previousColor = PremiumColors.blue;
    /**
     * Blend position from previousColor to accentColor; a value below 1 mixes the two, and 1 or
     * more draws accentColor alone.
     */
    public float colorProgress = 1f;
    public float spinAngle;
    public float pulseScale = 1f;
    public float pressScale = 1f;
    public ValueAnimator spinAnimator;
    public ValueAnimator stateAnimator;
    public ValueAnimator colorAnimator;
    public final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    private ValueAnimator pressAnimator;

    public ConnectOrbView(MainActivity ref) {
        super(ref);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        subtitlePaint.setColor(Color.argb(210, 255, 255, 255));
        subtitlePaint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
        setFocusable(true);
        // A software layer lets setShadowLayer on the glow circle render, since
        // hardware-accelerated canvases before API 28 draw shadow layers only for text.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Scales by display density and truncates, e.g. dp(10) at density 2.75 gives 27, not 28.
     */
    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 216 dp each way, lets resolveSize cap it by the parent's spec, then squares the
        // view on the smaller side. At density 2 with width at most 300 px and height unspecified:
        // 432 requested, width 300, height 432, so 300 by 300.
        int size = dp(216);
        int width = View.resolveSize(size, widthMeasureSpec);
        int height = View.resolveSize(size, heightMeasureSpec);
        int orb = Math.min(width, height);
        setMeasuredDimension(orb, orb);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // the orb is centred on a square of the smaller side, anchored at the top-left corner
        float cx = Math.min(getWidth(), getHeight()) / 2f;
        float cy = cx;
        // At density 2 on a 432 px square: cx 216, outerRadius 196, glowRadius (196 - 40) times
        // both scales, 156 at rest and about 143.5 while pressed at 0.92.
        float outerRadius = cx - dp(10);
        float glowRadius = (outerRadius - dp(20)) * pressScale * pulseScale;
        float strokeWidth = dp(10);
        float progress = colorProgress;
        // ArgbEvaluator returns a boxed Integer, hence the cast; at progress 1 or more the
        // evaluator is skipped.
        int color = progress < 1f ? ((Integer) colorEvaluator.evaluate(progress, previousColor, accentColor)) : accentColor;

        // ambient underglow
        int lightColor = Color.rgb(Math.min(255, Color.red(color) + 46), Math.min(255, Color.green(color) + 46), Math.min(255, Color.blue(color) + 46));
        // lightColor lifts each channel by 46, capped at 255, e.g. 45,125,255 becomes 91,171,255;
        // the gradient runs from it at the centre to the base colour at the rim.
        glowPaint.setShader(new RadialGradient(cx, cy, glowRadius, new int[]{lightColor, color}, new float[]{0f, 1f}, Shader.TileMode.CLAMP));
        glowPaint.setShadowLayer(dp(16), 0f, dp(8), Color.argb(45, 45, 125, 255));
        canvas.drawCircle(cx, cy, glowRadius, glowPaint);
        glowPaint.setShader(null);
        glowPaint.clearShadowLayer();

        // track ring
        trackPaint.setStrokeWidth(strokeWidth);
        // The ring is the current colour at alpha 58 of 255, a full circle behind the arc.
        trackPaint.setColor(Color.argb(58, Color.red(color), Color.green(color), Color.blue(color)));
        canvas.drawCircle(cx, cy, outerRadius, trackPaint);

        // progress arc
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(color);
        float left = cx - outerRadius;
        float right = cx + outerRadius;
        arcBounds.set(left, left, right, right);
        float sweep;
        // Idle, PermissionRequired, Failed and the three market states reach the default and draw
        // a full ring, as Connected does.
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
            case Connected:
                sweep = 360f;
                break;
            default:
                sweep = 360f;
        }
        // Start angle -90 is twelve o'clock; spinAngle turns the arc's start clockwise while the
        // sweep stays fixed.
        canvas.drawArc(arcBounds, -90f + spinAngle, sweep, false, progressPaint);

        // center labels
        titlePaint.setTextSize(dp(24));
        canvas.drawText(label, cx, cy + dp(4), titlePaint);
        String subtitle;
        // Idle, PermissionRequired and Disconnecting reach the default and show the tap-to-start
        // text.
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
            case Failed:
                subtitle = getContext().getString(R.string.orb_retry);
                break;
            case RegionBlocked:
            case UnsupportedMarket:
            case LimitedUnknownMarket:
                subtitle = getContext().getString(R.string.orb_not_available);
                break;
            default:
                subtitle = getContext().getString(R.string.orb_tap_to_start);
                break;
        }
        subtitlePaint.setTextSize(dp(12));
        canvas.drawText(subtitle, cx, cy + dp(30), subtitlePaint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // super handles clicks and focus first, while the pressed flag still holds. Only down, up
        // and cancel change the pressed look.
        boolean handled = super.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            setPressed(true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setPressed(false);
        }
        return handled;
    }

    @Override
    public final void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Cancelling the previous animator leaves only one press animation running.
        if (pressAnimator != null) {
            pressAnimator.cancel();
        }
        // Starting from the current pressScale keeps the scale continuous when a release
        // interrupts a press halfway. Every call starts a new 150 ms animation, even when the
        // pressed value has not changed.
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(pressScale, pressed ? 0.920f : 1f);
        scaleAnimator.setDuration(150L);
        scaleAnimator.setInterpolator(new android.view.animation.AccelerateDecelerateInterpolator());
        scaleAnimator.addUpdateListener(new AnimatorUpdateDispatcher(this, 3));
        pressAnimator = scaleAnimator;
        scaleAnimator.start();
    }
}
