package ads2;

import android.content.Context;

import app.dispatch3.ResultMapper;
import callbacks.ShowCallback;

/**
 * Contract each ad SDK wrapper implements for loading, showing and naming itself.
 */
public interface AdSdkAdapter {
    void loadAd(Context context, ResultMapper mapper);

    void showAd(Context context, String str, ShowCallback showCallback);

    boolean isBlank(String str);

    String getName();
}
