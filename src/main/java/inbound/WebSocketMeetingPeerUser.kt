/*
 * Reads one participant from the meeting host's JSON and maps it onto the shared StagePeer
 * objects. toStagePeer finds or creates the matching peer in the ParticipantController and copies
 * the status and host flag onto it, so the HostController must already hold the current hosts.
 */
package inbound

import controllers.ParticipantController
import host.HostController
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import models.SelfPeer
import models.StagePeer
import stage.StageStatus

/**
 * A participant as the meeting host describes it: id, display name and stage status.
 */
class WebSocketMeetingPeerUser(
    val id: String,
    val name: String,
    val stageStatus: StageStatus
) {
    companion object {
        /**
         * getValue throws NoSuchElementException when "id" is absent. A stageStatus text that
         * names no StageStatus constant makes valueOf throw IllegalArgumentException, while a
         * missing one gives OFF_STAGE.
         */
        fun from(json: JsonObject) = WebSocketMeetingPeerUser(
            json.getValue("id").jsonPrimitive.content,
            json["name"]?.jsonPrimitive?.content ?: "",
            json["stageStatus"]?.jsonPrimitive?.content?.let { StageStatus.valueOf(it) } ?: StageStatus.OFF_STAGE
        )

        /**
         * The stage peer for a participant: this participant itself, or the one already listed
         * (added to the list when new), with its status and host flag brought up to date.
         */
        fun toStagePeer(
            user: WebSocketMeetingPeerUser,
            selfPeer: SelfPeer,
            participantController: ParticipantController,
            hostController: HostController
        ): StagePeer {
            // This participant's SelfPeer is returned unchanged, and the user's stageStatus and
            // host flag are not applied to it.
            if (user.id == selfPeer.id) return selfPeer
            // A new peer is added before its fields are set. Because the list holds the same
            // object, it also sees the status and host flag set below.
            val peer = participantController.getPeers().findPeer { it.id == user.id }
                ?: StagePeer(user.id, user.name).also { participantController.add(it) }
            peer.status = user.stageStatus
            peer.isHost = hostController.isHost(user.id)
            return peer
        }
    }
}
