package com.galridex.reader.models

/**
 * The outcome of a poll for this user: whether the submitted answer was right, the right options,
 * and how many attempts chose each option out of all attempts.
 */
data class PollAnswerStats(
    val correct: Boolean,
    val correctAnswers: List<String>?,
    val answerAttempts: Map<String, Int>?,
    val totalAttempts: Int
)
