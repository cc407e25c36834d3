/*
 * Holds the library's filter list, where each filter is an id with a title and every field is
 * nullable.
 */
package com.galridex.reader.models

/**
 * The filters the library can be narrowed by: each with its id and title.
 */
data class LibraryFilterModel(
    val data: List<Filter>? = null,
) {
    data class Filter(
        val id: String? = null,
        val title: String? = null,
    )
}
