package com.galridex.reader.models

/**
 * A promo code the backend offers for an order: the code, what it says about itself and the
 * discount it would give.
 */
data class ApplicablePromoCodesItem(
    val code: String? = null,
    val description: String? = null,
    val discount: Double? = null,
)
