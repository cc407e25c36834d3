/*
 * Wraps one store listing page. The JSON key contains a hyphen, so the outer field is mapped to it
 * by an explicit serialized name.
 */
package com.galridex.reader.models

import com.galridex.reader.entities.BookEntity
import com.google.gson.annotations.SerializedName

/**
 * One page of a store listing: the items under "sub-home".
 */
data class SubFilterResponse(
    @SerializedName("sub-home") val subHome: Page? = null,
) {
    data class Page(
        val data: List<BookEntity>? = null,
    )
}
