package com.galridex.reader.models

/**
 * A leaderboard of a live session, best first: for one poll ("POLL_LEADERBOARD") or for the whole
 * class ("LIVE_CLASS_LEADERBOARD"); hasMore tells that only the top entries were sent.
 */
data class LeaderBoardDetail(
    val event: String,
    val hasMore: Boolean,
    val leaderBoardUsers: List<UserSession>?
)
