package com.galridex.reader.models

/**
 * One participant's entry in a live session leaderboard: name and picture, correct answers out of
 * attempts with the average answer time (class leaderboard), or the time taken on one poll, in
 * seconds.
 */
data class UserSession(
    val name: String,
    val imageUrl: String?,
    val totalCorrectAnswers: Int,
    val totalAttempts: Int,
    val averageTimeTaken: Double,
    val timeTaken: Double?
)
