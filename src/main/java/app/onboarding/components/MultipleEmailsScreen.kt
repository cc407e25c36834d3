/*
 * Shows a picker that lets the user choose one address from emailsList and passes the chosen
 * string to onClick. Its only state is a saveable selectedIndex, which starts at 0. Tapping a row
 * writes that index, and the list then recomposes so the row's background and selected flag
 * change. The bottom button reads the same index when pressed, and the back arrow just forwards to
 * onBackPress. All visible strings are read from resources through the hosting Activity.
 */
package app.onboarding.components

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.witbox.courses.R

@Composable
fun MultipleEmailsScreen(onClick: (String) -> Unit, emailsList: List<String>, onBackPress: () -> Unit) {
    // The cast throws ClassCastException unless this composable runs inside an Activity, and the
    // context is used only to read string resources.
    val context = LocalContext.current as Activity
    // rememberSaveable keeps the chosen row across configuration changes such as rotation. Because
    // it defaults to 0, the first email counts as selected before any tap.
    var selectedIndex by rememberSaveable {
        mutableStateOf(0)
    }
    // Both families are built from bundled font resources and fed into the TextStyles below. The
    // bold family also serves the 500-weight subtitle.
    val manropeBold = FontFamily(Font(R.font.manrope_bold))
    val manropeRegular = FontFamily(Font(R.font.manrope_regular))
    Box(
        modifier = Modifier
            .fillMaxSize(),
        Alignment.TopCenter
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_back_new),
                "back arrow",
                modifier = Modifier
                    .clickable {
                        onBackPress()
                    }
            )
            Spacer(modifier = Modifier.height(32.dp))
            Text(
                text = context.getString(R.string.multiple_emails_detected),
                color = Color.Black,
                style = TextStyle(
                    fontFamily = manropeBold,
                    fontWeight = FontWeight(800),
                    fontSize = 24.sp,
                )
            )
            Spacer(modifier = Modifier.height(24.dp))
            Text(
                text = context.getString(R.string.carefully_select_one_email_you_like_to_continue_using),
                color = Color.Black,
                style = TextStyle(
                    fontFamily = manropeBold,
                    fontWeight = FontWeight(500),
                    fontSize = 16.sp,
                )
            )
            Spacer(modifier = Modifier.height(24.dp))
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth(),
            ) {
                // Rows are identified only by position, so the selection follows the index. If
                // emailsList is reordered, the highlight stays on the same slot, not on the same
                // address.
                items(emailsList.size) { index ->
                    val email = emailsList[index]
                    // Modifier order matters here. Border and clip come before background, so the
                    // fill is cut to the 4dp rounded corners. Padding comes last, so the 12dp
                    // inset sits inside the coloured area.
                    RadioItem(
                        modifier = Modifier
                            .clickable {
                                // Writing the state triggers recomposition. For example, tapping
                                // the third row sets 2, so that row gets selected_white_color and
                                // the previously selected row falls back to black.
                                selectedIndex = index
                            }
                            .fillMaxWidth()
                            .border(2.dp, colorResource(id = R.color.stroke_blue_color), RoundedCornerShape(4.dp))
                            .clip(RoundedCornerShape(4.dp))
                            .background(
                                if (index == selectedIndex) colorResource(id = R.color.selected_white_color)
                                else Color.Black
                            )
                            .padding(12.dp),
                        text = email,
                        selected = index == selectedIndex,
                    )
                }
            }
            // A weighted spacer in a Column takes all leftover height, which pushes the button
            // toward the bottom with only the 24dp spacer beneath it.
            Spacer(modifier = Modifier.weight(1f))
            Button(
                onClick = {
                    onClick(emailsList[selectedIndex])
                },
                Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .border(1.dp, colorResource(id = R.color.stroke_blue_color), RoundedCornerShape(8.dp))
                    .clip(RoundedCornerShape(8.dp))
                    .background(colorResource(id = R.color.stroke_blue_color))
            ) {
                Text(
                    text = context.getString(R.string.use_this_email),
                    modifier = Modifier.align(Alignment.CenterVertically),
                    style = TextStyle(
                        color = Color.Black,
                        fontFamily = manropeRegular,
                        fontWeight = FontWeight.Normal,
                        fontSize = 14.sp,
                    )
                )
            }
            Spacer(modifier = Modifier.height(24.dp))
        }
    }
}
