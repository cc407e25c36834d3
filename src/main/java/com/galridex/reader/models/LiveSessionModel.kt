package com.galridex.reader.models

import com.google.gson.annotations.SerializedName

/**
 * A live session (webinar) as the backend lists it: title, cover, start and end times
 * ("yyyy-MM-dd'T'HH:mm:ss.SSSZ"), status (LiveSessionStatus), price, batch limit with its
 * registrations, whether this user registered, its meeting type ("webinarV2" runs on the meeting
 * host, others on Zoom) and the recording details.
 */
data class LiveSessionModel(
    @SerializedName("_id") val id: String?,
    val title: String?,
    val description: String?,
    val coverPath: String?,
    val startTime: String?,
    val endTime: String?,
    val sessionStatus: String?,
    val type: String?,
    val isPaid: Boolean?,
    val currency: String?,
    val mrp: Int?,
    val price: Int?,
    val batchLimit: Boolean?,
    val batchSize: Int?,
    val registrations: Int,
    val userRegistered: Boolean?,
    val zoomResource: ZoomResource?
)

/**
 * The recording side of a live session: whether its recording is ready, and the link of its
 * whiteboard notes.
 */
data class ZoomResource(
    val recordingCompleted: Boolean?,
    val whiteboardPDFLink: String?
)
