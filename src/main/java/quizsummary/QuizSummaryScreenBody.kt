/*
 * Lays out a quiz summary as a title followed by an optional two-column grid of section name and
 * value cells. The section list is split into rows of two, and each cell gets an equal weight so
 * both columns share the row width. A row with one item is padded with an empty weighted cell, so
 * that lone item keeps half the width instead of stretching across the full row.
 */
package quizsummary

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.style.TextAlign
import com.galridex.reader.models.QuizSummaryModelValue
import com.witbox.courses.R

@Composable
fun QuizSummaryScreenBody(
    modifier: Modifier,
    titleName: String,
    showSections: Boolean = true,
    quizSectionDataValue: List<QuizSummaryModelValue>,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
    ) {

        Text(
            text = titleName,
            style = TextStyle(
                color = Color(0xFF1D1B1E),
                fontSize = 14.sp,
                fontWeight = FontWeight(700),
                fontFamily = FontFamily(
                    Font(R.font.manrope_regular)
                ),
                textAlign = TextAlign.Start,
            )
        )

        Spacer(modifier = Modifier.size(12.dp))

        // When showSections is false, only the title and the 12dp spacer are drawn. An empty list
        // draws no rows at all, because chunked returns no chunks.
        if (showSections)
            Column(
                modifier = Modifier.fillMaxWidth()
            ) {

                // chunked(2) groups items in order, so five sections become rows of sizes 2, 2 and
                // 1.
                quizSectionDataValue.chunked(2).forEach { rowItems ->
                    Row(
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // Each cell gets weight 1f inside the Row, so two cells each take half the
                        // row width.
                        rowItems.forEach { item ->
                            quizSummaryItem(
                                modifier = Modifier
                                    .weight(1f),
                                sectionName = item.sectionName,
                                sectionValue = item.sectionValue
                            )
                        }

                        // If odd number of items, fill last cell space
                        repeat(2 - rowItems.size) {
                            // For a row of size 1, this repeats 2 - 1 = 1 time and adds one
                            // weighted spacer; full rows repeat 0 times.
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
    }
}
