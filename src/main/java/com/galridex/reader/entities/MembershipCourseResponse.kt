package com.galridex.reader.entities

/**
 * The courses a membership includes, as the backend lists them (same objects as the store's).
 */
data class MembershipCourseResponse(
    val data: List<BookEntity>? = null,
)
