/*
 * Contract each ad provider adapter fulfils: load through a result mapper, show with a result
 * callback, test an id for blankness and report a name.
 */
package ads2;

import android.content.Context;

import app.dispatch3.ResultMapper;

import kotlin.jvm.functions.Function1;

public interface AdSdkAdapter {
    void loadAd(Context context, ResultMapper mapper);

    void showAd(Context context, String str, Function1<? super AdResult, ?> showCallback);

    boolean isBlank(String str);

    String getName();
}
