package com.galridex.reader.models

/**
 * One group of the quiz summary screen: its title, its label/value rows and whether it was
 * attempted.
 */
data class QuizSummaryModel(
    val listOfSections: List<QuizSummaryModelValue>,
    val title: String,
    val isAttempted: Boolean
)

/** One label/value row of a summary group, e.g. "Answered" / "4". */
data class QuizSummaryModelValue(
    val sectionName: String,
    val sectionValue: String
)
