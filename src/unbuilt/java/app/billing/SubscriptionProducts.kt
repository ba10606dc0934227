/*
 * Holds optional monthly and yearly product configs with a shortened toString.
 */
package app.billing

internal data class SubscriptionProducts(
    val monthly: ProductConfig?,
    val yearly: ProductConfig?
) {
    override fun toString(): String = "Products(monthly=$monthly, yearly=$yearly)"
}
