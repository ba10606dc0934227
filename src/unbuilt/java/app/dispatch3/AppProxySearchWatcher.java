/*
 * Re-runs the app list filter on every change to the watched text. The changed text is not passed
 * along, so applyFilter must read the current query itself.
 */
package app.dispatch3;

import android.text.Editable;
import android.text.TextWatcher;

import com.zero.ping.vpn.ui.AppProxyActivity;

public final class AppProxySearchWatcher implements TextWatcher {
    public final AppProxyActivity activity;

    public AppProxySearchWatcher(final AppProxyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        AppProxyAdapter appProxyAdapter =
                this.activity.adapter;
        // When the adapter has not been created yet, the text change is ignored.
        if (appProxyAdapter != null) {
            appProxyAdapter.applyFilter();
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {

    }
}
