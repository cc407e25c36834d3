/*
 * Places the held Placeable at offset (0, 0) with placeRelative, so in right-to-left layouts that
 * origin is mirrored.
 */
package us.zoom.zclips.ui.composeUI

import androidx.compose.ui.layout.Placeable

private class ScrollableTabLayoutMeasure(private val tabs: Placeable) : (Placeable.PlacementScope) -> Unit {
    override fun invoke(placementScope: Placeable.PlacementScope) {
        with(placementScope) {
            tabs.placeRelative(0, 0)
        }
    }
}
