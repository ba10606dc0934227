/*
 * Robolectric tests for the premium screen: the prices it shows, what a failed subscribe leaves
 * behind, where the manage link goes, and how a restore turns entitlement on and then off. Setup
 * points the billing product property at a bundled JSON file and empties the recorded analytics
 * events. Teardown clears the properties, reloads remote config, drops the test purchases and
 * resets the static EntitlementManager state, so no test sees another test's purchases or
 * listeners. The helpers drain the main looper after opening the screen and find views by tag, by
 * text, or by walking the whole view tree.
 */
package com.zero.ping.vpn.ui

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.billing.BillingError
import app.billing.EntitlementManager
import app.ui.ActionSpan
import com.android.billingclient.api.TestPurchases
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zero.ping.vpn.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PremiumActivityTest {
    @Before
    fun products() {
        // The !! fails setup at once if billing_products.json is not on the test classpath. The
        // resource URI is turned into a plain file path for the property.
        System.setProperty("play.billing.products", File(javaClass.getResource("/billing_products.json")!!.toURI()).path)
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events.clear()
    }

    @After
    fun reset() {
        System.clearProperty("play.billing.products")
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY)
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        TestPurchases.clear()
        // listeners, prefs and cachedPremium are static. Without this reset, a premium state or a
        // counting listener from one test would carry into the next.
        EntitlementManager.listeners.clear()
        EntitlementManager.prefs = null
        EntitlementManager.cachedPremium = null
    }

    /**
     * Runs every task queued on the main looper, so posted work lands before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the parameters of each logged event named name, in logged order. Setup empties the
     * list, so single() sees only this test's events.
     */
    private fun events(name: String) = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events.filter { it.key == name }.map { it.value }

    /**
     * setup() takes the activity through create, start and resume before the looper is drained.
     */
    private fun open(): PremiumActivity = Robolectric.buildActivity(PremiumActivity::class.java).setup().get().also { idle() }

    private fun text(activity: PremiumActivity, tag: String) =
        (PremiumActivity.findViewByTag(activity.window.decorView, tag) as TextView).text.toString()

    @Test
    fun showsBothPlansWithPricesAndTrial() {
        val activity = open()
        assertEquals("7 days free, then $4.99", text(activity, "price_monthly"))
        assertEquals("$39.99", text(activity, "price_yearly"))
        assertTrue(activity.subscribeButton!!.isEnabled)
    }

    @Test
    fun subscribingStaysUnpaid() {
        val activity = open()
        activity.monthlyOption!!.performClick()
        assertEquals("monthly", activity.selectedPlan)
        activity.subscribeButton!!.performClick()
        idle()
        // The purchase ends in BillingError. Its message must be the latest toast, the loading
        // view must be hidden and the button enabled again.
        val state = activity.billingManager.purchaseState.value as BillingError
        assertEquals(state.message, ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.loadingView!!.visibility)
        assertTrue(activity.subscribeButton!!.isEnabled)
        assertFalse(EntitlementManager.isPremium())
        assertFalse(activity.isFinishing)
        assertEquals("false", events("paywall_view").single().getString("premium_active"))
        val result = events("purchase_result").single()
        // success, purchase_state and error_code are read in that order and compared as strings.
        assertEquals(listOf("false", "none", "3"), listOf("success", "purchase_state", "error_code").map(result::getString))
    }

    @Test
    fun theManageLinkOpensThePlaySubscriptionsPage() {
        val activity = open()
        // The first TextView with Spanned text is taken as the footer, and the last ActionSpan in
        // it as the manage link.
        val footer = textViews(activity).first { it.text is Spanned }
        val spans = (footer.text as Spanned).getSpans(0, footer.text.length, ActionSpan::class.java)
        spans.last().onClick(footer)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://play.google.com/store/account/subscriptions?package=${activity.packageName}", opened.dataString)
    }

    @Test
    fun paidPurchaseTurnsEntitlementPremiumAndBack() {
        val activity = open()
        var heard = 0
        // Counts listener calls, so both the grant and the later loss of premium prove that
        // listeners were notified.
        EntitlementManager.listeners.add { heard++ }
        TestPurchases.own("premium_yearly", "token-1")
        restore(activity)
        assertTrue(EntitlementManager.isPremium())
        val restored = events("restore_result").single()
        assertEquals(listOf("purchased", "true", "premium_yearly"), listOf("purchase_state", "premium_active", "product_id").map(restored::getString))
        assertTrue(heard > 0)
        assertEquals("premium_yearly", EntitlementManager.prefs!!.getString("product_id", null))
        assertTrue(TestPurchases.owned().single().isAcknowledged)
        // The screen turns to the active plan.
        assertTrue(textViews(activity).any { it.text == activity.getString(R.string.premium_active) })

        // Emptying the owned purchases and refreshing must drop premium and notify the listeners
        // again.
        TestPurchases.clear()
        heard = 0
        activity.billingManager.refresh()
        idle()
        assertFalse(EntitlementManager.isPremium())
        assertTrue(heard > 0)
    }

    /**
     * Breadth-first walk. Each step maps the current level to all children of its ViewGroups, and
     * takeIf turns an empty level into null, which ends the sequence. flatten then yields every
     * view, starting with the decor view.
     */
    private fun textViews(activity: PremiumActivity): List<TextView> =
        generateSequence(listOf(activity.window.decorView)) { views ->
            views.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }
                .takeIf { it.isNotEmpty() }
        }.flatten().filterIsInstance<TextView>().toList()

    /** Taps "Restore purchases", which re-reads the owned subscriptions. */
    private fun restore(activity: PremiumActivity) {
        // first throws NoSuchElementException if no TextView shows the restore text.
        textViews(activity).first { it.text == activity.getString(R.string.premium_restore) }.performClick()
        idle()
    }
}
