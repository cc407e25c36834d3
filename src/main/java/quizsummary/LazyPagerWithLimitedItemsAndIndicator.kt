/*
 * Shows leaderboard tiles six to a page in a horizontal pager, splitting each page into two
 * columns of up to three tiles. Below the pager, when there is more than one page, it draws
 * previous/next arrows and numbered page buttons. The caller owns both pagerState and currentPage
 * and receives every page change through onNavigateToPage; this function only reads them, and
 * swiping is switched off. Page indices passed to the callback are zero-based, while the numbers
 * drawn are one-based.
 */
package quizsummary

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.witbox.courses.R
import activespeaker.LeaderBoardTileData
import kotlin.math.abs

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LazyPagerWithLimitedItemsAndIndicator(modifier: Modifier = Modifier, items: List<LeaderBoardTileData>, currentPage: Int, pagerState:PagerState,onNavigateToPage:(Int)->Unit) {
    val itemsPerPage = 6
    // chunked keeps item order and leaves a shorter last page, so 14 items become pages of 6, 6
    // and 2. An empty list yields no pages, so the pager draws nothing and the indicator below
    // stays hidden.
    val pages = items.chunked(itemsPerPage)

    Column(
    modifier = modifier.wrapContentWidth().fillMaxHeight()
        , verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 0.85 weight shares the column's leftover height with the indicator row's 0.15; when
        // the indicator is hidden, the pager is the only weighted child and takes all of it. With
        // userScrollEnabled false, the visible page moves only when the caller moves pagerState.
        HorizontalPager(
            pageCount = pages.size,
            state = pagerState,
            modifier = Modifier.wrapContentWidth().fillMaxHeight().weight(0.85f),
            pageSize = PageSize.Fill,
            beyondBoundsPageCount = 3,
            verticalAlignment = Alignment.Top,
            userScrollEnabled = false) { page ->

            val pageItems = pages[page]

            Row(modifier = Modifier
                .verticalScroll(rememberScrollState())
                .fillMaxHeight()
                .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top) {

                // Shared between both columns: the second column continues where the first stopped
                var i = 0
                Column(
                    modifier = Modifier
                        .fillMaxHeight()
                        .weight(1f),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Stops at three tiles or at the end of a short page, leaving i on the first
                    // item for the second column; for a page of 5 items the loop ends with i = 3.
                    while(i<3 && i<pageItems.size) {
                        // Name and score share one line only when the page holds three entries or
                        // fewer, which is when the layout has a single column.
                        if(pageItems.size > 3) {
                            LeaderboardTile(leaderBoardTileData = pageItems[i])
                        }else {
                            LeaderboardTile(leaderBoardTileData = pageItems[i], highlighted = true)
                        }
                        i++
                    }
                }

                // A page of three or fewer items skips the second column, so the first column, as
                // the Row's only weighted child, spans the full width.
                if(i < pageItems.size) {
                    Column(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f) ,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Takes the remaining indices, which can only be 3 to 5 because a page
                        // holds at most six items.
                        while(i < pageItems.size) {
                            LeaderboardTile(modifier = Modifier.wrapContentHeight().fillMaxWidth(), leaderBoardTileData = pageItems[i])
                            i++
                        }
                    }
                }

            }

        }

        // The indicator appears only when there are at least two pages; exactly six items fit on
        // one page and show no indicator.
        if (items.size > itemsPerPage) {
            Spacer(modifier = Modifier.size(12.dp))
            Row(
                modifier =  Modifier.fillMaxWidth().weight(0.15f),
               verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                // The arrows step from the caller's currentPage, while the number boxes below
                // highlight from pagerState.currentPage. This arrow is disabled on the first page,
                // so it never sends -1.
                IconButton(
                    onClick = { onNavigateToPage(currentPage-1) },
                    modifier = Modifier.size(16.dp),
                    enabled = currentPage > 0
                ) {
                    Icon(Icons.Default.KeyboardArrowLeft, contentDescription = "PreviousPage")
                }

                // Up to five page numbers around the current page, shifted right near the first page
                val minPage = pagerState.currentPage - 2
                val maxPage = pagerState.currentPage + 2
                val offset = if (minPage < 0) abs(minPage) else 0
                // On page 0, minPage is -2, offset is 2 and startPage is 4, so the loop runs from
                // -2 to 4 and shows pages 1 to 5. On page 5 of seven pages it runs from 3 to 7 and
                // shows pages 4 to 7, because nothing shifts the window near the end.
                val startPage = maxPage + offset

                Spacer(modifier = Modifier.size(8.dp))

                for (i in minPage..startPage) {
                    // Drops window positions that are not real pages, such as the negative ones
                    // near the start or those past the last page.
                    if (i >= 0 && i < pages.size) {
                        Box(
                            modifier = Modifier
                                .size(28.dp)
                                .background(
                                    color = if (i == pagerState.currentPage) Color.Black else Color.White,
                                    shape = RoundedCornerShape(2.dp)
                                ).clickable { onNavigateToPage(i) },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = (i + 1).toString(),
                                style = TextStyle(
                                    color = if (i == pagerState.currentPage) Color.White else Color.Black,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight(400),
                                    fontFamily = FontFamily(Font(R.font.manrope_regular)),
                                    lineHeight = 16.sp
                                )
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.size(8.dp))

                // Disabled on the last page, so the callback never receives pages.size.
                IconButton(
                    onClick = { onNavigateToPage(currentPage+1) },
                    modifier = Modifier.size(16.dp),
                    enabled = currentPage < pages.size-1
                ) {
                    Icon(Icons.Default.KeyboardArrowRight, contentDescription = "NextPage")
                }
            }
        }
    }
}
