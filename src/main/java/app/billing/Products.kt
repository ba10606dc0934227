/*
 * Holds the optional monthly and yearly product details; either may be null.
 */
package app.billing

data class Products(
    val monthly: ProductInfo?,
    val yearly: ProductInfo?,
)
