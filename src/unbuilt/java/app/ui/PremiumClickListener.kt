/*
 * Click handler for the premium screen whose behaviour is fixed by the integer action given at
 * construction. Actions 0 and 2 close the activity, 1 opens subscription settings, 3 starts a
 * purchase and any other value calls e() on billingManager. The purchase path resolves the
 * selected plan to a product id, looks up its details, checks that the store client is ready,
 * picks an offer token, builds the product params and launches the purchase flow. Each failed
 * check either shows a toast, sets a BillingError on the purchase state flow or reports through
 * ErrorReporter. PremiumStateCollector observes the PurchaseState values set here and updates the
 * loading view and subscribe button.
 */
package app.ui

import android.text.TextUtils
import android.view.View
import android.widget.Toast
import app.billing.BillingError
import app.billing.PurchaseIdle
import app.billing.PurchaseInProgress
import app.billing.PurchaseState
import app.dispatch3.ErrorReporter
import app.session.UpdateParams
import com.google.android.gms.internal.play_billing.r_2
import com.zero.ping.vpn.R
import com.zero.ping.vpn.ui.PremiumActivity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import purchase.ProductParamsBuilder
import store.ProductParams
import store.StoreClient
import store.StoreProduct
import app.browser.CustomTabsBuilder
import java.util.ArrayList

class PremiumClickListener(
    private val activity: PremiumActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (action) {
            0 -> activity.finish()
            1 -> activity.openSubscriptionSettings()
            2 -> activity.finish()
            3 -> {
                // Only "monthly" and "yearly" map to a product id; any other plan, or a plan with
                // no configured product, gives null and the error toast.
                val planConfig = when (activity.selectedPlan) {
                    "monthly" -> activity.subscriptionConfig.products.monthly?.productId
                    "yearly" -> activity.subscriptionConfig.products.yearly?.productId
                    else -> null
                }
                if (planConfig == null) {
                    Toast.makeText(activity, activity.getString(R.string.premium_error), Toast.LENGTH_SHORT).show()
                } else {
                    // Looked up by product id; a miss shows the loading message and leaves the
                    // purchase state untouched.
                    val productDetails = (activity.billingManager.d as StateFlow<Map<String, StoreProduct>>).value[planConfig]
                    if (productDetails == null) {
                        Toast.makeText(activity, activity.getString(R.string.premium_loading), Toast.LENGTH_SHORT).show()
                    } else {
                        val loadingState = activity.billingManager.e as MutableStateFlow<PurchaseState>
                        // The state is reset to PurchaseIdle on every click, so a leftover error
                        // or success from an earlier attempt is cleared first.
                        loadingState.value = PurchaseIdle
                        val loadingState2 = activity.billingManager.a as StoreClient?
                        if (loadingState2 == null || !loadingState2.isReady()) {
                            // A null or not-ready client ends the attempt with error code -1 and
                            // no launch.
                            loadingState.value = BillingError("Billing client not ready", -1)
                        } else {
                            // InProgress is set before the offer check, so a product without
                            // offers goes straight from InProgress to BillingError.
                            loadingState.value = PurchaseInProgress
                            val offers = productDetails.offerDetails
                            // Only the first offer's token is used; a null or empty offer list
                            // ends in the error below.
                            val firstOffer = offers?.firstOrNull()
                            val offerToken = firstOffer?.token
                            if (offerToken == null) {
                                loadingState.value = BillingError("No subscription offer available", -1)
                            } else {
                                val paramsBuilder = ProductParamsBuilder()
                                paramsBuilder.product = productDetails
                                // Whenever the purchase goes ahead, the first offer's token set
                                // below replaces this value.
                                if (productDetails.oneTimeOffer() != null && productDetails.oneTimeOffer().token != null) {
                                    paramsBuilder.offerToken = productDetails.oneTimeOffer().token
                                }
                                // A non-null but empty token reaches the else branch and is only
                                // reported, leaving the state at InProgress.
                                if (!TextUtils.isEmpty(offerToken)) {
                                    paramsBuilder.offerToken = offerToken
                                    val productParamsList = ArrayList(listOf(ProductParams(paramsBuilder)))
                                    if (productParamsList.isEmpty()) {
                                        ErrorReporter.report("Details of the products must be provided.")
                                    } else {
                                        // A null entry reports and returns from onClick with the
                                        // state still at InProgress.
                                        for (params in productParamsList) {
                                            if (params == null) {
                                                ErrorReporter.report("ProductDetailsParams cannot be null.")
                                                return
                                            }
                                        }
                                        val customTabsBuilder = CustomTabsBuilder(0)
                                        // optString returns an empty string for a missing key, so
                                        // btnStyle is true only when the first product's JSON has
                                        // a non-empty packageName.
                                        customTabsBuilder.btnStyle = !productParamsList.isEmpty() && !productParamsList[0].product.json.optString("packageName").isEmpty()
                                        val hasOldPurchaseInfo = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null)
                                        val externalIdEmpty = TextUtils.isEmpty(null)
                                        if (hasOldPurchaseInfo && !externalIdEmpty) {
                                            ErrorReporter.report("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.")
                                        } else {
                                            customTabsBuilder.updateParams = UpdateParams(23)
                                            customTabsBuilder.extras = ArrayList()
                                            customTabsBuilder.cache = r_2.u(productParamsList)
                                            // The client is read again here; if it is null, no
                                            // purchase is launched and the state stays at
                                            // InProgress.
                                            val client = activity.billingManager.a as StoreClient?
                                            client?.launchPurchase(activity, customTabsBuilder)
                                        }
                                    }
                                } else {
                                    ErrorReporter.report("offerToken can not be empty")
                                }
                            }
                        }
                    }
                }
            }
            else -> activity.billingManager.e()
        }
    }
}
