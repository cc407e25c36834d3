/*
 * Holds a tab's display name and a click handler that receives an Int.
 */
package us.zoom.zclips.ui.composeUI

data class TabModel(
    val name: String = "",
    val onClick: (Int) -> Unit = {}
)
