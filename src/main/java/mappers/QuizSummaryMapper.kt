/*
 * Builds the summary screen's model from one section's counts. It makes seven label and value rows
 * in a fixed order, turns each count into text, and uses the section name as the title, with the
 * attempted flag passed through unchanged.
 */
package mappers

import com.galridex.reader.models.QuizSummaryDataModel
import com.galridex.reader.models.QuizSummaryModel
import com.galridex.reader.models.QuizSummaryModelValue

/** Turns a section's counts into the labelled rows the summary screen shows. */
fun toModel(data: QuizSummaryDataModel): QuizSummaryModel {
    // The labels are fixed English strings. For example, 12 answered questions becomes the row
    // ("Answered", "12").
    val rows = listOf(
        QuizSummaryModelValue("Section name", data.sectionName),
        QuizSummaryModelValue("No. of Questions", data.numberOfQuestions.toString()),
        QuizSummaryModelValue("Answered", data.answeredQuestions.toString()),
        QuizSummaryModelValue("Not answered", data.unAnsweredQuestions.toString()),
        QuizSummaryModelValue("Marked for review", data.markedForReview.toString()),
        QuizSummaryModelValue(
            "Answered & Marked for review (will be evaluated)",
            data.answeredAndMarkedForReview.toString()
        ),
        QuizSummaryModelValue("Not visited", data.notVisited.toString())
    )
    return QuizSummaryModel(rows, data.sectionName, data.attempted)
}
