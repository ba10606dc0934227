/*
 * Drives AppProxyActivity under Robolectric, with fake launcher apps installed in the shadow
 * package manager and SharedPreferences seeded directly. Each test waits in openLoaded for the app
 * list to finish loading in the background. It then works the mode spinner, the list rows or the
 * activity's fields, and the save button. Finally it checks the selection, the activity result,
 * the latest toast and what ProxyHandler reads back. The "zeroping_app_proxy" preferences hold the
 * saved policy and the excluded packages, and "zeroping_vpn_status" holds the VPN status the save
 * checks.
 */
package com.zero.ping.vpn.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.widget.ListView
import android.widget.Spinner
import app.codec.ProxyHandler
import app.proxy.ProxyMode
import app.tasks2.SessionIds
import com.zero.ping.vpn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppProxyActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Registers the package with one activity under a MAIN/LAUNCHER filter, so a query for
     * launchable apps finds it.
     */
    private fun installLauncherApp(packageName: String, label: String) {
        val pm = shadowOf(context.packageManager)
        val app = ApplicationInfo().apply {
            this.packageName = packageName
            nonLocalizedLabel = label
        }
        pm.installPackage(PackageInfo().apply { this.packageName = packageName; applicationInfo = app })
        val component = ComponentName(packageName, "$packageName.Main")
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(
            component,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) },
        )
    }

    /**
     * Polls up to 100 times, 20 ms apart, idling the main looper each time so results posted by
     * the loader are delivered; that gives about two seconds before failing.
     */
    private fun openLoaded(): AppProxyActivity {
        val activity = Robolectric.buildActivity(AppProxyActivity::class.java).setup().get()
        repeat(100) {
            if (!activity.loading) return activity
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        error("app list did not load")
    }

    /**
     * Breadth-first walk of the view tree: each step maps a level to its children, and takeIf ends
     * the sequence at an empty level; the first ListView found is returned.
     */
    private fun listView(activity: AppProxyActivity): ListView =
        generateSequence(listOf(activity.window.decorView)) { views ->
            views.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }
                .takeIf { it.isNotEmpty() }
        }.flatten().filterIsInstance<ListView>().first()

    @Test
    fun choosesOnlySelectedAppsAndSavesThePolicy() {
        installLauncherApp("com.example.mail", "Mail")
        installLauncherApp("com.example.browser", "Browser")
        installLauncherApp("com.example.games", "Games")
        // Written before the activity opens, so the load sees games as excluded.
        context.getSharedPreferences("zeroping_app_proxy", Context.MODE_PRIVATE).edit()
            .putStringSet("excluded_packages", setOf("com.example.games")).commit()

        val activity = openLoaded()
        // All three installed apps are listed, the excluded one included, in this order.
        assertEquals(
            listOf("com.example.browser", "com.example.games", "com.example.mail"),
            activity.appEntries.map { it.packageName },
        )
        assertTrue(activity.appEntries.single { it.packageName == "com.example.games" }.excluded)

        // The same level-by-level search as listView, here for the mode Spinner.
        val spinner = generateSequence(listOf(activity.window.decorView)) { views ->
            views.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }
                .takeIf { it.isNotEmpty() }
        }.flatten().filterIsInstance<Spinner>().first()
        // Position 2 is ONLY_SELECTED; idling lets the selection listener run before the mode is
        // checked.
        spinner.setSelection(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ProxyMode.ONLY_SELECTED, activity.mode)

        val list = listView(activity)
        val adapter = activity.listAdapter
        // getView with a null convertView builds a row bound to that position, and its click
        // toggles that entry.
        for (position in 0 until adapter.count) {
            val name = adapter.getItem(position).packageName
            if (name != "com.example.browser") {
                adapter.getView(position, null, list).performClick()
            }
        }
        // The excluded app refuses the toggle, so only Mail is selected.
        assertEquals(setOf("com.example.mail"), activity.selectedPackages)

        // A successful save finishes the activity with RESULT_OK and the reconnect extra set.
        activity.saveButton.performClick()
        assertTrue(activity.isFinishing)
        val result = shadowOf(activity).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(result.getBooleanExtra("app_proxy_reconnect", false))

        val stored = ProxyHandler(activity).readPolicy()
        assertEquals(ProxyMode.ONLY_SELECTED, stored.mode)
        assertEquals(setOf("com.example.mail"), stored.packages)
        // Revision 1, because this is the first save on empty preferences.
        assertEquals(1, stored.revision)
        assertTrue(stored.valid)
    }

    @Test
    fun savingIsRefusedWhileTheVpnIsConnecting() {
        installLauncherApp("com.example.mail", "Mail")
        // Marks the VPN as connecting, tagged with this process's session id.
        context.getSharedPreferences("zeroping_vpn_status", Context.MODE_PRIVATE).edit()
            .putString("status", "Connecting")
            .putString("process_generation", SessionIds.sessionId)
            .commit()
        val activity = openLoaded()
        // Mode and selection are set on the activity directly, skipping the UI.
        activity.mode = ProxyMode.BYPASS_SELECTED
        activity.selectedPackages.add("com.example.mail")

        activity.saveButton.performClick()

        // The save is refused: the activity stays open, the busy toast shows and no policy is
        // written.
        assertFalse(activity.isFinishing)
        assertEquals(context.getString(R.string.app_proxy_busy), ShadowToast.getTextOfLatestToast())
        assertFalse(context.getSharedPreferences("zeroping_app_proxy", Context.MODE_PRIVATE).contains("policy"))
    }

    @Test
    fun anUnreadableSavedPolicyIsReportedAndCountsAsUnsaved() {
        // A stored policy holding only a schema_version field, which the reader cannot use.
        context.getSharedPreferences("zeroping_app_proxy", Context.MODE_PRIVATE).edit()
            .putString("policy", "{\"schema_version\":2}").commit()

        val activity = openLoaded()

        assertEquals(context.getString(R.string.app_proxy_invalid_saved), ShadowToast.getTextOfLatestToast())
        // The unreadable policy counts as unsaved, so saving stays possible and writes a valid
        // policy.
        assertTrue(activity.hasUnsavedChanges())
        activity.saveButton.performClick()
        assertTrue(ProxyHandler(activity).readPolicy().valid)
    }
}
