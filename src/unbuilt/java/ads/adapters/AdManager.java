/*
 * Contract each ad network manager meets: a name, callback-driven initialization, an empty-id
 * check and interstitial loading.
 */
package ads.adapters;

import android.content.Context;

import ads.loader.SwitchCallback;

import common.InitCallback;

public interface AdManager {
    String getName();

    void initialize(Context context, InitCallback initCallback);

    boolean isEmptyId(String str);

    void loadInterstitial(Context context, String str, SwitchCallback switchCallback);
}
