/*
 * Each call builds a new ZClipsRecordingExitingState with exitRecording set true; unnamed
 * parameters keep their defaults.
 */
package us.zoom.zclips.ui.composeUI

import us.zoom.proguard.ZClipsRecordingExitingState

private object PreviewExitingLayerState : () -> ZClipsRecordingExitingState {
    override fun invoke() =
        ZClipsRecordingExitingState(
            exitRecording = true
        )
}
