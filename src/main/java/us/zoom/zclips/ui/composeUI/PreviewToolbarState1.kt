/*
 * Each call builds a toolbar state with pause hidden, finish shown and an empty finishCountDown,
 * leaving unnamed parameters at defaults.
 */
package us.zoom.zclips.ui.composeUI

import us.zoom.proguard.ZClipsRecordingToolbarState

private object PreviewToolbarState1 : () -> ZClipsRecordingToolbarState {
    override fun invoke() =
        ZClipsRecordingToolbarState(
            isShowPause = false,
            isShowFinish = true,
            finishCountDown = ""
        )
}
