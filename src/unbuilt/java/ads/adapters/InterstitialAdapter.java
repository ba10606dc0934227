/*
 * Contract for a loaded interstitial: show it with a ShowCallback, or destroy it.
 */
package ads.adapters;

import android.app.Activity;

import display.ShowCallback;

public interface InterstitialAdapter {
    void destroy();

    void show(Activity activity, ShowCallback callback);
}
