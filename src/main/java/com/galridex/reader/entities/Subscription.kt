package com.galridex.reader.entities

/**
 * One plan of the membership: its id, its recur period ("monthly", "quarterly", "yearly"), whether
 * it is sold, its amount, its discount in percent and the amount after the discount.
 */
data class Subscription(
    val id: String? = null,
    val subscriptionRecurPeriod: String = "",
    val enabled: Boolean? = null,
    val subscriptionAmount: Double? = null,
    val subscriptionDiscount: Double? = null,
    val subscriptionDiscountedAmount: Double? = null,
)
