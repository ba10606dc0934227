package app.billing

data class ProductInfo(val productId: String)

/**
 * The Premium plans sold on Google Play and the Terms and Privacy links shown beside them.
 */
data class SubscriptionConfig(
    val plans: Products = Products(ProductInfo("premium_monthly"), ProductInfo("premium_yearly")),
    val termsUrl: String = "https://zeroping.example/terms",
    val privacyUrl: String = "https://zeroping.example/privacy",
)
