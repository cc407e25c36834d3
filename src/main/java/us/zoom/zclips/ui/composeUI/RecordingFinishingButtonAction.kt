/*
 * A no-op button action: invoking it does nothing and returns Unit.
 */
package us.zoom.zclips.ui.composeUI

private object RecordingFinishingButtonAction : () -> Unit {
    override fun invoke() = Unit
}
