/*
 * Accepts a ZClipsRecordingDialogState and ignores it, returning Unit without any effect.
 */
package us.zoom.zclips.ui.composeUI

import us.zoom.proguard.ZClipsRecordingDialogState

private object PreviewDialogLayerCallback2 : (ZClipsRecordingDialogState) -> Unit {
    override fun invoke(it: ZClipsRecordingDialogState) = Unit
}
