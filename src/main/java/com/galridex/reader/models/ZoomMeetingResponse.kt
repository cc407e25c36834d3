package com.galridex.reader.models

/**
 * How to join a live session's meeting: its join link, the meeting host's participant token
 * (webinars), or the Zoom meeting id, password and SDK credentials.
 */
data class ZoomMeetingResponse(
    val url: String?,
    val dyteAuthToken: String?,
    val meetingId: String?,
    val meetingPassword: String?,
    val jwtToken: String?,
    val sdkkey: String?,
    val sdksecret: String?
)
