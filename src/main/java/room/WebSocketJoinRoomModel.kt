/*
 * Parses the join reply in one step from a JsonObject. Every key is read with getValue, so a
 * missing one throws NoSuchElementException. Peers and requests go through
 * WebSocketMeetingPeerUser.from, which defaults a missing name and stage status.
 */
package room

import inbound.WebSocketMeetingPeerUser
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The meeting host's reply on joining: who this participant is and whether a host, the
 * participants already in, those asking to join the stage, and the hosts' ids.
 */
class WebSocketJoinRoomModel(
    val selfId: String,
    val selfName: String,
    val isHost: Boolean,
    val peers: List<WebSocketMeetingPeerUser>,
    val requests: List<WebSocketMeetingPeerUser>,
    val hostIds: List<String>
) {
    companion object {
        fun from(json: JsonObject) = WebSocketJoinRoomModel(
            json.getValue("selfId").jsonPrimitive.content,
            json.getValue("selfName").jsonPrimitive.content,
            json.getValue("isHost").jsonPrimitive.content.toBoolean(),
            json.getValue("peers").jsonArray.map { WebSocketMeetingPeerUser.from(it.jsonObject) },
            json.getValue("requests").jsonArray.map { WebSocketMeetingPeerUser.from(it.jsonObject) },
            json.getValue("hostIds").jsonArray.map { it.jsonPrimitive.content }
        )
    }
}
