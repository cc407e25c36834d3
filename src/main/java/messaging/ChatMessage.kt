package messaging

/**
 * A chat message of the meeting, as relayed by the meeting host: who sent it and when (epoch
 * millis).
 */
data class ChatMessage(
    val id: String,
    val peerId: String,
    val displayName: String,
    val message: String,
    val time: Long
)
