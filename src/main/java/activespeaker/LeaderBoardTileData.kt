package activespeaker

/**
 * One row of a live session leaderboard as shown: the participant's name and picture, their rank
 * (1 is best) and the score text (e.g. "4/5 in 12.5s").
 */
data class LeaderBoardTileData(
    val name: String,
    val imageUrl: String?,
    val rank: Int,
    val score: String
)
