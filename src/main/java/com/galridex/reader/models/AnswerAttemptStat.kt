package com.galridex.reader.models

/**
 * One row of a poll's answer statistics: an option and the share of attempts, in whole percent,
 * that chose it.
 */
data class AnswerAttemptStat(
    val option: String,
    val percentage: Int
)
