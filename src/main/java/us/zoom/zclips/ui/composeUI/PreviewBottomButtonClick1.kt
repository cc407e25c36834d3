/*
 * A no-op click handler: invoking it does nothing and returns Unit.
 */
package us.zoom.zclips.ui.composeUI

private object PreviewBottomButtonClick1 : () -> Unit {
    override fun invoke() = Unit
}
