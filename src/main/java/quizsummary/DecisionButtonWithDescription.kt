/*
 * Shows a description above a row of two equal-width outlined buttons, the secondary on the left
 * and the primary on the right, and passes each click to the matching callback. The primaryState
 * flag changes only the layout: when true the description is centred and nothing sits between it
 * and the buttons; when false the description is start-aligned and a thin full-width divider
 * separates it from the buttons. The composable holds no state of its own, so the caller supplies
 * primaryState and handles both callbacks.
 */
package quizsummary

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.witbox.courses.R

@Composable
fun DecisionButtonWithDescription(
    modifier: Modifier,
    description: String,
    primaryLabel: String = "Yes",
    secondaryLabel: String = "No",
    primaryState: Boolean = false,
    onPrimaryCtaClick: () -> Unit,
    onSecondaryCtaClick: () -> Unit
) {
    // The caller's modifier comes first in the chain, so full width, content height and the 12dp
    // vertical padding are applied on top of whatever the caller set.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(vertical = 12.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 12dp horizontal padding applies only to the text, so the description is inset while
        // the divider below is not.
        Text(
            text = description,
            modifier = Modifier.padding(horizontal = 12.dp),
            style = TextStyle(
                color = Color(0xFF1D1B1E),
                fontSize = 14.sp,
                fontWeight = FontWeight(500),
                fontFamily = FontFamily(Font(R.font.manrope_medium)),
                textAlign = if (primaryState) TextAlign.Center else TextAlign.Start
            )
        )
        // Branches on primaryState: the true branch adds a single spacer, while the false branch
        // adds the divider with a spacer on each side.
        if (primaryState) Spacer(modifier = Modifier.width(12.dp)) else {
            Spacer(modifier = Modifier.width(16.dp))
            // The divider fills the Column's full width because the Column has vertical padding
            // only, so the line runs edge to edge past the text's inset.
            Divider(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color(0xFFF9ECFF))
            )
            Spacer(modifier = Modifier.width(16.dp))
        }
        // The two weighted buttons share whatever width is left after the 16dp insets and the
        // fixed 12dp gap; for example, 360dp of width gives 360 - 32 - 12 = 316dp, or 158dp per
        // button.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // The secondary action has a white fill and a 1dp light border; the lambda reads
            // onSecondaryCtaClick when clicked, so it calls the function passed on the latest
            // recomposition.
            OutlinedButton(
                onClick = { onSecondaryCtaClick() },
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp),
                shape = RoundedCornerShape(8.dp),
                border = BorderStroke(1.dp, Color(0xFFF5EFF3)),
                colors = ButtonDefaults.outlinedButtonColors(
                    backgroundColor = Color.White
                )
            ) {
                // This align comes from the button content's RowScope and centres the label
                // vertically within the 40dp button height.
                Text(
                    text = secondaryLabel,
                    modifier = Modifier.align(Alignment.CenterVertically),
                    style = TextStyle(
                        color = Color.Black,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = FontFamily(Font(R.font.manrope_regular))
                    )
                )
            }
            // This spacer is fixed rather than weighted, so its width is taken out before the two
            // 1f weights split the remaining space.
            Spacer(modifier = Modifier.width(12.dp))
            // The primary button matches the secondary in size, shape and border, differing only
            // in its solid fill colour and white label.
            OutlinedButton(
                onClick = { onPrimaryCtaClick() },
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp),
                shape = RoundedCornerShape(8.dp),
                border = BorderStroke(1.dp, Color(0xFFF5EFF3)),
                colors = ButtonDefaults.outlinedButtonColors(backgroundColor = Color(0xFF793AC9))
            ) {
                Text(
                    text = primaryLabel,
                    modifier = Modifier.align(Alignment.CenterVertically),
                    style = TextStyle(
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.W500,
                        fontFamily = FontFamily(Font(R.font.manrope_regular))
                    )
                )
            }
        }
    }
}
