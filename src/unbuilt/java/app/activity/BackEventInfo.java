/*
 * Captures a platform BackEvent as four immutable values and prints them in readable form.
 */
package app.activity;

import android.window.BackEvent;

import app.cache.StringBuilderUtil;

public final class BackEventInfo {
    public final float progress;
    public final int swipeEdge;
    public final float touchX;
    public final float touchY;

    public BackEventInfo(BackEvent backEvent) {
        // Each value is read through the API 34 helper, so this constructor is only usable from
        // API 34 on, where BackEvent exists.
        float touchX = BackEventApi34.instance.getTouchX(backEvent);
        float touchY = BackEventApi34.instance.getTouchY(backEvent);
        float progress = BackEventApi34.instance.getProgress(backEvent);
        int swipeEdge = BackEventApi34.instance.getSwipeEdge(backEvent);
        this.touchX = touchX;
        this.touchY = touchY;
        this.progress = progress;
        this.swipeEdge = swipeEdge;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("BackEventCompat{touchX=");
        sb.append(this.touchX);
        sb.append(", touchY=");
        sb.append(this.touchY);
        sb.append(", progress=");
        sb.append(this.progress);
        sb.append(", swipeEdge=");
        return StringBuilderUtil.finishString(sb, this.swipeEdge, '}');
    }
}
