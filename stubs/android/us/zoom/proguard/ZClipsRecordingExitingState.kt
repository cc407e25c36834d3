package us.zoom.proguard

/**
 * Stand-in for the Zoom SDK's clip-recording exit state, which no registry serves: whether the
 * recording screen is leaving.
 */
data class ZClipsRecordingExitingState(
    val exitRecording: Boolean = false
)
