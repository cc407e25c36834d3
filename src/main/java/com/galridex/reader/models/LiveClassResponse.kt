package com.galridex.reader.models

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * A course's live class item: its resource (type, link, times, messages...), the chat token and
 * the seconds left until it goes live.
 */
data class LiveClassResponse(
    @SerializedName("galridex:resource") val resource: JsonObject?,
    val chatToken: String?,
    val secondsTillLive: Long
)
