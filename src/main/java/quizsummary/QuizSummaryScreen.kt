/*
 * Shows a quiz summary screen: a header with a close action, a scrolling list of section groups,
 * and a bottom submit prompt. Submitting takes two steps. The bottom prompt's primary button only
 * sets a local flag, and that flag draws a full-screen confirmation on top of the column. Only
 * that confirmation's Submit button calls onSubmitQuiz. Back navigation goes through onBackPress
 * from the header close button and from the bottom prompt's secondary button.
 */
package quizsummary

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galridex.reader.models.QuizSummaryModel
import app.ui.components.TextDescriptionWithCloseButton
import com.witbox.courses.R

/**
 * The modifier parameter has no default, so callers must pass it even when they rely on the
 * default title and subtitle.
 */
@Composable
fun QuizSummaryScreen(
    title: String = "CAT Mock test 1",
    subtitle: String = "Quiz Summary",
    modifier: Modifier,
    quizSummaryData: List<QuizSummaryModel>,
    onBackPress: () -> Unit,
    onSubmitQuiz: () -> Unit
) {
    // The flag is held with remember, so it survives recomposition but starts false again whenever
    // this composable re-enters composition.
    val (isSubmitSheetOpen, setSubmitSheetOpen) = remember { mutableStateOf(false) }
    Box(modifier = modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            TextDescriptionWithCloseButton(
                modifier = Modifier,
                description = title,
                onClosePress = { onBackPress() }
            )
            // Giving the list weight(1f) makes it take only the height left over, so the divider
            // and the decision row stay pinned below it instead of being pushed off screen.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                item {
                    Spacer(modifier = Modifier.height(24.dp))
                }
                item {
                    Text(
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 24.dp),
                        text = subtitle,
                        style = TextStyle(
                            fontWeight = FontWeight(700),
                            fontFamily = FontFamily(Font(R.font.manrope_medium)),
                            color = Color(0xFF1D1B1E),
                            fontSize = 18.sp
                        )
                    )
                }
                // Items are addressed by index because the label and the trailing spacer both
                // depend on position in the list.
                items(quizSummaryData.size) {
                    val quizSummarySection = quizSummaryData[it]
                    QuizSummaryScreenBody(
                        modifier = Modifier.padding(horizontal = 20.dp),
                        titleName = quizSummarySection.title + run {
                            // Index 0 is always tagged as the current group, whatever its
                            // isAttempted value. For groups [A, B, C] where only C is attempted,
                            // the labels are "A (current group)", "B (yet to be attempted)" and "C
                            // (attempted group; view not allowed; edit not allowed)".
                            if(it == 0) " (current group)"
                            else if(!quizSummarySection.isAttempted) " (yet to be attempted)"
                            else " (attempted group; view not allowed; edit not allowed)"
                        },
                        showSections = quizSummarySection.isAttempted,
                        quizSectionDataValue = quizSummarySection.listOfSections
                    )
                    // The spacer separates groups but is left off after the last one; with three
                    // groups, only indices 0 and 1 get one.
                    if(it != quizSummaryData.size - 1)
                        Spacer(modifier = Modifier.height(24.dp))
                }
            }
            Divider(modifier = Modifier.fillMaxWidth().height(1.dp).background(Color(0xFFF1EFFF)))
            // The primary action here opens the confirmation overlay rather than submitting, and
            // the secondary action behaves the same as the header close button.
            DecisionButtonWithDescription(
                modifier = Modifier,
                description = "Are you sure you want to submit? " +
                        "Dear candidate, once you’ve submitted, you cannot revisit and edit your responses.",
                primaryState = true,
                onPrimaryCtaClick = {
                    setSubmitSheetOpen(true)
                },
                onSecondaryCtaClick = { onBackPress() }
            )
        }
        // Confirmation sheet drawn over the whole screen once submit is tapped
        if(isSubmitSheetOpen) {
            Box(
                modifier = Modifier.fillMaxSize().background(Color.Black),
                contentAlignment = Alignment.Center
            ) {
                // Cancel clears the flag to dismiss the overlay, while Submit hands control to
                // onSubmitQuiz without changing the flag.
                DecisionButtonWithDescription(
                    modifier = Modifier.background(Color.White),
                    description = "Are you sure you want to submit your responses? You will not be able to edit your response once you submit.",
                    primaryState = true,
                    primaryLabel = "Submit",
                    secondaryLabel = "Cancel",
                    onPrimaryCtaClick = onSubmitQuiz,
                    onSecondaryCtaClick = {
                        setSubmitSheetOpen(false)
                    }
                )
            }
        }
    }
}
