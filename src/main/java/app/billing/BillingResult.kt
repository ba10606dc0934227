package app.billing

/**
 * The Premium screen's purchase state. PurchaseCanceled is also the idle state that a new
 * purchase attempt starts from.
 */
sealed class BillingResult

object PurchaseCanceled : BillingResult()

object PurchasePending : BillingResult()

object PurchaseSuccess : BillingResult()
