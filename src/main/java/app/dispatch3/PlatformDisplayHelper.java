/*
 * Static one-call wrappers around Android platform members: the music stream's minimum volume,
 * JobInfo builder options, the display-cutout layout mode and TextView fallback line spacing. Each
 * method acts directly on the object it is given and keeps nothing between calls.
 */
package app.dispatch3;

import android.app.job.JobInfo;
import android.media.AudioManager;
import android.net.NetworkRequest;
import android.view.WindowManager;
import android.widget.TextView;

public abstract class PlatformDisplayHelper {

    public static int getMinimumStreamVolume(final AudioManager am) {
        // All of these wrapped members come from API level 28, so callers must check the SDK
        // version before calling any method here.
        return am.getStreamMinVolume(AudioManager.STREAM_MUSIC);
    }

    public static void markImportantWhileForeground(final JobInfo.Builder builder) {
        builder.setImportantWhileForeground(true);
    }

    public static void requireNetwork(final JobInfo.Builder builder, final NetworkRequest request) {
        builder.setRequiredNetwork(request);
    }

    public static void enableCutoutAlways(final WindowManager.LayoutParams lp) {
        // SHORT_EDGES lets the window draw into a cutout on the screen's short edges.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    public static void setCutoutMode(final WindowManager.LayoutParams lp, final int mode) {
        // The mode is written unchecked and should be one of the LAYOUT_IN_DISPLAY_CUTOUT_MODE_
        // constants.
        lp.layoutInDisplayCutoutMode = mode;
    }

    public static void enableFallbackLineSpacing(final TextView textView) {
        textView.setFallbackLineSpacing(true);
    }

    public static void disableFallbackLineSpacing(final TextView textView) {
        textView.setFallbackLineSpacing(false);
    }
}
