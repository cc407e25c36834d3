/*
 * A no-op dialog action: invoking it does nothing and returns Unit.
 */
package us.zoom.zclips.ui.composeUI

private object GeneralErrorDialogAction : () -> Unit {
    override fun invoke() = Unit
}
