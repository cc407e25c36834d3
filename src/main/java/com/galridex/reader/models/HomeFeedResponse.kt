/*
 * Describes the home feed as ordered sections, each tagged by a type string that decides which of
 * its three lists the screen reads.
 */
package com.galridex.reader.models

import com.galridex.reader.entities.BookEntity

/**
 * The home feed of the store, section by section in display order. Each section has a type
 * (torvobex.FeedItemType api names: "category", "course", "package", "store_offers", "footer",
 * ...), a title, and the list its type shows.
 */
data class HomeFeedResponse(
    val data: List<Section>? = null,
) {
    /**
     * Every field defaults to null, so the lists that a section's type does not use stay null.
     */
    data class Section(
        val type: String? = null,
        val title: String? = null,
        val categories: List<HomeFeedCategories>? = null,
        val courses: List<BookEntity>? = null,
        val offers: List<StoreOffersItem>? = null,
    )
}
