/*
 * Keeps one host connection and the handlers for each event type. connect opens the connection
 * with onEvent as its callback; each event is turned into its model by read and handed to that
 * type's handlers in a new coroutine of the scope. Requests made while not connected are dropped.
 */
package socket

import events.SocketEventType
import events.SocketRequestType
import inbound.WebSocketMeetingPeerUser
import inbound.WebSocketPeerLeftModel
import inbound.WebSocketWebinarRequestToJoinPeerAdded
import inbound.WebSocketWebinarStagePeer
import io.dyte.core.MeetingHost
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import messages.SocketEvent
import messaging.ChatMessage
import messaging.LeaderboardMessage
import messaging.PollMessage
import room.WebSocketJoinRoomModel

/**
 * The link to the meeting host: sends requests, reads each event's payload into its inbound model
 * and hands it, in the given scope, to the handlers added for its type.
 */
class SocketController(private val scope: CoroutineScope) {

    private val handlers = HashMap<SocketEventType, MutableList<SocketEventHandler>>()
    private var connection: MeetingHost.Connection? = null

    fun addListener(type: SocketEventType, handler: SocketEventHandler) {
        // Creates the type's list on its first handler; adding the same handler twice makes it run
        // twice per event.
        handlers.getOrPut(type) { ArrayList() }.add(handler)
    }

    /** Joins the meeting the participant token names; the reply describes the room. */
    fun connect(authToken: String): WebSocketJoinRoomModel {
        val link = MeetingHost.connect(authToken) { name, payload -> onEvent(name, payload) }
        connection = link
        return WebSocketJoinRoomModel.from(link.joinReply)
    }

    fun disconnect() {
        connection?.close()
        connection = null
    }

    fun sendRequest(type: SocketRequestType, payload: JsonElement?) {
        connection?.request(type.name, payload)
    }

    fun sendRequestWithData(type: SocketRequestType, payload: JsonElement) {
        sendRequest(type, payload)
    }

    private fun onEvent(name: String, payload: JsonElement?) {
        // valueOf throws IllegalArgumentException for a name that matches no SocketEventType
        // constant.
        val type = SocketEventType.valueOf(name)
        // A null payload gives an event with null data; a payload that isn't a JSON object throws
        // from jsonObject.
        val event = SocketEvent(type, payload?.jsonObject?.let { read(type, it) })
        scope.launch {
            // Handlers run from a copy of the list, so one may add a handler during delivery
            // without disturbing this loop.
            handlers[type]?.toList()?.forEach { it.handle(event) }
        }
    }

    private fun read(type: SocketEventType, json: JsonObject): Any = when (type) {
        SocketEventType.WEB_SOCKET_PEER_JOINED -> WebSocketMeetingPeerUser.from(json)
        SocketEventType.WEB_SOCKET_PEER_LEFT -> WebSocketPeerLeftModel(json.peerId())
        SocketEventType.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_ADDED -> WebSocketWebinarRequestToJoinPeerAdded(json.peerId())
        SocketEventType.WEB_SOCKET_CHAT_MESSAGE -> ChatMessage(
            json.getValue("id").jsonPrimitive.content,
            json.getValue("peerId").jsonPrimitive.content,
            json.getValue("displayName").jsonPrimitive.content,
            json.getValue("message").jsonPrimitive.content,
            json.getValue("time").jsonPrimitive.content.toLong()
        )
        SocketEventType.WEB_SOCKET_NEW_POLL -> PollMessage(json.getValue("id").jsonPrimitive.content)
        SocketEventType.WEB_SOCKET_LEADERBOARD_SHARED -> LeaderboardMessage(
            json.getValue("event").jsonPrimitive.content,
            json["pollId"]?.jsonPrimitive?.contentOrNull
        )
        else -> WebSocketWebinarStagePeer(json.peerId())
    }

    private fun JsonObject.peerId() = getValue("peerId").jsonPrimitive.content
}
