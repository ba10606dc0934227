/*
 * Stores the proxy mode picked in an adapter view on the activity and refreshes the list, so the
 * rows reflect the new mode.
 */
package app.dispatch3;

import android.view.View;
import android.widget.AdapterView;

import app.proxy.ProxyMode;

import com.zero.ping.vpn.ui.AppProxyActivity;

public final class AppProxyItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final AppProxyActivity activity;

    public AppProxyItemSelectedListener(final AppProxyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(
            AdapterView<?> adapterView,
            View view,
            int i,
            long j
    ) {
        // The position indexes proxyModes directly, so that list must be in the same order as the
        // adapter view's items, or the wrong mode is stored.
        activity.proxyMode =
                (ProxyMode) activity.proxyModes.get(i);
        // If a selection arrives while adapter is null, only the mode is stored, and no refresh is
        // attempted.
        if (activity.adapter != null) {
            activity.refreshList();
        }
    }

    /**
     * Leaves the current proxyMode unchanged when nothing is selected.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {

    }
}
