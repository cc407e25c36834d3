package app.assessment

/**
 * Prices as the checkout shows them: a whole amount without decimals, any other with two.
 */
object PriceFormatter {

    /** 250.0 gives "250", 99.5 gives "99.50"; no price gives "0". */
    @JvmStatic
    fun formatPrice(price: Double?): String = (price ?: 0.0).toAmountString()
}
