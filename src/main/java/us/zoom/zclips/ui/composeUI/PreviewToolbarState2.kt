/*
 * Each call builds a toolbar state with resume and finish hidden and finishCountDown "3", leaving
 * unnamed parameters at defaults.
 */
package us.zoom.zclips.ui.composeUI

import us.zoom.proguard.ZClipsRecordingToolbarState

private object PreviewToolbarState2 : () -> ZClipsRecordingToolbarState {
    override fun invoke() =
        ZClipsRecordingToolbarState(
            isShowResume = false,
            isShowFinish = false,
            finishCountDown = "3"
        )
}
