package app.billing

/**
 * A failed purchase, holding a message and numeric code with data-class equality.
 */
data class BillingError(val message: String, val code: Int) : BillingResult()
