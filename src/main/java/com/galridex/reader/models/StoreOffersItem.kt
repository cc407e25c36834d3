package com.galridex.reader.models

import java.io.Serializable

/**
 * An offer banner of the store: its image and the course (web URL id) it leads to.
 */
data class StoreOffersItem(
    val imageUrl: String? = null,
    val courseUrl: String? = null,
    val title: String? = null,
) : Serializable
