/*
 * Each call builds a new ZClipsRecordingDialogState with cancel set true; unnamed parameters keep
 * their defaults.
 */
package us.zoom.zclips.ui.composeUI

import us.zoom.proguard.ZClipsRecordingDialogState

private object PreviewDialogLayerState : () -> ZClipsRecordingDialogState {
    override fun invoke() =
        ZClipsRecordingDialogState(
            cancel = true
        )
}
