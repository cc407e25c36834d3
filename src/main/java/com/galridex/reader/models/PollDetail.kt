package com.galridex.reader.models

/**
 * A poll running in a live session, as the backend sends it: its number in the session, its type
 * (a QuestionType label), how many lettered options it has, whether it counts for the leaderboard,
 * and when it ends (epoch millis). endEpoch changes when the presenter extends the poll.
 */
data class PollDetail(
    val id: String,
    val pollNumber: Int,
    val type: String,
    val pollOptions: Int,
    val includeInLeaderBoard: Boolean,
    val active: Boolean,
    var endEpoch: Long
)
