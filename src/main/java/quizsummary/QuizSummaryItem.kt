/*
 * Draws one label and value pair as a top-aligned, start-aligned column with 6 dp of vertical
 * padding.
 */
package quizsummary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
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

/**
 * One cell of a summary group: the row's label above its value.
 */
@Composable
fun quizSummaryItem(
    modifier: Modifier,
    sectionName: String,
    sectionValue: String
) {
    // The padding is added after the caller's modifier, so it applies inside any size or weight
    // the caller set.
    Column(
        modifier = modifier.padding(vertical = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Label: grey, 12 sp, regular Manrope, the smaller and lighter of the two lines.
        Text(
            text = sectionName,
            style = TextStyle(
                color = Color(0xFF78767A),
                fontSize = 12.sp,
                fontFamily = FontFamily(Font(R.font.manrope_regular))
            )
        )
        // Value: near-black, 14 sp, weight 700 with the medium Manrope font, so it is heavier and
        // darker than the label.
        Text(
            text = sectionValue,
            style = TextStyle(
                color = Color(0xFF1D1B1E),
                fontSize = 14.sp,
                fontWeight = FontWeight(700),
                fontFamily = FontFamily(Font(R.font.manrope_medium))
            )
        )
    }
}
