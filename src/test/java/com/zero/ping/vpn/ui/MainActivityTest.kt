/*
 * Runs MainActivity end to end under Robolectric. A VpnHost provides local backend servers and
 * seeded nodes, Firebase Remote Config reads its values from a JSON file named by a system
 * property, and Firebase Analytics events are kept for assertions. Helpers launch the screen with
 * window focus, poll the main looper until a condition holds, and find views by text or tag. The
 * connect helper walks the orb tap, the VPN permission result and a run of the service with the
 * intent the activity started. setUp makes a fresh host for each test; tearDown destroys any
 * service, closes the host and undoes the global changes a test made: the Remote Config file, the
 * default locale and time zone, and the logged events.
 */
package com.zero.ping.vpn.ui

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import app.config.DecryptSuccess
import app.config.NodePoolStateStore
import app.config.RemoteConfigManager
import app.tasks2.VpnIntents
import app.tasks2.VpnState
import app.ui.ActionSpan
import app.ui.MainTab
import app.ui.OrbState
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zero.ping.vpn.R
import com.zero.ping.vpn.ZeroPingApplication
import com.zero.ping.vpn.vpn.VpnHost
import com.zero.ping.vpn.vpn.ZeroPingVpnService
import java.io.File
import java.time.Duration
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** The launcher screen: start, connect and disconnect, routes, settings, language, review prompt. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The application context, shared by preferences, Analytics and the package manager shadow.
     */
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var host: VpnHost
    /**
     * Null until runServiceIntent first builds the service; later intents go to the same
     * controller.
     */
    private var service: ServiceController<ZeroPingVpnService>? = null
    /**
     * Captured when the test instance is built, so tearDown can restore them after tests that
     * change the defaults.
     */
    private val locale = Locale.getDefault()
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        host = VpnHost(context)
    }

    @After
    fun tearDown() {
        // A service exists only if a test ran one.
        service?.destroy()
        host.close()
        // Dropping the file property and fetching again brings Remote Config back to values
        // without the test's file before the next test.
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY)
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        Locale.setDefault(locale)
        TimeZone.setDefault(zone)
        FirebaseAnalytics.getInstance(context).events.clear()
    }

    /** Two reachable nodes from the backend, stored as the app keeps a Config API result. */
    private fun seedNodes() = host.seedNodes(host.stateServer(), host.stateServer())

    /** Remote Config values for the app, from a settings file. */
    private fun remoteConfig(values: JSONObject) {
        // Written under the host's working directory; Remote Config reads values from the file
        // that FILE_PROPERTY names.
        val file = File(host.work, "main-remote-config.json").apply { writeText(values.toString()) }
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.path)
    }

    /** Remote Config's ad config from the test's, with an interstitial for action. */
    private fun adConfigWith(action: String) {
        // Takes the bundled test ad config, adds a config for the given action under
        // AdManager.android.actionCfgs with a single ad source, and publishes the whole JSON as
        // the ad_config string.
        val ads = JSONObject(javaClass.getResource("/ads/ad_config.json")!!.readText())
        ads.getJSONObject("AdManager").getJSONObject("android").getJSONObject("actionCfgs")
            .put(action, JSONObject("{\"adSourceList\": [[{\"sdkName\": \"BigoAdsManip\", \"adCodeId\": \"10182906-10001\"}]]}"))
        remoteConfig(JSONObject().put("ad_config", ads.toString()))
    }

    /** The launcher screen, shown and with the window's focus, as on a device. */
    private fun launch(): ActivityController<MainActivity> {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // setup runs create, start and resume; the window then gains focus, and until { true }
        // idles the main looper once so posted work runs.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().windowFocusChanged(true).also { until { true } }
    }

    /**
     * Up to 500 rounds of idle, check, sleep 20 ms, about ten seconds in all; the condition is
     * checked after each idle, so until { true } returns after one idle.
     */
    private fun until(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not reached")
    }

    /** The views under root that show text. */
    private fun texts(root: View): List<TextView> = when (root) {
        is TextView -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Clicks the first TextView, in depth-first order, whose text equals label exactly; first
     * throws if no view has it.
     */
    private fun click(activity: MainActivity, label: String) =
        texts(activity.window.decorView).first { it.text.toString() == label }.performClick()

    /** The intent the service was started with, run by the service. */
    private fun runServiceIntent(): ZeroPingVpnService {
        // Taking nextStartedService consumes that intent. The first call builds and creates the
        // service with start id 1; later calls send the intent to the same controller with start
        // id 2.
        val intent = shadowOf(context).nextStartedService
        service = service?.withIntent(intent)?.startCommand(0, 2) ?: Robolectric.buildService(ZeroPingVpnService::class.java, intent).create().startCommand(0, 1)
        return service!!.get()
    }

    /**
     * The orb, the VPN permission granted, the service run with the CONNECT it is handed. As on a
     * device, the window loses its focus to the consent dialog and gets it back after onResume.
     */
    private fun connect(controller: ActivityController<MainActivity>): ZeroPingVpnService {
        val activity = controller.get()
        // The orb click has to lead to the VPN consent activity, started for a result.
        activity.orb.performClick()
        until { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val permission = shadowOf(activity).nextStartedActivityForResult
        // Focus goes first and the activity pauses, then the consent result arrives as RESULT_OK.
        controller.windowFocusChanged(false).pause()
        shadowOf(activity).receiveResult(permission.intent, android.app.Activity.RESULT_OK, null)
        // After resume an idle runs the result handling before focus returns; then the test waits
        // for the activity to start the service.
        controller.resume().also { until { true } }.windowFocusChanged(true)
        until { shadowOf(context).peekNextStartedService() != null }
        return runServiceIntent()
    }

    /** The link that a chooser was started with. */
    private fun chosen(chooser: Intent) = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.dataString

    /**
     * The parameters of every logged Analytics event with that name.
     */
    private fun events(name: String) = FirebaseAnalytics.getInstance(context).events.filter { it.key == name }.map { it.value }

    @Test
    fun startsOnTheHomeTabAndShowsTheRefusedNodeRefresh() {
        // The stored config has expired, so it is not one to list.
        seedNodes()
        // The seeded config is saved again with an expiry one second in the past.
        val stored = (RemoteConfigManager.loadActiveConfig(context) as DecryptSuccess).config
        RemoteConfigManager.saveActiveConfig(context, stored.copy(expiresAtEpochMillis = System.currentTimeMillis() - 1000))
        val activity = launch().get()

        assertEquals(MainTab.Home, activity.tab)
        assertEquals(OrbState.Idle, activity.homeState)
        assertEquals(activity.getString(R.string.orb_connect), activity.orb.label)
        // The node refresh is refused on this unsigned host and no usable nodes are stored.
        val failed = activity.getString(R.string.home_nodes_failed)
        until { texts(activity.window.decorView).any { it.text.toString() == failed } }
        // A retry inside the throttle window after that attempt fetches nothing: the failure stands.
        click(activity, failed)
        // The throttled retry reports itself in a toast starting with this text.
        until { ShadowToast.getTextOfLatestToast()?.startsWith("Next refresh in") == true }
        // isShown also needs every ancestor visible, so the failure label is on screen and not
        // just present in the tree.
        assertTrue(texts(activity.window.decorView).any { it.text.toString() == failed && it.isShown })
        click(activity, activity.getString(R.string.tab_routes))
        // The Routes tab shows its own failure text for the same refused refresh.
        assertTrue(texts(activity.window.decorView).any { it.text.toString() == activity.getString(R.string.routes_refresh_failed) })
        // The install's first start was told once.
        assertEquals(1, events("app_first_open").size)
    }

    @Test
    fun theOrbConnectsThroughTheServiceAfterThePreConnectAdAndASecondTapDisconnects() {
        seedNodes()
        adConfigWith("pre-connect")
        val controller = launch()
        val activity = controller.get()

        val vpn = connect(controller)
        // A failed service also ends the wait, so a broken connect fails the asserts below instead
        // of timing out.
        until { activity.homeState == OrbState.Connected || vpn.state == VpnState.Failed }

        // The first ad impression comes from the pre-connect interstitial.
        assertEquals("pre-connect", events("ad_impression").first().getString("ad_action"))
        assertEquals(OrbState.Connected, activity.homeState)
        assertEquals(activity.getString(R.string.orb_disconnect), activity.orb.label)
        assertTrue(texts(activity.window.decorView).any { it.text.toString() == activity.getString(R.string.home_title_connected) })
        // All three seeded nodes answer; the fastest ping decides which one.
        assertTrue(VpnIntents.loadVpnStatus(context).nodeId in setOf("node_a", "node_b", "node_c"))

        // The second tap makes the activity start the service again; runServiceIntent hands that
        // intent to the running service.
        activity.orb.performClick()
        runServiceIntent()
        until { activity.homeState == OrbState.Idle }
        assertEquals(VpnState.Idle, vpn.state)
        // The disconnect is logged with the user as its trigger.
        assertEquals("user", events("pro_action2").last().getString("trigger"))
    }

    @Test
    fun aPressOnTheOrbHeldPastTheTapTimeoutAsksForTheVpnPermission() {
        val activity = launch().get()

        // The orb sits in a scrolling view, so its press shows only after the tap timeout.
        activity.orb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // The looper clock passes the tap timeout plus 100 ms, so the delayed press is delivered
        // before the ACTION_UP at 300 ms event time completes the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 100L))
        activity.orb.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 10f, 10f, 0))

        // The click asks for the VPN permission, as the connect does.
        until { shadowOf(activity).peekNextStartedActivityForResult() != null }
    }

    @Test
    fun aColdStartShowsTheLaunchAdOnceTheAdConfigIsIn() {
        adConfigWith("launch")
        // Resetting the start counter makes this launch a cold start.
        ZeroPingApplication.startCount = 0
        launch()

        until { events("ad_impression").isNotEmpty() }
        // Exactly one impression, for the launch action and its configured source.
        assertEquals("launch", events("ad_impression").single().getString("ad_action"))
        assertEquals("BigoAdsManip", events("ad_impression").single().getString("ad_provider"))
    }

    @Test
    fun aReturnFromTheBackgroundShowsTheBackstageAdOnceTheWindowHasItsFocus() {
        adConfigWith("backstage")
        val controller = launch()

        // Android's order: the focus goes before onPause and comes back after onResume.
        controller.windowFocusChanged(false).pause().stop()
        controller.restart().start().resume().also { until { true } }.windowFocusChanged(true)

        // The only impression is the backstage one, so the return did not show the launch ad.
        until { events("ad_impression").isNotEmpty() }
        assertEquals("backstage", events("ad_impression").single().getString("ad_action"))
    }

    @Test
    fun aBlockedRegionShowsItsDialogAndTheOrbDoesNotConnect() {
        // The region-blocked flag is preset in preferences before launch.
        context.getSharedPreferences("zeroping_region_blocked", 0).edit().putBoolean("is_region_blockedged", true).commit()
        val activity = launch().get()

        assertEquals(OrbState.RegionBlocked, activity.homeState)
        // The blocked dialog shows at launch; after it is dismissed, an orb tap shows it again.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.region_blocked_message), shadowOf(dialog).message)
        dialog.dismiss()
        activity.orb.performClick()
        until { true }
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        // Neither a service start nor a permission request came from the tap.
        assertNull(shadowOf(context).peekNextStartedService())
        assertNull(shadowOf(activity).peekNextStartedActivityForResult())
    }

    @Test
    fun anInstallOnTheDeviceWhitelistIsNotBlockedByTheRegionPolicy() {
        // A China time zone blocks the region; the whitelist lets this install through.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        // The whitelist holds this install's own key id.
        remoteConfig(JSONObject().put("device_whitelist", RemoteConfigManager.getOrCreateInstallKeyId(context)))
        val activity = launch().get()
        until { events("service_scope_check").isNotEmpty() }

        // The scope check logs the whitelist as its reason, the orb stays Idle and no blocked
        // dialog appears.
        assertEquals("whitelisted_device", events("service_scope_check").last().getString("reason_key"))
        assertEquals(OrbState.Idle, activity.homeState)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun aNodeWhoseLatestProbeFailedShowsNoPing() {
        val activity = launch().get()
        // The test waits for the first refresh to fail before any nodes are stored.
        until { texts(activity.window.decorView).any { it.text.toString() == activity.getString(R.string.home_nodes_failed) } }
        // Nodes are stored, node_b with an earlier probe's 80 ms in the node-state cache.
        seedNodes()
        val nodeB = (RemoteConfigManager.loadActiveConfig(context) as DecryptSuccess).config.nodePool!!.nodes.single { it.id == "node_b" }
        // Stores an 80 ms ping for node_b with its rendered config; runDeferredUpdate then makes
        // the activity pick up the stored nodes and cached pings.
        NodePoolStateStore.recordPing(context, "node_b", 80, "", nodeB.renderedConfig)
        MainActivity.runDeferredUpdate(activity)
        click(activity, activity.getString(R.string.tab_routes))
        // The route row is tagged with its node id, and its last TextView holds the ping text.
        fun ping() = texts(activity.window.decorView.findViewWithTag("route_node_b")).last().text.toString()
        assertEquals("80 ms", ping())

        // node_b's endpoint goes away: its next probe fails.
        host.servers[1].close()
        // A manual refresh probes again; once the probe fails, the row shows no ping, although 80
        // ms was cached before.
        click(activity, activity.getString(R.string.routes_refresh))
        until { ping() == activity.getString(R.string.route_no_ping) }
    }

    @Test
    fun aRouteChosenOnTheRoutesTabIsUsedByTheNextConnect() {
        seedNodes()
        val controller = launch()
        val activity = controller.get()
        click(activity, activity.getString(R.string.tab_routes))
        // Route rows appear only after the nodes load, so the test waits for node_b's tag.
        until { activity.window.decorView.findViewWithTag<View>("route_node_b") != null }

        activity.window.decorView.findViewWithTag<View>("route_node_b").performClick()
        click(activity, activity.getString(R.string.tab_home))
        connect(controller)
        until { activity.homeState == OrbState.Connected }

        // The chosen route is both the connected node and the node_selected event's route_id.
        assertEquals("node_b", VpnIntents.loadVpnStatus(context).nodeId)
        assertEquals("node_b", events("node_selected").last().getString("route_id"))
    }

    @Test
    fun eachSettingsRowOpensWhatItNames() {
        // config_sys is a JSON string; its official_domain is the base of the support and legal
        // links checked below.
        remoteConfig(JSONObject().put("config_sys", JSONObject().put("official_domain", "zeroping.test").toString()))
        val activity = launch().get()
        val app = shadowOf(activity)
        // Clicks the row with that label, then idles once so the start or tab change takes effect.
        fun open(label: Int) = click(activity, activity.getString(label)).also { until { true } }
        fun settings() = click(activity, activity.getString(R.string.tab_settings))

        settings()
        open(R.string.settings_premium)
        assertEquals(PremiumActivity::class.java.name, app.nextStartedActivity.component!!.className)
        open(R.string.app_proxy_title)
        // App proxy is started for a result, unlike premium; clearing drops the leftover starts so
        // each check below sees only the newest one.
        assertEquals(AppProxyActivity::class.java.name, app.nextStartedActivityForResult.intent.component!!.className)
        app.clearNextStartedActivities()
        open(R.string.settings_rate)
        // Rate opens a chooser around a market link for the app's own package.
        assertEquals("market://details?id=com.zero.ping.vpn", chosen(app.nextStartedActivity))
        open(R.string.settings_support)
        assertEquals("https://zeroping.test/support", chosen(app.nextStartedActivity))
        open(R.string.settings_diagnostics)
        val diagnostics = ShadowAlertDialog.getLatestAlertDialog()
        // The diagnostics list opens with the connection report; its message carries
        // status=Disconnected, since nothing is connected.
        assertEquals(activity.getString(R.string.diag_connection), shadowOf(diagnostics).items[0])
        shadowOf(diagnostics).clickOnItem(0)
        val report = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(report).message.toString().contains("version=1.0.59"))
        assertTrue(shadowOf(report).message.toString().contains("status=Disconnected"))
        // The report's positive button shares it through a chooser.
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { true }
        assertEquals(Intent.ACTION_CHOOSER, app.nextStartedActivity.action)
        report.dismiss()
        // The legal links under the rows.
        val links = texts(activity.window.decorView).first { it.text is Spanned && it.text.toString().contains(activity.getString(R.string.premium_terms)) }
        val spans = (links.text as Spanned).getSpans(0, links.text.length, ActionSpan::class.java)
        assertEquals(
            listOf("https://zeroping.test/terms", "https://zeroping.test/privacy", "https://zeroping.test/"),
            spans.map { it.onClick(links); chosen(app.nextStartedActivity) },
        )
        // The Routes and Language rows switch tabs instead of starting activities.
        open(R.string.tab_routes)
        assertEquals(MainTab.Routes, activity.tab)
        settings()
        open(R.string.tab_language)
        assertEquals(MainTab.Language, activity.tab)
    }

    @Test
    fun aLanguageChangeRecreatesTheScreenInThatLanguage() {
        val controller = launch()
        click(controller.get(), controller.get().getString(R.string.tab_language))

        // The language is changed from the Language tab, and the activity is read from the
        // controller again after each change.
        controller.get().window.decorView.findViewWithTag<View>("language_ru").performClick()
        until { true }
        val russian = controller.get()
        assertEquals(MainTab.Language, russian.tab)
        // After the change the screen stays on the Language tab, and its labels come from the
        // Russian resources.
        assertTrue(texts(russian.window.decorView).any { it.text.toString() == "Главная" })

        russian.window.decorView.findViewWithTag<View>("language_ar").performClick()
        until { true }
        val arabic = controller.get()
        // Arabic turns the content's root view right-to-left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, arabic.findViewById<View>(android.R.id.content).let { (it as ViewGroup).getChildAt(0) }.layoutDirection)
    }

    @Test
    fun theReviewPromptShowsOnlyWhenItsPolicyAllowsAndFiveStarsReachThePlayReviewFlow() {
        val activity = launch().get()
        MainActivity.runReviewCheck(activity)
        until { true }
        // The default policy keeps the prompt off.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // Turns the prompt on from the first active day, with no minimum of received data.
        val review = JSONObject().put("enabled", true).put("start_active_days", 1).put("min_session_rx_mib", 0)
        remoteConfig(JSONObject().put("config_sys", JSONObject().put("review_prompt", review).toString()))
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        // Installs the Play Store package, which the review flow needs on the device.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.vending"
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.vending" }
        })
        MainActivity.runReviewCheck(activity)
        // With the new policy in place, the second check shows the rating dialog.
        until { ShadowAlertDialog.getLatestAlertDialog() != null }

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Five stars and the positive button confirm the rating and launch the review request,
        // which reports the flow as completed.
        findRatingBar(dialog.window!!.decorView)!!.rating = 5f
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        until { events("review_prompt_result").isNotEmpty() }

        assertEquals("5", events("review_rating_confirm").single().getString("selected_stars"))
        assertEquals(1, events("review_request_launch").size)
        assertEquals("flow_completed", events("review_prompt_result").single().getString("status_code"))
        // Once per session.
        assertFalse(activity.reviewPrompt.start("again"))
    }

    /**
     * Depth-first search of the dialog's views for its RatingBar; null if there is none.
     */
    private fun findRatingBar(view: View): RatingBar? = when (view) {
        is RatingBar -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findRatingBar(view.getChildAt(it)) }
        else -> null
    }
}
