package us.zoom.proguard

/**
 * Stand-in for the Zoom SDK's clip-recording dialog state, which no registry serves: which
 * recording dialog is up. The app's recording UI builds it with cancel set.
 */
data class ZClipsRecordingDialogState(
    val cancel: Boolean = false
)
