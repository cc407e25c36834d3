/*
 * A tab click handler that takes an index and ZClipsTab and ignores both.
 */
package us.zoom.zclips.ui.composeUI

import us.zoom.zclips.ui.ZClipsTab

private object PreviewScrollableTabClick : (Int, ZClipsTab) -> Unit {
    override fun invoke(index: Int, tab: ZClipsTab) = Unit
}
