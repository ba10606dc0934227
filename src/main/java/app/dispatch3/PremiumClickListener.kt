/*
 * Handles taps on the premium screen, with the int passed at construction choosing what a tap
 * does. For a purchase, it turns the selected plan into a product ID and looks up that product's
 * loaded details in the billing manager. It then writes each step and any error into
 * billingManager.purchaseResult and starts the billing flow, so whatever observes that state sees
 * the progress.
 */
package app.dispatch3

import android.view.View
import android.widget.Toast
import app.billing.BillingError
import app.billing.PurchaseCanceled
import app.billing.PurchasePending
import com.android.billingclient.api.BillingFlowParams
import com.zero.ping.vpn.R
import com.zero.ping.vpn.ui.PremiumActivity

/**
 * action selects the behaviour: 0 and 2 finish the activity, 1 opens subscription management, 3
 * starts a purchase of the selected plan, and anything else calls billingManager.refresh().
 */
class PremiumClickListener(
    private val activity: PremiumActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> activity.finish()
            1 -> activity.openSubscriptionManagement()
            2 -> activity.finish()
            3 -> {
                // Only "monthly" and "yearly" are recognised. Any other plan, or a plan with no
                // config entry, gives null and shows an error toast.
                val productId = when (activity.selectedPlan) {
                    "monthly" -> activity.subscriptionConfig.plans.monthly?.productId
                    "yearly" -> activity.subscriptionConfig.plans.yearly?.productId
                    else -> null
                }

                if (productId == null) {
                    Toast.makeText(activity, activity.getString(R.string.premium_error), Toast.LENGTH_SHORT).show()
                    return
                }

                // Details are missing until the billing manager has loaded products, so a tap
                // before then shows a loading toast and starts nothing.
                val productDetails = activity.billingManager.products.value[productId]
                if (productDetails == null) {
                    Toast.makeText(activity, activity.getString(R.string.premium_loading), Toast.LENGTH_SHORT).show()
                    return
                }

                // Reset the purchase state, then start the billing flow for the first subscription offer
                val billingManager = activity.billingManager
                val purchaseState = billingManager.purchaseResult
                purchaseState.value = PurchaseCanceled
                val client = billingManager.client
                // A client that is null or not ready stops here with error code -1, and no flow is
                // launched.
                if (client == null || !client.isReady) {
                    purchaseState.value = BillingError("Billing client not ready", -1)
                    return
                }
                purchaseState.value = PurchasePending
                // Only the first subscription offer is used. A product with no offer list, or an
                // empty one, ends in an error state.
                val offerToken = productDetails.subscriptionOfferDetails?.firstOrNull()?.offerToken
                if (offerToken == null) {
                    purchaseState.value = BillingError("No subscription offer available", -1)
                    return
                }
                val flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(
                        listOf(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(offerToken)
                                .build()
                        )
                    )
                    .build()
                // The state is left at PurchasePending after the launch, and the value returned by
                // launchBillingFlow is not read here.
                billingManager.client?.launchBillingFlow(activity, flowParams)
            }
            else -> {
                activity.billingManager.refresh()
            }
        }
    }
}
