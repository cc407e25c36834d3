/*
 * Renders a white, rounded leaderboard card with a title row and a close icon above a paged list
 * of leaderboard tiles. The caller owns the page state: it supplies both the selected page index
 * and the PagerState. An effect keyed on the index animates the pager to that page. Close taps and
 * page navigation requests go back to the caller through callbacks, so this composable keeps no
 * state of its own.
 */
package quizsummary

import activespeaker.LeaderBoardTileData
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.painterResource
import androidx.compose.material.Text
import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import com.witbox.courses.R

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LeaderBoardDialog(
    modifier: Modifier = Modifier,
    leaderBoardTileDataList: List<LeaderBoardTileData>,
    title: String,
    showTopFifty: Boolean,
    onClosePress: () -> Unit,
    selectedPage: Int,
    pagerState: PagerState,
    onNavigateToPage: (Int) -> Unit,
) {
    // Keyed on selectedPage, so the animated scroll starts on first composition and again each
    // time the caller passes a different index; if the key changes mid-animation, Compose cancels
    // the running coroutine and starts a new one toward the latest page.
    LaunchedEffect(selectedPage) {
        pagerState.animateScrollToPage(selectedPage)
    }

    // Modifier order matters here: the border is drawn on the unclipped bounds, clip then limits
    // the white background to the 12dp rounded shape, and padding comes last so the content sits
    // 12dp inside that background.
    Column(
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start,
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .border(BorderStroke(1.dp, Color.White), RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .padding(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().wrapContentHeight()
        ) {
            // With showTopFifty true, a title of "Weekly" is shown as "Weekly (Top 50)"; otherwise
            // the title is shown unchanged.
            Text(
                text = if (showTopFifty) "$title (Top 50)" else title,
                style = TextStyle(
                    color = Color(0xFF3C4852),
                    fontSize = 14.sp,
                    fontFamily = FontFamily(
                        Font(R.font.poppins_semibold)
                    )
                )
            )
            // The weighted spacer takes all leftover width in the row, which pushes the close icon
            // to the right edge whatever the title length.
            Spacer(modifier = Modifier.weight(1f))
            Image(
                painter = painterResource(R.drawable.leaderboard_close_icon),
                contentDescription = "Close icon",
                modifier = Modifier
                    .size(24.dp)
                    .clickable { onClosePress() }
            )
        }
        Spacer(modifier = Modifier.size(12.dp))
        // This dialog scrolls the pager only through the effect above, which runs when
        // selectedPage changes, so the same pagerState must be shared between that effect and this
        // pager.
        LazyPagerWithLimitedItemsAndIndicator(
            items = leaderBoardTileDataList,
            currentPage = selectedPage,
            pagerState = pagerState,
            onNavigateToPage = onNavigateToPage,
            modifier = Modifier.fillMaxWidth().wrapContentHeight()
        )
    }
}
