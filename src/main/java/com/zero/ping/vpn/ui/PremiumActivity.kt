/*
 * Builds the premium paywall in code and keeps the views that later updates need. onCreate
 * assembles the layout: a title, three feature lines, two plan rows, a subscribe button, a hidden
 * progress bar, a restore line and a row of links, all inside a ScrollView. Clicks on these views
 * go to listener objects that receive this activity and a kind number. Each plan row carries a
 * "price_<plan>" tag so findViewByTag can locate its price text. After the content is set, billing
 * coroutines start in a MainScope. onDestroy cancels that scope and closes the billing manager.
 */
package com.zero.ping.vpn.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import app.analytics.AnalyticsTracker
import app.billing.BillingManager
import app.billing.EntitlementManager
import app.billing.SubscriptionConfig
import app.config.RemotePolicyProvider
import app.dispatch3.PremiumBillingCoroutine
import app.dispatch3.PremiumClickListener
import app.dispatch3.PremiumColors
import app.dispatch3.PremiumLinkAction
import app.ui.ActionSpan
import app.ui.ClickHandler
import app.ui.LocaleHelper
import com.zero.ping.vpn.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The Premium screen: the monthly and yearly plans and the subscribe button. The billing
 * manager's flows drive it (PremiumStateCollector); once a subscription is owned it shows the
 * active plan instead.
 */
class PremiumActivity : Activity() {
    /**
     * Read once at the end of onCreate to choose which plan row is clicked first. Any value other
     * than "monthly" selects the yearly row.
     */
    var selectedPlan = "yearly"
    /**
     * These four views stay null until onCreate builds the plan rows. addPlanOption fills the
     * radio fields.
     */
    var monthlyOption: View? = null
    var yearlyOption: View? = null
    var monthlyRadio: TextView? = null
    var yearlyRadio: TextView? = null
    var subscribeButton: View? = null
    var loadingView: View? = null
    /**
     * Runs on the main dispatcher, so launched blocks may touch views. onDestroy cancels it.
     */
    val scope = MainScope()
    val subscriptionConfig = SubscriptionConfig()
    /**
     * Assigned at the start of onCreate. onDestroy calls close() on it.
     */
    lateinit var billingManager: BillingManager

    override fun attachBaseContext(newBase: Context) {
        // The wrapped context is what the activity's resources come from, so later getString calls
        // follow LocaleHelper's locale.
        super.attachBaseContext(LocaleHelper.withLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before any view exists, so it is ready when the coroutines launched at the end
        // of onCreate run.
        billingManager = BillingManager(this, subscriptionConfig.plans)
        // The bundle is null only on first creation, so a recreated activity does not log a second
        // paywall_view.
        if (savedInstanceState == null) {
            AnalyticsTracker.INSTANCE.logEvent("paywall_view", mapOf("premium_active" to EntitlementManager.isPremium().toString()))
        }

        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(48), dp(20), dp(24))
        }
        val header = LinearLayout(this).apply { gravity = Gravity.CENTER_VERTICAL }
        header.addView(TextView(this).apply {
            setText(R.string.premium_title)
            textSize = 26f
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(PremiumColors.navy)
        }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        header.addView(Button(this).apply {
            setText(R.string.nav_back)
            setOnClickListener(PremiumClickListener(this@PremiumActivity, 2))
        })
        layout.addView(header)
        layout.addView(createSpacer(16))
        for (feature in listOf(R.string.premium_feature_no_ads, R.string.premium_feature_priority, R.string.premium_feature_faster)) {
            layout.addView(TextView(this).apply {
                text = "✓  ${getString(feature)}"
                textSize = 15f
                setTextColor(PremiumColors.navy)
                setPadding(dp(8), dp(6), dp(8), dp(6))
            })
        }
        layout.addView(createSpacer(24))
        monthlyOption = addPlanOption(layout, "monthly", R.string.premium_monthly)
        layout.addView(createSpacer(12))
        yearlyOption = addPlanOption(layout, "yearly", R.string.premium_yearly)
        layout.addView(createSpacer(24))
        subscribeButton = Button(this).apply {
            setText(R.string.premium_subscribe)
            // Enabled once the owned purchases have been read.
            isEnabled = false
            setOnClickListener(PremiumClickListener(this@PremiumActivity, 3))
        }
        layout.addView(subscribeButton)
        // Starts hidden. Nothing in onCreate shows it.
        loadingView = ProgressBar(this).apply { visibility = View.GONE }
        layout.addView(loadingView)
        layout.addView(TextView(this).apply {
            setText(R.string.premium_restore)
            gravity = Gravity.CENTER
            setTextColor(PremiumColors.blue)
            setPadding(dp(8), dp(12), dp(8), dp(12))
            setOnClickListener(PremiumClickListener(this@PremiumActivity, 4))
        }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val links = SpannableStringBuilder()
        // Each label's index is handed to PremiumLinkAction, so the list order defines indices 0,
        // 1 and 2. The separator goes only between items, giving "A  ·  B  ·  C".
        listOf(R.string.premium_terms, R.string.premium_privacy, R.string.settings_manage_subscription).forEachIndexed { index, label ->
            if (index > 0) links.append("  ·  ")
            // EXCLUSIVE_EXCLUSIVE keeps a span from growing over the separator appended after it.
            links.append(getString(label), ActionSpan(PremiumLinkAction(this, index)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        layout.addView(TextView(this).apply {
            text = links
            gravity = Gravity.CENTER
            textSize = 13f
            setTextColor(PremiumColors.slate)
            // Without LinkMovementMethod, the ActionSpans would not receive taps.
            movementMethod = LinkMovementMethod.getInstance()
        }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setContentView(ScrollView(this).apply {
            setBackgroundColor(Color.WHITE)
            // Stretches the layout to the screen height when the content is shorter than the
            // screen.
            isFillViewport = true
            addView(layout)
        })
        (if (selectedPlan == "monthly") monthlyOption else yearlyOption)?.performClick()

        // Kind 4 collects the purchase state (PremiumStateCollector 3).
        for (kind in listOf(0, 1, 2, 4)) {
            // Launches one block for each of kinds 0, 1, 2 and 4. Kind 3 is not started here. They
            // launch after setContentView and the initial plan click, so the tagged views already
            // exist.
            scope.launch(block = PremiumBillingCoroutine(this, kind))
        }
    }

    /** A plan row: its radio mark, name and price (tagged "price_<plan>" for the collector). */
    private fun addPlanOption(layout: LinearLayout, plan: String, name: Int): View {
        val radio = TextView(this).apply {
            textSize = 20f
            setPadding(0, 0, dp(12), 0)
        }
        // Any plan other than "monthly" is stored as the yearly radio.
        if (plan == "monthly") monthlyRadio = radio else yearlyRadio = radio
        val texts = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        texts.addView(TextView(this).apply {
            setText(name)
            textSize = 16f
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(PremiumColors.navy)
        })
        texts.addView(TextView(this).apply {
            // The tag becomes "price_monthly" or "price_yearly". The text shows the loading string
            // until code outside this method replaces it.
            tag = "price_$plan"
            setText(R.string.premium_loading)
            setTextColor(PremiumColors.slate)
        })
        val option = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(16), dp(14), dp(16), dp(14))
            addView(radio)
            addView(texts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            // The row passes its plan string to ClickHandler, so a tap identifies which plan was
            // chosen.
            setOnClickListener(ClickHandler(this@PremiumActivity, 3, plan))
        }
        layout.addView(option, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return option
    }

    /**
     * Sets isSelected together with the drawable. A selected row gets a light fill and a blue
     * stroke; an unselected row is white with a pale border, both with a 2 dp stroke.
     */
    fun updateOptionBackground(view: View, selected: Boolean) {
        view.isSelected = selected
        view.background = if (selected) {
            createRoundedBackground(this, Color.rgb(240, 246, 255), PremiumColors.blue, 2)
        } else {
            createRoundedBackground(this, Color.WHITE, Color.rgb(209, 222, 244), 2)
        }
    }

    /** Terms and Privacy are pages of the official site that the remote client settings name. */
    fun openLink(key: String) {
        // If buildApiUrl returns null, nothing is opened.
        val url = RemotePolicyProvider.getSystemConfig(this).buildApiUrl(key) ?: return
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** Google Play's subscriptions page for this app. */
    fun openSubscriptionManagement() {
        // The package name query points the page at this app's subscription.
        val url = "https://play.google.com/store/account/subscriptions?package=$packageName"
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Scales by screen density and truncates. At density 2.75, dp(15) gives 41.25, which becomes
     * 41.
     */
    fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    fun createSpacer(heightDp: Int) = View(this).apply {
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(heightDp))
    }

    override fun onDestroy() {
        // Coroutines are cancelled first, then the billing manager is closed, and only then does
        // the activity finish destroying.
        scope.cancel()
        billingManager.close()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun createRoundedBackground(context: Context, fill: Int, stroke: Int, strokeDp: Int): Drawable =
            GradientDrawable().apply {
                val density = context.resources.displayMetrics.density
                // The radius is 14 dp in pixels. The stroke width truncates strokeDp × density: 2
                // dp at density 3 gives 6 px.
                cornerRadius = 14 * density
                setColor(fill)
                setStroke((strokeDp * density).toInt(), stroke)
            }

        /**
         * findViewWithTag checks root and its descendants and returns the first view whose tag
         * equals the given one, or null.
         */
        @JvmStatic
        fun findViewByTag(root: View, tag: String): View? = root.findViewWithTag(tag)
    }
}
