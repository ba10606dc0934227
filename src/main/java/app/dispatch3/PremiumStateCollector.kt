/*
 * Reacts to values emitted by billing-related flows and updates the premium screen, with the int
 * given at construction saying which kind of value arrives. Action 0 takes a Boolean and, when it
 * is true, replaces the whole content view with a current-plan screen built in code. Action 1
 * takes a Boolean and enables the subscribe button. Action 2 takes a map from product ID to
 * product details and writes prices into tagged text views. Any other action takes a BillingResult
 * and toggles the loading view and the subscribe button. Buttons it builds use
 * PremiumClickListener, and a successful purchase starts PremiumBillingCoroutine in the activity's
 * scope.
 */
package app.dispatch3

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import app.billing.BillingError
import app.billing.BillingResult
import app.billing.EntitlementManager
import app.billing.PurchaseCanceled
import app.billing.PurchasePending
import app.billing.PurchaseSuccess
import com.android.billingclient.api.ProductDetails
import com.zero.ping.vpn.R
import com.zero.ping.vpn.ui.PremiumActivity
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class PremiumStateCollector(
    private val activity: PremiumActivity,
    private val action: Int
) : FlowCollector<Any> {
    /**
     * Each value is cast to the type its action expects, so pairing an action with a flow of
     * another type throws ClassCastException on the first emission.
     */
    override suspend fun emit(value: Any) {
        when (action) {
            0 -> {
                // A false value does nothing and the current screen stays. Each true value builds
                // a new view tree and replaces the previous content.
                if (value as Boolean) {
            val root = ScrollView(activity).apply {
                setBackgroundColor(Color.WHITE)
                isFillViewport = true
            }
            val layout = LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                setPadding(activity.dp(20), activity.dp(48), activity.dp(20), activity.dp(24))
            }

            val title = TextView(activity).apply {
                text = activity.getString(R.string.premium_current_plan)
                textSize = 26f
                typeface = android.graphics.Typeface.DEFAULT_BOLD
                setTextColor(PremiumColors.navy)
            }

            val backButton = TextView(activity).apply {
                text = activity.getString(R.string.nav_back)
                textSize = 14f
                setTypeface(android.graphics.Typeface.DEFAULT_BOLD)
                gravity = Gravity.CENTER
                setTextColor(PremiumColors.blue)
                background = PremiumActivity.createRoundedBackground(activity, Color.WHITE, Color.rgb(209, 222, 244), 2)
                setPadding(activity.dp(16), activity.dp(8), activity.dp(16), activity.dp(8))
                isClickable = true
                isFocusable = true
                minWidth = activity.dp(86)
                // PremiumClickListener with action 0 finishes the activity.
                setOnClickListener(PremiumClickListener(activity, 0))
            }

            val headerRow = LinearLayout(activity).apply {
                gravity = Gravity.CENTER_VERTICAL
                // Zero width with weight 1 lets the title take all the space left after the back
                // button, which keeps its wrap-content width and a fixed 44dp height.
                addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                addView(backButton, ViewGroup.LayoutParams.WRAP_CONTENT, activity.dp(44))
            }
            layout.addView(headerRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layout.addView(activity.createSpacer(48))

            // Check icon
            layout.addView(TextView(activity).apply {
                text = "✓"
                textSize = 48f
                setTextColor(PremiumColors.teal)
                gravity = Gravity.CENTER
            })

            layout.addView(activity.createSpacer(12))

            layout.addView(TextView(activity).apply {
                text = activity.getString(R.string.premium_active)
                textSize = 18f
                typeface = android.graphics.Typeface.DEFAULT_BOLD
                setTextColor(PremiumColors.navy)
                gravity = Gravity.CENTER
            })

            layout.addView(activity.createSpacer(32))

            // Plan card
            val planCard = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                background = PremiumActivity.createRoundedBackground(activity, Color.rgb(240, 246, 255), Color.rgb(209, 222, 244), 2)
                setPadding(activity.dp(16), activity.dp(14), activity.dp(16), activity.dp(14))
            }

            planCard.addView(TextView(activity).apply {
                text = activity.getString(R.string.premium_plan_label)
                textSize = 14f
                setTextColor(PremiumColors.slate)
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

            planCard.addView(TextView(activity).apply {
                // A missing preferences object or key gives the empty string. The when below
                // compares the ID with the monthly plan ID first, then the yearly one. A plan with
                // no config entry compares against null and never matches, so an unmatched ID
                // shows the generic current-plan label.
                val productId = EntitlementManager.prefs?.getString("product_id", "") ?: ""
                val planName = when (productId) {
                    activity.subscriptionConfig.plans.monthly?.productId -> activity.getString(R.string.premium_monthly)
                    activity.subscriptionConfig.plans.yearly?.productId -> activity.getString(R.string.premium_yearly)
                    else -> activity.getString(R.string.premium_current_plan)
                }
                text = planName
                textSize = 16f
                typeface = android.graphics.Typeface.DEFAULT_BOLD
                setTextColor(PremiumColors.navy)
            })

            layout.addView(planCard, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            layout.addView(activity.createSpacer(24))

            // Features
            val features = listOf(
                activity.getString(R.string.premium_feature_no_ads),
                activity.getString(R.string.premium_feature_priority),
                activity.getString(R.string.premium_feature_faster)
            )
            for (feature in features) {
                layout.addView(TextView(activity).apply {
                    text = "✓  $feature"
                    textSize = 15f
                    setTextColor(PremiumColors.navy)
                    setPadding(activity.dp(8), activity.dp(6), activity.dp(8), activity.dp(6))
                }, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            layout.addView(activity.createSpacer(32))

            // Manage button
            val manageBtn = TextView(activity).apply {
                text = activity.getString(R.string.settings_manage_subscription)
                textSize = 16f
                typeface = android.graphics.Typeface.DEFAULT_BOLD
                setTextColor(PremiumColors.blue)
                gravity = Gravity.CENTER
                background = PremiumActivity.createRoundedBackground(activity, Color.WHITE, PremiumColors.blue, 2)
                setPadding(activity.dp(16), activity.dp(14), activity.dp(16), activity.dp(14))
                // PremiumClickListener with action 1 opens subscription management.
                setOnClickListener(PremiumClickListener(activity, 1))
            }
            layout.addView(manageBtn, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            root.addView(layout)
            // Replaces the activity's whole content, so views from the previous layout, such as
            // the tagged price views, are no longer part of the displayed hierarchy.
            activity.setContentView(root)
                }
            }
            1 -> {
                if (value as Boolean) {
            // Only true enables the button. False leaves it as it was, and a null subscribeButton
            // is skipped.
            activity.subscribeButton?.isEnabled = true
                }
            }
            2 -> {
                @Suppress("UNCHECKED_CAST")
                (value as Map<String, ProductDetails>).forEach { (productId, details) ->
                val pricing = details.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList
                // The recurring price is the last phase with a non-zero amount. For phases [free
                // for P1W, paid monthly], that is the paid monthly phase.
                val recurringPhase = pricing?.lastOrNull { it.priceAmountMicros > 0 }
                var price = recurringPhase?.formattedPrice

                // Check for free trial
                val trialPhase = pricing?.firstOrNull { it.priceAmountMicros == 0L }
                if (recurringPhase != null && trialPhase != null) {
                    val periodStr = trialPhase.billingPeriod
                    // Parse PnD (e.g. "P3D") or PnW (e.g. "P1W") using regex
                    val match = java.util.regex.Pattern.compile("^P(\\d+)([DW])$").matcher(periodStr ?: "")
                    if (match.matches()) {
                        // toIntOrNull returns null for a digit run too large for Int, which skips
                        // the trial text.
                        val count = match.group(1).toIntOrNull()
                        val days = when (match.group(2)) {
                            "D" -> count
                            "W" -> count?.times(7)
                            else -> null
                        }
                        if (days != null) {
                            // days picks the plural form and is also the first format argument,
                            // followed by the recurring formatted price.
                            price = activity.resources.getQuantityString(R.plurals.premium_free_trial_then_price, days, days, price)
                        }
                    }
                }

                // price is null when no paid phase exists, so the price views stay untouched even
                // if a trial phase exists.
                if (price != null) {
                    // Match the product ID against the configured plans
                    val isMonthly = productId == activity.subscriptionConfig.plans.monthly?.productId
                    val isYearly = productId == activity.subscriptionConfig.plans.yearly?.productId

                    // Products matching neither configured plan are ignored. The views are found
                    // by tag under the decor view, so a missing view, or one that is not a
                    // TextView, skips the update.
                    val textView = when {
                        isMonthly -> PremiumActivity.findViewByTag(activity.window.decorView, "price_monthly") as? TextView
                        isYearly -> PremiumActivity.findViewByTag(activity.window.decorView, "price_yearly") as? TextView
                        else -> null
                    }
                    textView?.text = price
                }
        }
            }
            else -> {
                // Every state sets the loading view and the subscribe button, so the UI reflects
                // only the latest result.
                when (val state = value as BillingResult) {
            is PurchasePending -> {
                activity.loadingView?.visibility = View.VISIBLE
                activity.subscribeButton?.isEnabled = false
            }
            is PurchaseSuccess -> {
                activity.loadingView?.visibility = View.GONE
                activity.subscribeButton?.isEnabled = true
                Toast.makeText(activity, activity.getString(R.string.premium_thank_you), Toast.LENGTH_LONG).show()
                // PremiumBillingCoroutine with action 3 is passed as the coroutine block and runs
                // in activity.scope.
                activity.scope.launch(block = PremiumBillingCoroutine(activity, 3))
            }
            is BillingError -> {
                activity.loadingView?.visibility = View.GONE
                activity.subscribeButton?.isEnabled = true
                // An error whose message is exactly "User canceled" shows no toast. Every other
                // error shows its message.
                if (state.message != "User canceled") {
                    Toast.makeText(activity, state.message, Toast.LENGTH_SHORT).show()
                }
            }
            is PurchaseCanceled -> {
                activity.loadingView?.visibility = View.GONE
                // After a cancel, the button is enabled only if the billing manager reports ready,
                // so a cancel before setup finishes keeps it disabled.
                activity.subscribeButton?.isEnabled = activity.billingManager.ready.value
            }
        }
            }
        }
    }
}
