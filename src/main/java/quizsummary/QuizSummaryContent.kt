/*
 * Hosts the Compose summary screen inside a classic view. The header and the summaries are
 * collected as state, so every emission recomposes QuizSummaryScreen. The Java Runnables are
 * wrapped as the Kotlin lambdas the screen expects.
 */
package quizsummary

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import app.viewmodels.QuizSummaryViewModel

/**
 * Puts the quiz summary screen into a ComposeView (for the Java summary fragment): the quiz name
 * and the section summaries come from the view model and follow its changes.
 */
fun showQuizSummary(
    view: ComposeView,
    viewModel: QuizSummaryViewModel,
    onBackPress: Runnable,
    onSubmitQuiz: Runnable
) {
    // Calling this again replaces whatever content the view showed before.
    view.setContent {
        val title by viewModel.getHeaderName().collectAsState()
        val summaries by viewModel.getQuizSummaries().collectAsState()
        QuizSummaryScreen(
            title = title,
            modifier = Modifier,
            quizSummaryData = summaries,
            onBackPress = { onBackPress.run() },
            onSubmitQuiz = { onSubmitQuiz.run() }
        )
    }
}
