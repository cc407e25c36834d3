package com.galridex.reader.models

/**
 * A page of live sessions, with how many match in all.
 */
data class LiveSessionsListResponse(
    val data: ArrayList<LiveSessionModel>?,
    val total: Int
)
