package messaging

/**
 * The presenter shared a leaderboard: of one poll ("POLL_LEADERBOARD" with its id) or of the class
 * ("LIVE_CLASS_LEADERBOARD"); its ranks are read from the backend.
 */
data class LeaderboardMessage(val event: String, val pollId: String?)
