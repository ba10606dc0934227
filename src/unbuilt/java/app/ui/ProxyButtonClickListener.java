/*
 * Handles the buttons on AppProxyActivity, with the type set at construction picking the action.
 * Type 0 closes the screen, type 1 selects every unlocked app, and type 2 clears the selection.
 * Any other type validates the selection and then either saves at once or asks whether to
 * reconnect. The selection edits change selectedSet and then call refreshUi, so the list reflects
 * the new state.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.zero.ping.vpn.R;
import com.zero.ping.vpn.ui.AppProxyActivity;
import com.zero.ping.vpn.vpn.ZeroPingVpnService;

import app.proxy.AppEntry;
import app.proxy.ProxyMode;
import app.proxy.SettingsStore;
import app.tasks2.VpnIntents;
import app.tasks2.VpnStatusSnapshot;

import db.PackageQuery;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ProxyButtonClickListener implements View.OnClickListener {

    /**
     * 0 is close, 1 is select all, 2 is clear, and any other value is save.
     */
    public final int type;
    public final AppProxyActivity activity;

    public ProxyButtonClickListener(AppProxyActivity appProxyActivity, int i) {
        this.type = i;
        this.activity = appProxyActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                int i2 = AppProxyActivity.DEFAULT_VALUE;
                this.activity.handleClose();
                return;
            case 1:
                AppProxyActivity appProxyActivity = this.activity;
                // This is the same set object the activity uses, so adding to it changes the
                // selection in place.
                AbstractCollection collection = appProxyActivity.selectedSet;
                Iterable iterable = (Iterable) appProxyActivity.appEntries;
                Collection arrayList = new ArrayList();
                for (Object obj : iterable) {
                    // Locked entries are left out, so select-all never adds them, though it does
                    // not remove locked packages that are already selected.
                    if (!((AppEntry) obj).locked) {
                        arrayList.add(obj);
                    }
                }
                // oa.n_2.e0 with 10 sizes the package-name list that is filled from the unlocked
                // entries.
                Collection arrayList2 = new ArrayList(oa.n_2.e0(arrayList, 10));
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    arrayList2.add(((AppEntry) it.next()).packageName);
                }
                // Adding names already in the set has no effect, so pressing select-all twice
                // leaves the selection the same.
                collection.addAll(arrayList2);
                // Called after the change, so the list redraws from the updated set.
                appProxyActivity.refreshUi();
                return;
            case 2:
                AppProxyActivity appProxyActivity2 = this.activity;
                // Clears every package, locked ones included, before refreshing.
                appProxyActivity2.selectedSet.clear();
                appProxyActivity2.refreshUi();
                return;
            default:
                int i3 = AppProxyActivity.DEFAULT_VALUE;
                AppProxyActivity appProxyActivity3 = this.activity;
                ZeroPingVpnService.Companion.getClass();
                // The VPN status is read before any check, and only this save path uses it.
                VpnStatusSnapshot snapshot = VpnIntents.readStatus(appProxyActivity3);
                // While the activity reports busy, the save stops with a long toast and nothing is
                // stored.
                if (appProxyActivity3.isBusy()) {
                    Toast.makeText(appProxyActivity3, R.string.app_proxy_busy, 1).show();
                    return;
                }
                Set savedPackages = SettingsStore.Companion.get(appProxyActivity3).packages;
                // The set is built by oa.b0_2.C from the app's own package name and the saved
                // packages, then passed to filterInstalled.
                LinkedHashSet excluded = oa.b0_2.C(appProxyActivity3.getPackageName(), savedPackages);
                // This check applies only in ONLY_SELECTED mode; other modes skip it.
                if (appProxyActivity3.mode == ProxyMode.ONLY_SELECTED) {
                    PackageManager packageManager = appProxyActivity3.getPackageManager();
                    // If filterInstalled returns nothing for the current selection, a long toast
                    // is shown and the save stops.
                    if (PackageQuery.filterInstalled(packageManager, oa.l_2.S0(appProxyActivity3.selectedSet), excluded).isEmpty()) {
                        Toast.makeText(appProxyActivity3, R.string.app_proxy_empty_only, 1).show();
                        return;
                    }
                }
                // The status comparison ignores case; any status other than Connected, or no
                // pending changes, saves at once without reconnecting.
                if (snapshot.status.equalsIgnoreCase("Connected") && appProxyActivity3.hasPendingChanges()) {
                    // The positive button saves and reconnects through ProxyDialogClickListener
                    // type 1, the neutral button saves without reconnecting through type 2, and
                    // the negative button only closes the dialog.
                    new AlertDialog.Builder(appProxyActivity3).setTitle(R.string.app_proxy_title).setMessage(R.string.app_proxy_reconnect_message).setPositiveButton(R.string.app_proxy_reconnect, new ProxyDialogClickListener(appProxyActivity3, 1)).setNeutralButton(R.string.app_proxy_apply_next, new ProxyDialogClickListener(appProxyActivity3, 2)).setNegativeButton(R.string.btn_cancel, null).show();
                } else {
                    // false is passed, the same value the neutral button passes.
                    appProxyActivity3.saveAndFinish(false);
                }
                return;
        }
    }
}
