package com.galridex.reader.models

/**
 * Reply to a time update of a course: the time now recorded for the item, in seconds.
 */
data class UpdateTimeResponse(
    val status: Boolean,
    val totalTime: Long
)
