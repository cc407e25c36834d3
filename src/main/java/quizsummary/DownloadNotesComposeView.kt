/*
 * Renders a "Download Notes" section made of a divider, a heading and a tappable card whose small
 * trailing icon follows a DownloadState. DownloadNotesComposeView lays out the section and passes
 * the state and click callback unchanged to DownloadNotesBox, which draws the card. Neither
 * composable keeps state of its own, so the icon changes only when the caller recomposes with a
 * new DownloadState. Every tap on the card, in any state, goes straight to onDownloadClick.
 */
package quizsummary

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.viewmodels.DownloadState
import com.witbox.courses.R

@Composable
fun DownloadNotesComposeView(
    modifier: Modifier = Modifier,
    downloadNotesUiState: DownloadState,
    onDownloadClick: () -> Unit
) {
    // The caller's modifier is extended here, and the column centres each child horizontally, so
    // the narrower divider and card sit in the middle.
    Column(
        modifier = modifier.fillMaxWidth().wrapContentSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The divider spans three quarters of the column width, for example 270dp in a 360dp
        // column.
        Divider(
            modifier = Modifier.fillMaxWidth(0.75f),
            color = Color.White,
            thickness = 1.dp
        )
        Spacer(modifier = Modifier.size(32.dp))
        Text(
            text = "Download Notes",
            style = TextStyle(
                color = Color.Black,
                fontSize = 14.sp,
                fontWeight = FontWeight(700),
                fontFamily = FontFamily(Font(
                    resId = R.font.manrope_regular,
                    weight = FontWeight.Normal,
                    style = FontStyle.Normal
                )),
                lineHeight = 20.sp,
            ),
        )
        Spacer(modifier = Modifier.size(32.dp))

        // The card takes half the column width, so a 360dp column gives a 180dp card with the
        // fixed 120dp height set inside DownloadNotesBox.
        DownloadNotesBox(
            modifier = Modifier.fillMaxWidth(0.5f),
            downloadNotesUiState,
            onDownloadClick
        )
    }
}

/**
 * Draws the clickable notes card: a book icon above a row holding the "Class notes" label and a
 * 12dp status indicator chosen from the state.
 */
@Composable
fun DownloadNotesBox(
    modifier: Modifier,
    downloadNotesUiState: DownloadState,
    onDownloadClick: () -> Unit
) {
    // Background and border use the same 4dp rounded shape so their edges line up. Clicks are not
    // switched off while Downloading, so repeated taps each reach onDownloadClick.
    Box(modifier.height(120.dp)
        .background(Color(0xFFEEEFFF), shape = RoundedCornerShape(4.dp))
        .border(width = 1.dp, color = Color.White, shape = RoundedCornerShape(4.dp))
        .clickable(
            onClick = { onDownloadClick() }
        ),
        contentAlignment = Alignment.Center
    ) {
        // The column fills the 120dp box and centres its content vertically: 40dp icon, 12dp gap,
        // then the label row.
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Image(
                painter = painterResource(id = R.drawable.open_book),
                contentDescription = "open book icon for notes",
                modifier = Modifier.size(40.dp)
            )
            Spacer(modifier = Modifier.height(12.dp))
            Row(modifier = Modifier.wrapContentHeight(),
                    horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Class notes",
                    textAlign = TextAlign.Center,
                    style = TextStyle(
                        color = Color.Black,
                        fontSize = 12.sp,
                        lineHeight = 16.sp,
                        fontWeight = FontWeight(400),
                        fontFamily = FontFamily(Font(R.font.manrope_regular, FontWeight.Normal, FontStyle.Normal))
                    )
                )
                Spacer(modifier = Modifier.size(8.dp))
                // Idle is matched by equality and the other cases by type. Failed and Idle show
                // the download icon, and only Downloading swaps in the spinner.
                when (downloadNotesUiState) {
                    is DownloadState.Failed, DownloadState.Idle -> {
                        Image(
                            painter = painterResource(id = R.drawable.download_icon_underlined_blue),
                            contentDescription = "download icon",
                            modifier = Modifier.size(12.dp),
                        )
                    }
                    is DownloadState.Downloading -> {
                        // Draws a determinate arc fixed at half progress, 12dp across with a 4dp
                        // stroke. The amount does not come from the state.
                        CircularProgressIndicator(
                            progress = 0.5f,
                            modifier = Modifier.size(12.dp),
                            color = Color.DarkGray,
                            strokeWidth = 4.dp,
                        )
                    }
                    is DownloadState.Successful -> {
                        // Successful uses the same drawable as Idle and Failed, so after a
                        // finished download the card looks the same as before it started.
                        Image(
                            painter = painterResource(id = R.drawable.download_icon_underlined_blue),
                            contentDescription = "download icon",
                            modifier = Modifier.size(12.dp),
                        )
                    }
                }
            }
        }
    }
}
