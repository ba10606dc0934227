/*
 * Re-filters the app list on each keystroke by calling applyFilter on the activity's adapter. Only
 * onTextChanged does any work.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.zero.ping.vpn.ui.AppProxyActivity;

public final class SearchTextWatcher implements TextWatcher {

    public final AppProxyActivity activity;

    public SearchTextWatcher(AppProxyActivity appProxyActivity) {
        this.activity = appProxyActivity;
    }

    public final void afterTextChanged(Editable editable) {
    }

    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Read on each change, so an adapter set after this watcher is still used.
        AppListAdapter appListAdapter = this.activity.listAdapter;
        // Text changes that arrive before an adapter exists are ignored.
        if (appListAdapter != null) {
            appListAdapter.applyFilter();
        }
    }
}
