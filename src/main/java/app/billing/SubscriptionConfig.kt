package app.billing

data class ProductInfo(val productId: String)

/**
 * The Premium plans sold on Google Play.
 */
data class SubscriptionConfig(
    val plans: Products = Products(ProductInfo("premium_monthly"), ProductInfo("premium_yearly")),
)
