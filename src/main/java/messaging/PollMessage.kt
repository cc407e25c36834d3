package messaging

/**
 * A poll the presenter launched in the meeting; its content is the live session's poll, read
 * from the backend.
 */
data class PollMessage(val id: String)
