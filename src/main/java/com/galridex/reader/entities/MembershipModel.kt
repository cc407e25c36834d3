package com.galridex.reader.entities

/**
 * The organisation's membership as the backend sends it: title, cover, benefits, the plans
 * (subscriptions) with their prices, the currency, which plan to recommend, and whether it is the
 * first membership version (memV1), which any payment gateway may sell.
 */
data class MembershipModel(
    val id: String? = null,
    val title: String? = null,
    val coverImageUrl: String? = null,
    val benefits: List<String>? = null,
    val subscriptions: List<Subscription>? = null,
    val currency: String? = null,
    val recommendedPlan: String? = null,
    val memV1: Boolean = false,
)
