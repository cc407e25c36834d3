package com.galridex.reader.models

/**
 * The counts of one section of a running quiz, as the player keeps them for the palette and the
 * summary: questions in the section, answered, not answered, marked for review, answered and
 * marked, not visited; attempted once the user has worked in it; current for the section open now.
 */
data class QuizSummaryDataModel(
    var sectionName: String,
    var numberOfQuestions: Int,
    var answeredQuestions: Int,
    var unAnsweredQuestions: Int,
    var markedForReview: Int,
    var answeredAndMarkedForReview: Int,
    var notVisited: Int,
    var attempted: Boolean,
    var current: Boolean
)
