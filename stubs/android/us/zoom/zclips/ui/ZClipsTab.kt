package us.zoom.zclips.ui

/**
 * Stand-in for the Zoom SDK's clips tab, which no registry serves: one tab of the clips screen,
 * shown under the string resource it names.
 */
data class ZClipsTab(
    val titleResId: Int
)
