/*
 * Collects values from premium-screen flows, with the integer action choosing how each value is
 * applied. Action 0 takes a Boolean and, when true, replaces the whole content view with an
 * active-plan layout. Action 1 enables the subscribe button when true. Action 2 takes the product
 * map and writes the formatted prices into tagged TextViews. Any other action takes a
 * PurchaseState. InProgress shows the loading view and disables the button. Success hides it,
 * shows a thank-you toast and launches PremiumCoroutineBlock with action 3. BillingError hides it
 * and toasts any message except "User canceled". Idle sets the button's enabled state from
 * billingManager.j. Values are cast without checks, so each instance must be attached to a flow of
 * the matching type or emit throws ClassCastException.
 */
package app.ui

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import app.billing.BillingError
import app.billing.EntitlementManager
import app.billing.PurchaseIdle
import app.billing.PurchaseInProgress
import app.billing.PurchaseState
import app.billing.PurchaseSuccess
import com.zero.ping.vpn.R
import com.zero.ping.vpn.ui.PremiumActivity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import runner.BlockingRunner
import store.StoreProduct

class PremiumStateCollector(
    private val activity: PremiumActivity,
    private val action: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (action) {
            // A false value does nothing; the layout is never rebuilt back or removed here.
            0 -> if (value as Boolean) {
                val scrollView = ScrollView(activity).apply { setBackgroundColor(Color.WHITE); isFillViewport = true }
                val content = LinearLayout(activity).apply {
                    orientation = LinearLayout.VERTICAL
                    gravity = Gravity.CENTER_HORIZONTAL
                    setPadding(activity.dpToPx(20), activity.dpToPx(48), activity.dpToPx(20), activity.dpToPx(24))
                }
                // The header row gives the title weight 1 so it fills the width, and the back
                // button gets a fixed 44dp height and a minimum width of 86dp; it closes the
                // screen through action 0.
                content.addView(LinearLayout(activity).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    addView(TextView(activity).apply { text = activity.getString(R.string.premium_current_plan); textSize = 26f; typeface = Typeface.DEFAULT_BOLD; setTextColor(inkColor) }, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                    addView(TextView(activity).apply { text = activity.getString(R.string.nav_back); textSize = 14f; typeface = Typeface.DEFAULT_BOLD; gravity = Gravity.CENTER; setTextColor(accentColor); background = PremiumActivity.createRoundedBackground(activity, Color.WHITE, Color.rgb(209, 222, 244), 2); setPadding(activity.dpToPx(16), activity.dpToPx(8), activity.dpToPx(16), activity.dpToPx(8)); setOnClickListener(PremiumClickListener(activity, 0)); isClickable = true; isFocusable = true; minWidth = activity.dpToPx(86) }, LayoutParams.WRAP_CONTENT, activity.dpToPx(44))
                }, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                content.addView(activity.createSpacer(48))
                content.addView(TextView(activity).apply { text = "\u2713"; textSize = 48f; setTextColor(successColor); gravity = Gravity.CENTER })
                content.addView(activity.createSpacer(12))
                content.addView(TextView(activity).apply { text = activity.getString(R.string.premium_active); textSize = 18f; typeface = Typeface.DEFAULT_BOLD; setTextColor(inkColor); gravity = Gravity.CENTER })
                content.addView(activity.createSpacer(32))
                val planCard = LinearLayout(activity).apply { orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL; background = PremiumActivity.createRoundedBackground(activity, Color.rgb(240, 246, 255), Color.rgb(209, 222, 244), 2); setPadding(activity.dpToPx(16), activity.dpToPx(14), activity.dpToPx(16), activity.dpToPx(14)) }
                planCard.addView(TextView(activity).apply { text = activity.getString(R.string.premium_plan_label); textSize = 14f; setTextColor(mutedColor) }, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                planCard.addView(TextView(activity).apply {
                    // A null prefs object or a missing key yields an empty string, which matches
                    // no configured product id, so the generic current-plan label is shown.
                    val savedProductId = EntitlementManager.prefs?.getString("product_id", "") ?: ""
                    // Compared in order, so if both plans share one product id, the monthly label
                    // wins.
                    val planName = when (savedProductId) { activity.subscriptionConfig.products.monthly?.productId -> activity.getString(R.string.premium_monthly); activity.subscriptionConfig.products.yearly?.productId -> activity.getString(R.string.premium_yearly); else -> activity.getString(R.string.premium_current_plan) }
                    text = planName; textSize = 16f; typeface = Typeface.DEFAULT_BOLD; setTextColor(inkColor)
                })
                content.addView(planCard, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                content.addView(activity.createSpacer(24))
                listOf(activity.getString(R.string.premium_feature_no_ads), activity.getString(R.string.premium_feature_priority), activity.getString(R.string.premium_feature_faster)).forEach { feat ->
                    content.addView(TextView(activity).apply { text = "\u2713  $feat"; textSize = 15f; setTextColor(inkColor); setPadding(activity.dpToPx(8), activity.dpToPx(6), activity.dpToPx(8), activity.dpToPx(6)) }, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                }
                content.addView(activity.createSpacer(32))
                // This button uses action 1, which opens the subscription settings.
                content.addView(TextView(activity).apply { text = activity.getString(R.string.settings_manage_subscription); textSize = 16f; typeface = Typeface.DEFAULT_BOLD; setTextColor(accentColor); gravity = Gravity.CENTER; background = PremiumActivity.createRoundedBackground(activity, Color.WHITE, accentColor, 2); setPadding(activity.dpToPx(16), activity.dpToPx(14), activity.dpToPx(16), activity.dpToPx(14)); setOnClickListener(PremiumClickListener(activity, 1)) }, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                scrollView.addView(content)
                // Replaces the activity's entire previous content view with this layout.
                activity.setContentView(scrollView)
            }

            // A false value never disables the button here; only the PurchaseState branch does.
            1 -> if (value as Boolean) { activity.subscribeButton?.isEnabled = true }
            2 -> (value as Map<String, StoreProduct>).forEach { (pid, details) ->
                val offers = details.offerDetails?.firstOrNull()?.pricing?.phases ?: emptyList()
                // The last phase with a positive price is taken as the paid price; for the phases
                // [free P7D, paid 4.99], paidPrice is "4.99" and the trial phase is the P7D one.
                val paidPrice = offers.filter { it.priceMicros > 0 }.lastOrNull()?.formattedPrice
                if (paidPrice != null) {
                    // The first zero-price phase is treated as the trial.
                    val trialPhase = offers.firstOrNull { it.priceMicros == 0L }
                    val isoDuration = trialPhase?.billingPeriod
                    val formattedPrice = if (isoDuration != null) {
                        // Trial period in ISO 8601 form, days or weeks only
                        val durationMatch = Regex("^P(\\d+)([DW])$").matchEntire(isoDuration)
                        val days = durationMatch?.let { match ->
                            val count = match.groupValues[1].toIntOrNull()
                            // A count too large for Int makes toIntOrNull return null, so days is
                            // null and the plain price is used.
                            when (match.groupValues[2]) { "D" -> count; "W" -> count?.times(7); else -> null }
                        }
                        // days serves both as the quantity that picks the plural form and as the
                        // first format argument, with the price second; "P2W" gives 14 for both.
                        if (days != null) activity.resources.getQuantityString(R.plurals.premium_free_trial_then_price, days, days, paidPrice) else paidPrice
                    } else paidPrice
                    // Product ids other than the monthly and yearly ones are ignored, and as?
                    // yields null when the tagged view is not a TextView, so nothing is written.
                    val findById = when (pid) { activity.subscriptionConfig.products.monthly?.productId -> PremiumActivity.findChildByTag(activity.window.decorView, "price_monthly"); activity.subscriptionConfig.products.yearly?.productId -> PremiumActivity.findChildByTag(activity.window.decorView, "price_yearly"); else -> null } as? TextView
                    findById?.text = formattedPrice
                }
            }

            else -> when (val state = value as PurchaseState) {
                is PurchaseInProgress -> { activity.loadingView?.visibility = View.VISIBLE; activity.subscribeButton?.isEnabled = false }
                is PurchaseSuccess -> { activity.loadingView?.visibility = View.GONE; activity.subscribeButton?.isEnabled = true; Toast.makeText(activity, activity.getString(R.string.premium_thank_you), Toast.LENGTH_LONG).show(); BlockingRunner.launch(activity.scope, null, PremiumCoroutineBlock(activity, null, 3), 3) }
                is BillingError -> { activity.loadingView?.visibility = View.GONE; activity.subscribeButton?.isEnabled = true; if (state.message != "User canceled") Toast.makeText(activity, state.message, Toast.LENGTH_SHORT).show() }
                is PurchaseIdle -> { activity.loadingView?.visibility = View.GONE; activity.subscribeButton?.isEnabled = (activity.billingManager.j as StateFlow<Boolean>).value }
            }
        }
    }
}
