/*
 * One-argument callback that casts its input to the type the selected MainActivity handler
 * expects: index 0 treats it as an ActiveConfig for a routes refresh result, and any other index
 * treats it as a String for a debug ad request.
 */
package app.ui;

import app.config.ActiveConfig;

import com.zero.ping.vpn.ui.MainActivity;

import kotlin.jvm.functions.Function1;

public final class MainActivityFunction implements Function1<Object, Object> {
    public final int index;
    public final MainActivity activity;

    public MainActivityFunction(MainActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object object) {
        switch (this.index) {
            case 0:
                return MainActivity.onRoutesRefreshResult(this.activity, (ActiveConfig) object);
            default:
                return MainActivity.onDebugAdRequested(this.activity, (String) object);
        }
    }
}
