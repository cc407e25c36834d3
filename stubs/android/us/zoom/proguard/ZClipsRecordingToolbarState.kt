package us.zoom.proguard

/**
 * Stand-in for the Zoom SDK's clip-recording toolbar state, which no registry serves: which
 * toolbar buttons show and are enabled, and the countdown text shown while finishing.
 */
data class ZClipsRecordingToolbarState(
    val isShowPause: Boolean = true,
    val isShowResume: Boolean = true,
    val isShowFinish: Boolean = false,
    val finishCountDown: String = "",
    val isShowAudio: Boolean = true,
    val isAudioEnable: Boolean = true,
    val isShowNED: Boolean = false,
    val isNEDEnable: Boolean = false
)
