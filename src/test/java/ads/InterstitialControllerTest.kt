package ads

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.os.Looper
import ads2.YandexMobileAdsAdapter
import app.ads.AdController
import app.ads.AdHostState
import app.ads.AdTaskRunnable
import app.billing.EntitlementManager
import app.config.AdsConfigLoadResult
import app.dispatch3.DispatchTask
import app.review.ReviewLambdaDispatcher
import app.ui.ConnectedStatsUi
import app.ui.OrbState
import app.usage.UsageTracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.zero.ping.vpn.ZeroPingApplication
import com.zero.ping.vpn.ui.MainActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The interstitial stack that ZeroPingApplication builds, driven through the controller's entry
 * points with the stand-in SDKs (config: src/test/resources/ads/ad_config.json).
 */
@RunWith(RobolectricTestRunner::class)
class InterstitialControllerTest {
    private val app = RuntimeEnvironment.getApplication() as ZeroPingApplication
    private val analytics = FirebaseAnalytics.getInstance(app)
    private val config = javaClass.getResource("/ads/ad_config.json")!!.readText()

    @Before
    fun clearEvents() = analytics.events.clear()

    @After
    fun notPremium() {
        EntitlementManager.prefs!!.edit().putBoolean("is_premium", false).commit()
        EntitlementManager.cachedPremium = null
    }

    /** The app's controller and those the test builds. */
    private val controllers = mutableSetOf<InterstitialController>()

    /**
     * Runs the main looper in steps of 100 ms of clock time until done holds (at most 30 s), then
     * five seconds more. Before each step the controllers' workers (ad config, frequency state)
     * finish what they were given, so the clock never runs ahead of them.
     */
    private fun idle(done: () -> Boolean = { true }) {
        var steps = 0
        while (!done() && steps++ < 300) step()
        repeat(50) { step() }
    }

    private fun step() {
        for (controller in controllers + app.ads.policy) {
            controller.connectionManager.executor.submit {}.get()
            controller.frequencyTracker.executor.submit {}.get()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }

    private fun host(connection: ConnectionState) = AdHostState(
        true, false, false, connection, false, false,
        setOf("YandexMobileAdsManip", "LiftoffManip", "BigoAdsManip"), "conn-1", "host-1",
    )

    /** The screen that ready() started last. */
    private lateinit var screen: MainActivity

    /** Host attached and connected once, config loaded. */
    private fun ready(controller: InterstitialController = app.ads.policy): InterstitialController {
        controllers.add(controller)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true).get()
        screen = activity
        // The screen's own start settles first: it hands the app's controller the ad config it read.
        idle { app.ads.policy.startTime != 0L && !app.ads.policy.configLoading }
        controller.setHostState(host(ConnectionState.CONNECTED))
        controller.attach(activity) { true }
        AdTaskRunnable("conn-1", controller).invoke()
        controller.loadConfig(AdsConfigLoadResult(config, "remote_config", "fetch-1"))
        idle { controller.frequencyTracker.loaded && !controller.configLoading }
        return controller
    }

    /** Asks for the action's ad; true when it was shown (counted by the frequency state). */
    private fun show(controller: InterstitialController, action: String): Boolean {
        val before = controller.frequencyTracker.state.dayCount
        var done = false
        controller.requestShow(action, "conn-1") { done = true }
        idle { done }
        assertTrue("$action ended", done)
        return controller.frequencyTracker.state.dayCount > before
    }

    private fun events(name: String): List<Bundle> = analytics.events.filter { it.key == name }.map { it.value }

    private fun skipReasons() = events("ad_policy_skip").map { it.getString("ad_reason") }

    @Test
    fun adConfigIsAppliedAndABadOneFallsBackToTheLastGood() {
        val applied = ready().currentConfigState
        assertEquals("test-1", applied.version)
        assertEquals(setOf("post-connect", "disconnect-success", "pre-connect"), applied.actions.keys)
        assertEquals(AdRollingCap(3600, 2), applied.getTypePolicy(1).showCap)
        assertEquals("provided", events("ad_config_result").last().getString("ad_config_source"))

        // After a restart, a config that does not parse or breaks a rule leaves the last good one.
        val restarted = (DispatchTask(21, app).invoke() as ConfigPair).policy.also { controllers.add(it) }
        for ((json, error) in listOf("{\"AdManager\":" to "invalid_json", config.replace("\"ad_type\": 1", "\"ad_type\": 9") to "invalid_config")) {
            restarted.loadConfig(AdsConfigLoadResult(json, "remote_config", "fetch-2"))
            idle { !restarted.configLoading }
            assertEquals(applied.revision, restarted.currentConfigState.revision)
            val result = events("ad_config_result").last()
            assertEquals("last_good", result.getString("ad_config_source"))
            assertEquals(error, result.getString("ad_error_code"))
        }
    }

    @Test
    fun connectActionIsPreloadedAndShownThroughTheStandInSdk() {
        val controller = ready()
        // Connected with the config in place, the post-connect ad is loaded ahead and cached.
        val preload = events("ad_load_result").single()
        assertEquals("preload", preload.getString("ad_load_mode"))
        assertEquals("loaded", preload.getString("ad_fill_state"))
        assertEquals(setOf("YandexMobileAdsManip:R-M-1234567-1"), controller.adRequester.cachedAds.keys)

        assertTrue(show(controller, "post-connect"))
        assertEquals("cache_hit", events("ad_policy_decision").last { it.getString("ad_cache_state") != null }.getString("ad_cache_state"))
        assertEquals("YandexMobileAdsManip", events("ad_impression").single().getString("ad_provider"))
        assertEquals("dismissed", events("ad_dismiss").single().getString("ad_result"))
        assertEquals(1, controller.frequencyTracker.state.typeShows["1"]!!.size)
    }

    @Test
    fun frequencyCapsAndTheirStateSurviveARestart() {
        val controller = ready()
        controller.setHostState(host(ConnectionState.DISCONNECTED))
        // Loaded on demand through the Liftoff and Bigo stand-ins; the second show fills the
        // type's cap of two an hour.
        assertTrue(show(controller, "disconnect-success"))
        assertTrue(show(controller, "pre-connect"))
        assertEquals(listOf("LiftoffManip", "BigoAdsManip"), events("ad_impression").map { it.getString("ad_provider") })
        // The state is saved on a worker; the restart reads what it wrote.
        val gate = controller.frequencyTracker
        val saved = app.getSharedPreferences("zeroping_ad_frequency", 0)
        idle { saved.getString("state", null) == gate.serializeState(gate.state) }

        val restarted = ready((DispatchTask(21, app).invoke() as ConfigPair).policy)
        restarted.setHostState(host(ConnectionState.DISCONNECTED))
        val state = restarted.frequencyTracker.state
        assertEquals(2, state.dayCount)
        assertEquals(setOf("disconnect-success", "pre-connect"), state.actionShows.keys)
        assertEquals(false, show(restarted, "disconnect-success"))
        assertTrue("rolling_cap_reached" in skipReasons())
    }

    @Test
    fun aConnectFailureBlocksAdsForTenMinutesAndPremiumBlocksThem() {
        val controller = ready()
        controller.onConnectFailed()
        assertEquals(false, show(controller, "post-connect"))
        assertEquals("recent_connect_failed", skipReasons().last())

        val gate = controller.frequencyTracker
        gate.lastConnectFailTime = System.currentTimeMillis() - 9 * 60_000L
        assertEquals(false, show(controller, "post-connect"))
        gate.lastConnectFailTime = System.currentTimeMillis() - 10 * 60_000L - 1_000L
        assertTrue(show(controller, "post-connect"))

        // A purchase heard by the entitlement listeners ends the ads.
        EntitlementManager.prefs!!.edit().putBoolean("is_premium", true).commit()
        EntitlementManager.cachedPremium = null
        EntitlementManager.onPremiumStateChanged()
        idle()
        assertEquals(false, show(controller, "post-connect"))
        assertEquals("premium_active", skipReasons().last())

        // The screen's failed connect is a host-state failure for those ten minutes only.
        screen.homeState = OrbState.Connecting
        screen.renderStatus("Disconnected", null, null, null, ConnectedStatsUi(0, 0, 0, 0), "", "")
        assertEquals(ConnectionState.FAILED, controller.entitlementState.connection)
        gate.lastConnectFailTime = System.currentTimeMillis() - 10 * 60_000L
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        assertEquals(OrbState.Failed, screen.homeState)
        assertEquals(ConnectionState.DISCONNECTED, controller.entitlementState.connection)
    }

    @Test
    fun thirtyMinutesInTheBackgroundStartNewSession() {
        val controller = ready()
        assertTrue(show(controller, "post-connect"))
        val gate = controller.frequencyTracker
        for ((minutes, sessionShows) in listOf(29L to 1, 31L to 0)) {
            controller.setForeground(false, false)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes))
            controller.setForeground(true, false)
            assertEquals(sessionShows, gate.sessionShowCount)
        }
        // The new session waits for the host to hand its consents in again.
        assertEquals(emptySet<String>(), controller.entitlementState.consentAllowed)
    }

    @Test
    fun debugTestAdShowsOnlyInDebugBuilds() {
        var result = ""
        ready().requestDebugAd("YandexMobileAdsManip") { result = it }
        assertEquals("debug_disabled", result)

        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val environment = AdController(app)
        val debug = ready(InterstitialController(
            app, listOf(YandexMobileAdsAdapter(SessionProvider(environment, 2), true)), true,
            { UsageTracker.readSnapshot(app) }, ReviewLambdaDispatcher(16), SessionProvider(environment, 6),
        ))
        debug.requestDebugAd("BigoAdsManip") { result = it }
        assertEquals("official_test_slot_unavailable", result)
        debug.requestDebugAd("YandexMobileAdsManip") { result = it }
        idle { result != "official_test_slot_unavailable" }
        // The SDK's demo interstitial was shown and closed, and nothing was counted or reported.
        assertEquals("dismissed", result)
        assertEquals(0, debug.frequencyTracker.state.dayCount)
        assertEquals(emptyList<Bundle>(), events("ad_impression"))
    }
}
