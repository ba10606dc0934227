/*
 * Interface for a loaded interstitial that can be shown in an activity with an AdCallback, or
 * destroyed.
 */
package ads2;

import android.app.Activity;

import listeners.AdCallback;

public interface InterstitialAdApi {
    void destroy();

    void show(Activity activity, AdCallback adCallback);
}
