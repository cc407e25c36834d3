/*
 * Describes a home feed category card. Each nested course entry carries only an id and what the
 * card needs to pick a cover.
 */
package com.galridex.reader.models

/**
 * A category card of the home feed: its label, how many courses it holds and the first of them
 * (whose cover the card shows).
 */
data class HomeFeedCategories(
    val label: String? = null,
    val count: Int? = null,
    val courses: List<FeedCourse>? = null,
) {
    data class FeedCourse(
        val id: String? = null,
        val coverVersion: Int? = null,
        val defaultCover: String? = null,
    )
}
