/*
 * Receives the whole chat list each time, not only the newest message.
 */
package listeners

import messaging.ChatMessage

/**
 * Told of the meeting's chat after each new message, with all messages so far.
 */
interface ChatEventsListener {
    fun onChatUpdates(messages: List<ChatMessage>)
}
