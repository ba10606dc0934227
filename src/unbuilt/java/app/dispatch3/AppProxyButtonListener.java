/*
 * Routes each click on the app-proxy screen to the activity, using the action code fixed at
 * construction. Action 0 closes the screen. Action 1 adds the package name of every installed app
 * that is not disabled to the selection. Action 2 clears the selection. Any other value runs the
 * apply flow: it refuses while the activity is busy, and in ONLY_SELECTED mode it refuses when
 * resolving the selection gives an empty result. When the stored status is connected and there are
 * pending changes, it asks through a dialog whether to reconnect. Otherwise it applies the
 * settings directly with false.
 */
package app.dispatch3;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import app.proxy.AppEntry;
import app.proxy.AppProxySettings;
import app.proxy.ProxyMode;
import app.util.NativeBridge;
import app.vpn.VpnStatus;
import app.vpn.VpnUtils;

import com.zero.ping.vpn.R;
import com.zero.ping.vpn.ui.AppProxyActivity;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AppProxyButtonListener implements View.OnClickListener {
    /**
     * Action code: 0, 1 and 2 have their own branches, and any other value takes the default apply
     * branch.
     */
    public final int action;
    public final AppProxyActivity activity;

    public AppProxyButtonListener(AppProxyActivity appProxyActivity, int i) {
        this.action = i;
        this.activity = appProxyActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        AppProxyActivity appProxyActivity = this.activity;
        switch (i) {
            case 0:
                appProxyActivity.onCloseClicked();
                return;
            case 1:
                AbstractCollection abstractCollection = appProxyActivity.selectedPackages;
                Iterable iterable = (Iterable) appProxyActivity.installedApps;
                ArrayList arrayList = new ArrayList();
                for (Object item : iterable) {
                    // Disabled entries are skipped, so select-all never puts their packages into
                    // the selection.
                    if (!((AppEntry) item).disabled) {
                        arrayList.add(item);
                    }
                }
                ArrayList arrayList2 = new ArrayList(ma.o_2.W(arrayList, 10));
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    arrayList2.add(((AppEntry) it.next()).packageName);
                }
                // The selection is extended, not replaced, so packages that were already selected
                // stay selected.
                abstractCollection.addAll(arrayList2);
                // The list is refreshed after each change to selectedPackages, so the rows shown
                // match the selection.
                appProxyActivity.refreshList();
                return;
            case 2:
                appProxyActivity.selectedPackages.clear();
                appProxyActivity.refreshList();
                return;
            default:
                // The stored VPN status is read before the busy check but is only used in the
                // reconnect decision below.
                VpnStatus vpnStatus = VpnUtils.loadStoredVpnStatus(appProxyActivity);
                // While busy, the user only sees a long toast, and nothing is loaded or applied.
                if (appProxyActivity.isBusy()) {
                    Toast.makeText(appProxyActivity, R.string.app_proxy_busy, 1).show();
                } else {
                    Set set = AppProxySettings.Companion.load(appProxyActivity).excludedPackages;
                    LinkedHashSet linkedHashSet = ma.c0_2.A(appProxyActivity.getPackageName(), set);
                    if (appProxyActivity.proxyMode == ProxyMode.ONLY_SELECTED) {
                        PackageManager packageManager = appProxyActivity.getPackageManager();
                        // In ONLY_SELECTED mode, an empty result from
                        // NativeBridge.resolveSelectedApps stops the apply with a toast, so an
                        // empty only-selected list is never saved.
                        if (NativeBridge.resolveSelectedApps(packageManager, ma.m_2.K0(appProxyActivity.selectedPackages), linkedHashSet).isEmpty()) {
                            Toast.makeText(appProxyActivity, R.string.app_proxy_empty_only, 1).show();
                            return;
                        }
                    }
                    // The status match ignores case, so "connected" and "CONNECTED" both count.
                    // Both conditions must hold for the prompt to appear.
                    if (vpnStatus.status.equalsIgnoreCase("Connected") && appProxyActivity.hasPendingChanges()) {
                        // Reconnect uses dialog action 1 (applySettings(true)), the neutral button
                        // uses action 2 (applySettings(false)), and cancel has no listener, so it
                        // only closes the dialog.
                        new AlertDialog.Builder(appProxyActivity).setTitle(R.string.app_proxy_title).setMessage(R.string.app_proxy_reconnect_message).setPositiveButton(R.string.app_proxy_reconnect, new AppProxyDialogClickListener(appProxyActivity, 1)).setNeutralButton(R.string.app_proxy_apply_next, new AppProxyDialogClickListener(appProxyActivity, 2)).setNegativeButton(R.string.btn_cancel, null).show();
                        return;
                    }
                    // Reached when not connected or nothing is pending, so the settings are
                    // applied without a reconnect.
                    appProxyActivity.applySettings(false);
                }
                return;
        }
    }
}
