/*
 * Subscribes to the socket's chat-message events once, at construction. Each message is appended
 * to messages, and every listener receives a snapshot of the whole list. Sending goes out only as
 * a socket request; this class adds to the list only in the socket handler, so your own message
 * appears when it comes back.
 */
package controllers

import events.SocketEventType
import events.SocketRequestType
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import listeners.ChatEventsListener
import messages.SocketEvent
import messaging.ChatMessage
import socket.SocketController
import socket.SocketEventHandler

/**
 * The meeting's chat: messages relayed by the meeting host, in arrival order.
 */
class ChatController(private val socketController: SocketController) {

    val messages = ArrayList<ChatMessage>()
    private val listeners = ArrayList<ChatEventsListener>()

    init {
        socketController.addListener(SocketEventType.WEB_SOCKET_CHAT_MESSAGE, object : SocketEventHandler {
            override suspend fun handle(event: SocketEvent) {
                // The payload is cast without a check, so a payload of any other type throws here.
                messages.add(event.payload as ChatMessage)
                val all = messages.toList()
                // Both lists are copied, so a listener that reads messages or adds or removes
                // listeners during the callback does not disturb the iteration.
                listeners.toList().forEach { it.onChatUpdates(all) }
            }
        })
    }

    fun addListener(listener: ChatEventsListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: ChatEventsListener) {
        listeners.remove(listener)
    }

    /** Sends a message to everyone in the meeting; it arrives back like any other. */
    fun sendTextMessage(text: String) {
        socketController.sendRequest(
            SocketRequestType.SEND_CHAT_MESSAGE,
            buildJsonObject { put("message", JsonPrimitive(text)) }
        )
    }
}
