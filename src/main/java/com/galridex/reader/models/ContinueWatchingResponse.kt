package com.galridex.reader.models

import com.galridex.reader.entities.BookEntity

/**
 * The signed-in user's courses, most recently opened first.
 */
data class ContinueWatchingResponse(
    val data: List<BookEntity>? = null,
)
