package chat

import chatclient.ChatClient

/**
 * Tells a screen whether the community chat has unread messages, now and on each change.
 */
object ChatUnreadNotifier {
    fun observeUnread(listener: ChatClient.UnreadListener) {
        ChatClient.addUnreadListener(listener)
    }

    /** Stops telling the listener, as its screen is destroyed. */
    fun stopObserving(listener: ChatClient.UnreadListener) {
        ChatClient.removeUnreadListener(listener)
    }
}
