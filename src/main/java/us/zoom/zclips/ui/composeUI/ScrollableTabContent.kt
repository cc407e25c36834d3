/*
 * Renders one Material3 Tab per ZClipsTab in list order, with white content when selected and
 * half-alpha white otherwise. A tab is selected only when its position equals selectedIndex, so an
 * index outside the list leaves every tab unselected. Clicks report the tab's position and the tab
 * itself through onClickTab.
 */
package us.zoom.zclips.ui.composeUI

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import us.zoom.videomeetings.R
import us.zoom.zclips.ui.ZClipsTab

private class ScrollableTabContent(
    private val tabs: List<ZClipsTab>,
    private val selectedIndex: Int,
    private val onClickTab: (Int, ZClipsTab) -> Unit,
    private val tabPadding: Dp,
    private val tabFontSize: TextUnit
) {
    @Composable
    operator fun invoke() {
        tabs.forEachIndexed { index, tab ->
            // Each tab is laid out in its own row
            Row {
                // The click lambda is remembered with onClickTab, index and tab as keys, so Tab
                // receives the same instance across recompositions until one of them changes.
                Tab(
                    selected = index == selectedIndex,
                    selectedContentColor = colorResource(R.color.zm_v1_white),
                    unselectedContentColor = colorResource(R.color.zm_v1_white_alpha50),
                    onClick = remember(onClickTab, index, tab) { { onClickTab(index, tab) } }
                ) {
                    // The title is resolved from the tab's string resource, padded horizontally by
                    // tabPadding on both sides.
                    Text(
                        text = stringResource(tab.titleResId),
                        modifier = Modifier.padding(horizontal = tabPadding),
                        fontSize = tabFontSize
                    )
                }
            }
        }
    }
}
