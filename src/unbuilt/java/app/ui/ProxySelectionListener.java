/*
 * Keeps AppProxyActivity.mode in step with the spinner, turning each selected position into a
 * ProxyMode through modeOrder.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.zero.ping.vpn.ui.AppProxyActivity;

import app.proxy.ProxyMode;

public final class ProxySelectionListener implements AdapterView.OnItemSelectedListener {

    public final AppProxyActivity activity;

    public ProxySelectionListener(AppProxyActivity appProxyActivity) {
        this.activity = appProxyActivity;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // The position must be a valid index into modeOrder, or get throws.
        this.activity.mode = (ProxyMode) this.activity.modeOrder.get(i);
        // The refresh is skipped while listAdapter is still null, though the mode is stored either
        // way.
        if (this.activity.listAdapter != null) {
            this.activity.refreshUi();
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
