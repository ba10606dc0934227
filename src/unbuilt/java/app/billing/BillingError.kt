package app.billing

sealed class BillingError {
    /**
     * Sole variant, holding a message and numeric code with data-class equality.
     */
    data class Error(val message: String, val code: Int) : BillingError()
}
