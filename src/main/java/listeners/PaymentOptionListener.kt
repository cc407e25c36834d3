/*
 * Callback from the payment sheet that carries the chosen payment route as a single boolean.
 */
package listeners

/**
 * Told which way the user chose to pay in the payment options sheet: true for Google Play
 * billing, false for paying directly through the payment gateway.
 */
interface PaymentOptionListener {
    fun onPaymentOptionSelected(isGoogleBilling: Boolean)
}
