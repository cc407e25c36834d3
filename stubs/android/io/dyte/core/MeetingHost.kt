package io.dyte.core

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.Base64
import java.util.UUID

/**
 * Stands in for the Dyte meeting service (the room node the Dyte SDK's socket reaches; the SDK is
 * not served), in process: one room per meeting, joined with a participant token (a JWT whose
 * claims name meetingId, participantId, name and preset). It answers the stage requests (as the
 * moderator, it accepts every request to join the stage), relays chat messages to everyone in
 * the room and tells the room of polls the presenter launches and leaderboards it shares.
 * Events go to each participant as (event name, JSON payload).
 */
class MeetingHost private constructor() {

    private class Peer(val id: String, val name: String, val isHost: Boolean, val send: (String, JsonElement?) -> Unit) {
        var stageStatus = "OFF_STAGE"
    }

    /** One participant's link to its room. */
    class Connection internal constructor(
        private val host: MeetingHost,
        private val peerId: String,
        val joinReply: JsonObject
    ) {
        fun request(type: String, payload: JsonElement?) = host.request(peerId, type, payload)

        fun close() = host.leave(peerId)
    }

    private val peers = LinkedHashMap<String, Peer>()

    @Synchronized
    private fun join(claims: JsonObject, send: (String, JsonElement?) -> Unit): Connection {
        val id = claims.getValue("participantId").jsonPrimitive.content
        val peer = Peer(
            id,
            claims["name"]?.jsonPrimitive?.content ?: "",
            claims["preset"]?.jsonPrimitive?.content?.contains("host") == true,
            send
        )
        val others = peers.values.filter { it.id != id }
        val reply = buildJsonObject {
            put("selfId", JsonPrimitive(peer.id))
            put("selfName", JsonPrimitive(peer.name))
            put("isHost", JsonPrimitive(peer.isHost))
            put("peers", JsonArray(others.map { describe(it) }))
            put("requests", JsonArray(others.filter { it.stageStatus == "REQUESTED_TO_JOIN_STAGE" }.map { describe(it) }))
            put("hostIds", JsonArray((others + peer).filter { it.isHost }.map { JsonPrimitive(it.id) }))
        }
        broadcast("WEB_SOCKET_PEER_JOINED", describe(peer))
        peers[id] = peer
        return Connection(this, id, reply)
    }

    @Synchronized
    private fun leave(peerId: String) {
        peers.remove(peerId) ?: return
        broadcast("WEB_SOCKET_PEER_LEFT", peerPayload(peerId))
    }

    @Synchronized
    private fun request(peerId: String, type: String, payload: JsonElement?) {
        val peer = peers[peerId] ?: return
        when (type) {
            "REQUEST_TO_JOIN_STAGE" -> {
                peer.stageStatus = "REQUESTED_TO_JOIN_STAGE"
                broadcast("WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_ADDED", peerPayload(peerId), except = peerId)
                accept(peer)
            }
            "WITHDRAW_REQUEST_TO_JOIN_STAGE" -> {
                peer.stageStatus = "OFF_STAGE"
                broadcast("WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_WITHDRAWN", peerPayload(peerId), except = peerId)
            }
            "ACCEPT_PRESENTING_REQUEST" -> if (peer.isHost) {
                payload!!.jsonArray.forEach { entry -> peers[entry.jsonObject.getValue("id").jsonPrimitive.content]?.let { accept(it) } }
            }
            "REJECT_PRESENTING_REQUEST" -> if (peer.isHost) {
                peers[payload!!.jsonObject.getValue("id").jsonPrimitive.content]?.let { target ->
                    target.stageStatus = "REJECTED_TO_JOIN_STAGE"
                    target.send("WEB_SOCKET_REQUEST_TO_JOIN_STAGE_REJECTED", null)
                    broadcast("WEB_SOCKET_PEER_REJECTED_TO_JOIN_STAGE", peerPayload(target.id), except = target.id)
                }
            }
            "REMOVE_PEER_FROM_STAGE" -> if (peer.isHost) {
                peers[payload!!.jsonObject.getValue("id").jsonPrimitive.content]?.let { target ->
                    target.stageStatus = "OFF_STAGE"
                    target.send("WEB_SOCKET_REMOVED_FROM_STAGE", null)
                    broadcast("WEB_SOCKET_PEER_REMOVED_FROM_STAGE", peerPayload(target.id), except = target.id)
                }
            }
            "START_PRESENTING" -> if (peer.stageStatus == "ACCEPTED_TO_JOIN_STAGE" || peer.stageStatus == "ON_STAGE" || peer.isHost) {
                peer.stageStatus = "ON_STAGE"
                peer.send("WEB_SOCKET_STARTED_PRESENTING", null)
                broadcast("WEB_SOCKET_PEER_STARTED_PRESENTING", peerPayload(peerId), except = peerId)
            }
            "STOP_PRESENTING" -> {
                peer.stageStatus = "OFF_STAGE"
                broadcast("WEB_SOCKET_PEER_STOPPED_PRESENTING", peerPayload(peerId), except = peerId)
            }
            "SEND_CHAT_MESSAGE" -> broadcast("WEB_SOCKET_CHAT_MESSAGE", buildJsonObject {
                put("id", JsonPrimitive(UUID.randomUUID().toString()))
                put("peerId", JsonPrimitive(peerId))
                put("displayName", JsonPrimitive(peer.name))
                put("message", payload!!.jsonObject.getValue("message"))
                put("time", JsonPrimitive(System.currentTimeMillis()))
            })
        }
    }

    /** The presenter launches a poll (kept in the backend, where the app fetches it by the id). */
    @Synchronized
    fun launchPoll(pollId: String) {
        broadcast("WEB_SOCKET_NEW_POLL", buildJsonObject { put("id", JsonPrimitive(pollId)) })
    }

    /** The presenter shares a leaderboard (of one poll, or of the class when pollId is null). */
    @Synchronized
    fun publishLeaderboard(event: String, pollId: String?) {
        broadcast("WEB_SOCKET_LEADERBOARD_SHARED", buildJsonObject {
            put("event", JsonPrimitive(event))
            if (pollId != null) put("pollId", JsonPrimitive(pollId))
        })
    }

    private fun accept(peer: Peer) {
        peer.stageStatus = "ACCEPTED_TO_JOIN_STAGE"
        peer.send("WEB_SOCKET_REQUEST_TO_JOIN_STAGE_ACCEPTED", null)
        broadcast("WEB_SOCKET_PEER_ADDED_TO_STAGE", peerPayload(peer.id), except = peer.id)
    }

    private fun broadcast(event: String, payload: JsonElement, except: String? = null) {
        peers.values.filter { it.id != except }.forEach { it.send(event, payload) }
    }

    private fun describe(peer: Peer) = buildJsonObject {
        put("id", JsonPrimitive(peer.id))
        put("name", JsonPrimitive(peer.name))
        put("stageStatus", JsonPrimitive(peer.stageStatus))
    }

    private fun peerPayload(peerId: String) = buildJsonObject { put("peerId", JsonPrimitive(peerId)) }

    companion object {
        private val rooms = HashMap<String, MeetingHost>()

        /** The room of a meeting, made on first use. */
        @Synchronized
        fun room(meetingId: String): MeetingHost = rooms.getOrPut(meetingId) { MeetingHost() }

        /** Joins the meeting the token names; events for the participant go to send. */
        fun connect(authToken: String, send: (String, JsonElement?) -> Unit): Connection {
            val claims = Json.parseToJsonElement(
                String(Base64.getUrlDecoder().decode(authToken.split(".")[1]))
            ).jsonObject
            return room(claims.getValue("meetingId").jsonPrimitive.content).join(claims, send)
        }
    }
}
