/*
 * Draws a full-width panel: a thin tinted divider, then a tinted box with rounded bottom corners.
 * The box holds grey description text and a row with a "Close" label and a drop-down arrow icon.
 * The label and the icon both call the same onClosePress callback. The composable keeps no state,
 * so removing the panel after a close press is up to the caller.
 */
package app.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import v7.R

@Composable
fun TextDescriptionWithCloseButton(
    modifier: Modifier = Modifier,
    description: String,
    onClosePress: () -> Unit,
) {
    // The caller's modifier is not used on this outer column; it applies only to the inner tinted
    // box, so padding or size passed in leaves the divider unaffected.
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // Fixed at 1.dp high, with the same background colour as the box below, so the divider and
        // the box join into one tinted surface.
        Divider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(color = Color(0xFFF1EFFF))
        )
        // clip comes before background so the tint follows the 16.dp rounded bottom corners; with
        // the order swapped, the square corners would be painted. The 16.dp horizontal padding is
        // applied last, so it indents the content but not the tint.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .clip(
                    RoundedCornerShape(
                        bottomEnd = 16.dp,
                        bottomStart = 16.dp
                    )
                )
                .background(color = Color(0xFFF1EFFF))
                .padding(
                    horizontal = 16.dp
                ),

            ) {
            // The content is spaced 10.dp at the top, 16.dp between the description and the close
            // row, and 10.dp at the bottom.
            Spacer(modifier = Modifier.size(10.dp))
            Text(
                text = description,
                style = TextStyle(
                    color = Color(0xFF78767A),
                    fontSize = 12.sp,
                    fontFamily = FontFamily(Font(R.font.inter_regular_400))
                )
            )
            Spacer(modifier = Modifier.size(16.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The label and the icon each have their own clickable with the same callback, so
                // a tap on either one closes the panel, while the 4.dp gap between them does not
                // respond.
                Text(
                    text = "Close",
                    modifier = Modifier.clickable(
                        onClick = onClosePress
                    ),
                    style = TextStyle(
                        color = Color.Black,
                        fontSize = 12.sp,
                        fontFamily = FontFamily(Font(R.font.inter_medium_500))
                    ),
                )

                Spacer(modifier = Modifier.size(4.dp))
                Image(
                    imageVector = Icons.Filled.ArrowDropDown,
                    contentDescription = "Expand dropdown menu",
                    modifier = Modifier
                        .clickable(
                            onClick = onClosePress
                        )
                )
            }
            Spacer(modifier = Modifier.size(10.dp))
        }
    }
}
