/*
 * Each call builds a toolbar state with audio hidden and disabled while NED is shown and enabled;
 * unnamed parameters keep their defaults.
 */
package us.zoom.zclips.ui.composeUI

import us.zoom.proguard.ZClipsRecordingToolbarState

private object PreviewToolbarState3 : () -> ZClipsRecordingToolbarState {
    override fun invoke() =
        ZClipsRecordingToolbarState(
            isShowAudio = false,
            isAudioEnable = false,
            isShowNED = true,
            isNEDEnable = true
        )
}
