/*
 * Keeps the local user's stage status and the list of peers asking to join the stage in step with
 * the room socket. Outgoing actions (request, withdraw, join, leave, kick, grant, deny) send
 * socket requests. Incoming events, wired up in registerSocketListeners, change peer statuses and
 * the shared requestingPeers list. Each change is then pushed to the stage listeners and, for the
 * local user's own status, to selfController's listeners as well. The list is first filled from
 * the join-room snapshot and then kept up to date one event at a time.
 */
package stage

import auth.Permissions
import controllers.ParticipantController
import controllers.SelfController
import stage.StageStatus
import events.SocketEventType
import events.SocketRequestType
import host.HostController
import inbound.WebSocketMeetingPeerUser
import inbound.WebSocketPeerLeftModel
import inbound.WebSocketWebinarRequestToJoinPeerAdded
import inbound.WebSocketWebinarStagePeer
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import logging.Logger
import messages.SocketEvent
import models.FrameBaseBinding
import models.SelfPeer
import models.StagePeer
import room.WebSocketJoinRoomModel
import socket.SocketController
import socket.SocketEventHandler

/**
 * Stage controller for the room-node flow. The other controllers passed in supply the peer lookup,
 * presenter state, host data and permission checks that the handlers below use.
 */
internal class StageRoomNodeController(
    private val selfPeer: SelfPeer,
    private val participantController: ParticipantController,
    private val hostController: HostController,
    private val selfController: SelfController,
    private val permissions: Permissions,
    private val socketController: SocketController,
    scope: CoroutineScope
) : BaseStageController(
    selfPeer,
    scope
) {
    /**
     * Mutable list of peers waiting for stage approval. onWebSocketJoinRoom and the socket
     * handlers are the only code that writes to it. getRequestingPeers and
     * onRequestingPeersChanged hand out this same instance, so callers see later changes to it.
     */
    private val requestingPeers: ArrayList<StagePeer> = ArrayList()

    /**
     * Returns the live backing list rather than a snapshot, typed as a read-only List.
     */
    override fun getRequestingPeers(): List<StagePeer> {
        return requestingPeers
    }


    /**
     * The status becomes REQUESTED_TO_JOIN_STAGE right after the request is sent, without waiting
     * for a server reply. An accept or reject event later moves it on.
     */
    override suspend fun requestAccess() {
        Logger.d("MeetStage::requestAccess::")
        socketController.sendRequestWithData(
            SocketRequestType.REQUEST_TO_JOIN_STAGE,
            JsonPrimitive("REQUEST_TO_PRESENT")
        )
        selfPeer.status = StageStatus.REQUESTED_TO_JOIN_STAGE
        // Both the stage listeners and selfController's listeners receive the new status. Every
        // self-status change in this class follows the same pattern.
        notifyListeners { it.onStatusChanged(selfPeer.status) }
        selfController.notifyListeners { it.onStatusChanged(selfPeer.status) }
    }

    /**
     * Rebuilds requestingPeers from the room snapshot. It runs after the base handler so that the
     * base class has processed the join first.
     */
    override fun onWebSocketJoinRoom(webSocketJoinRoomModel: WebSocketJoinRoomModel) {
        super.onWebSocketJoinRoom(webSocketJoinRoomModel)
        // Clearing first means a repeated join replaces the list rather than adding duplicates to
        // it.
        requestingPeers.clear()
        // Each request id is matched against the known participants. Ids with no matching
        // participant are dropped by mapNotNull. For example, three requests with only two known
        // peers give a list of two. Each matched peer is marked REQUESTED_TO_JOIN_STAGE.
        requestingPeers.addAll(webSocketJoinRoomModel.requests.mapNotNull {
            participantController.getPeers().findPeer { p -> p.id == it.id }?.apply {
                status = StageStatus.REQUESTED_TO_JOIN_STAGE
            }
        })
        notifyListeners { it.onRequestingPeersChanged(requestingPeers) }
    }


    /**
     * Asks the server to remove a peer from the stage. Nothing local changes here; the peer's
     * status and lists change only when the matching socket event arrives.
     */
    override suspend fun kick(peerId: String) {
        Logger.d("MeetStage::kick::$peerId")
        // Without the stage permission the call only logs a warning and returns, so callers get no
        // error.
        if (!hasStagePermission()) {
            Logger.w("MeetStage::unauthorized_kick")
            return
        }
        val json = buildJsonObject {
            put("id", JsonPrimitive(peerId))
            put("type", JsonPrimitive("REQUESTED_BY_MODERATOR"))

        }
        socketController.sendRequest(SocketRequestType.REMOVE_PEER_FROM_STAGE, json)
    }

    /**
     * Withdraws the pending request and sets the local status straight back to OFF_STAGE. The
     * request carries no payload.
     */
    override suspend fun cancelRequestAccess() {
        Logger.d("MeetStage::cancelRequestAccess::")
        socketController.sendRequest(SocketRequestType.WITHDRAW_REQUEST_TO_JOIN_STAGE, null)
        selfPeer.status = StageStatus.OFF_STAGE
        notifyListeners { it.onStatusChanged(selfPeer.status) }
        selfController.notifyListeners { it.onStatusChanged(selfPeer.status) }
    }

    /**
     * True only when the stage permission reports isGranted. kick, grant and deny calls are gated
     * on it.
     */
    private fun hasStagePermission(): Boolean {
        return permissions.stage().isGranted
    }

    /**
     * Accepts every peer currently in requestingPeers with one ACCEPT_PRESENTING_REQUEST. The list
     * is not cleared here; entries go away as peer-added-to-stage events arrive.
     */
    override suspend fun grantAccessAll() {
        Logger.d("MeetStage::grantAccessAll::")
        if (!hasStagePermission()) {
            Logger.w("MeetStage::unauthorized_acceptRequest")
            return
        }
        // The payload is an array of {id} objects, one per requesting peer. Two requesters give
        // [{"id":a},{"id":b}], and an empty list sends an empty array.
        val json = buildJsonArray {
            requestingPeers.forEach { stagePeer ->
                addJsonObject {
                    put("id", JsonPrimitive(stagePeer.id))
                }
            }
        }
        socketController.sendRequest(SocketRequestType.ACCEPT_PRESENTING_REQUEST, json)
    }

    /**
     * Starts presenting if any one of four conditions holds: the permission mode's access is
     * ALLOWED, the permission's own access is ALLOWED, the user has already been accepted, or the
     * user is already on stage. Example: with status REQUESTED_TO_JOIN_STAGE and neither access
     * ALLOWED, nothing is sent and only a log line is written.
     */
    override suspend fun join() {
        Logger.d("MeetStage::join::")
        val currentAccess = permissions.stagePermission().mode.access
        if (currentAccess == FrameBaseBinding.ALLOWED ||
            permissions.stagePermission().access == FrameBaseBinding.ALLOWED ||
            selfPeer.status == StageStatus.ACCEPTED_TO_JOIN_STAGE ||
            selfPeer.status == StageStatus.ON_STAGE
        ) {
            Logger.d("MeetStage::join::allowed_to_join_stage")
            // selfPeer.status is not changed here. It becomes ON_STAGE only when the
            // WEB_SOCKET_STARTED_PRESENTING handler runs, so the status sent to listeners just
            // below is still the earlier value.
            socketController.sendRequest(SocketRequestType.START_PRESENTING, null)
            notifyListeners { it.onStatusChanged(selfPeer.status) }
            selfController.notifyListeners { it.onStatusChanged(selfPeer.status) }
            notifyListeners { it.onJoined() }
        } else {
            Logger.d("MeetStage::join::not allowed to join stage")
        }
    }

    /**
     * Every participant whose status is anything other than ON_STAGE. This includes peers that
     * have requested to join or have been accepted but have not started presenting.
     */
    override fun getOffStagePeers(): List<StagePeer> {
        return participantController.getPeers().getAll().filter { it.status != StageStatus.ON_STAGE }
    }


    /**
     * Rejects one peer's request. requestingPeers is left alone here; the
     * WEB_SOCKET_PEER_REJECTED_TO_JOIN_STAGE handler removes the entry.
     */
    override suspend fun denyAccess(peerId: String) {
        Logger.d("MeetStage::denyAccess::$peerId")
        if (!hasStagePermission()) {
            Logger.w("MeetStage::unauthorized_rejectRequest")
            return
        }
        val json = buildJsonObject {
            put("id", JsonPrimitive(peerId))
        }
        socketController.sendRequest(SocketRequestType.REJECT_PRESENTING_REQUEST, json)
    }

    /**
     * Uses the same request type and array shape as grantAccessAll, but with a single element,
     * e.g. [{"id":peerId}].
     */
    override suspend fun grantAccess(peerId: String) {
        Logger.d("MeetStage::grantAccess::$peerId")
        if (!hasStagePermission()) {
            Logger.w("MeetStage::unauthorized_acceptRequest")
            return
        }
        val json = buildJsonArray {
            addJsonObject {
                put("id", JsonPrimitive(peerId))
            }
        }
        socketController.sendRequest(SocketRequestType.ACCEPT_PRESENTING_REQUEST, json)
    }

    /**
     * Unlike requestAccess, the status is set to OFF_STAGE before STOP_PRESENTING is sent.
     * onLeftStage fires right away, without waiting for a server event.
     */
    override suspend fun leave() {
        Logger.d("MeetStage::leave::")
        selfPeer.status = StageStatus.OFF_STAGE
        socketController.sendRequest(SocketRequestType.STOP_PRESENTING, null)
        notifyListeners { it.onStatusChanged(selfPeer.status) }
        selfController.notifyListeners { it.onStatusChanged(selfPeer.status) }
        notifyListeners { it.onLeftStage() }
    }


    /**
     * Registers one handler per stage event. Each handler that reads a peer id casts the payload
     * to its expected type, so a payload of another type throws ClassCastException. It then looks
     * the id up among the known participants and returns silently if the id is unknown.
     */
    override fun registerSocketListeners() {
        Logger.d("MeetStage::using room-node stage")
        socketController.addListener(
            SocketEventType.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_ADDED,
            object : SocketEventHandler {
                override suspend fun handle(event: SocketEvent) {
                    Logger.d("MeetStage::onMessageEvent::join stage request peer added")
                    val peer = participantController.getPeers()
                        .findPeer { it.id == (event.payload as WebSocketWebinarRequestToJoinPeerAdded).peerId }
                        ?: return
                    // The contains check keeps a peer that was already listed, for instance from
                    // the join-room snapshot, from being added or announced twice.
                    if (requestingPeers.contains(peer)) return
                    peer.status = StageStatus.REQUESTED_TO_JOIN_STAGE
                    requestingPeers.add(peer)
                    notifyListeners { it.addRequest(peer) }
                    notifyListeners { it.onRequestingPeersChanged(requestingPeers) }
                    // notifyChanged runs after each peer status change so that participant views
                    // also reflect the new stage status.
                    participantController.notifyChanged()
                }
            })
        socketController.addListener(
            SocketEventType.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_PEER_WITHDRAWN,
            object : SocketEventHandler {
                override suspend fun handle(event: SocketEvent) {
                    Logger.d("MeetStage::onMessageEvent::join stage request withdrawn")
                    val peer = participantController.getPeers()
                        .findPeer { it.id == (event.payload as WebSocketWebinarStagePeer).peerId }
                        ?: return
                    // The peer is marked OFF_STAGE and removed by object. The removeRequest and
                    // list-changed callbacks fire whether or not the peer was actually in the
                    // list.
                    peer.status = StageStatus.OFF_STAGE
                    requestingPeers.remove(peer)
                    notifyListeners { it.removeRequest(peer) }
                    notifyListeners { it.onRequestingPeersChanged(requestingPeers) }
                    participantController.notifyChanged()
                }
            })
        socketController.addListener(
            SocketEventType.WEB_SOCKET_PEER_STARTED_PRESENTING,
            object : SocketEventHandler {
                override suspend fun handle(event: SocketEvent) {
                    Logger.d("MeetStage::onMessageEvent::peer started presenting")
                    val peer = participantController.getPeers()
                        .findPeer { it.id == (event.payload as WebSocketWebinarStagePeer).peerId }
                        ?: return
                    // A peer that starts presenting becomes ON_STAGE. requestingPeers is not
                    // touched, because acceptance has already removed the entry.
                    peer.status = StageStatus.ON_STAGE
                    notifyListeners { it.addToStage(peer) }
                    participantController.notifyChanged()
                }
            })
        socketController.addListener(
            SocketEventType.WEB_SOCKET_PEER_STOPPED_PRESENTING,
            object : SocketEventHandler {
                override suspend fun handle(event: SocketEvent) {
                    Logger.d("MeetStage::onMessageEvent::peer stopped presenting")
                    val peer = participantController.getPeers()
                        .findPeer { it.id == (event.payload as WebSocketWebinarStagePeer).peerId }
                        ?: return

                    // If the stopping peer is the current presenter, the presenter slot is cleared
                    // before the status changes. This is matched by id, not by object.
                    if (participantController.getPresenter()?.id == peer.id) {
                        participantController.setPresenter(null)
                    }

                    peer.status = StageStatus.OFF_STAGE
                    notifyListeners { it.stopPresenting(peer) }
                    participantController.notifyChanged()
                }
            })
        socketController.addListener(
            SocketEventType.WEB_SOCKET_PEER_REJECTED_TO_JOIN_STAGE,
            object : SocketEventHandler {
                override suspend fun handle(event: SocketEvent) {
                    Logger.d("MeetStage::onMessageEvent::peer rejected to join stage")
                    val peer = participantController.getPeers()
                        .findPeer { it.id == (event.payload as WebSocketWebinarStagePeer).peerId }
                        ?: return
                    peer.status = StageStatus.OFF_STAGE
                    val requestContains =
                        requestingPeers.removeAll { it.id == peer.id }
                    // removePeer fires on every rejection, even when the peer was not in
                    // requestingPeers.
                    notifyListeners { it.removePeer(peer) }
                    if (requestContains) {
                        notifyListeners { it.onRequestingPeersChanged(requestingPeers) }
                    }
                    participantController.notifyChanged()
                }

            })
        socketController.addListener(
            SocketEventType.WEB_SOCKET_PEER_REMOVED_FROM_STAGE,
            object : SocketEventHandler {
                override suspend fun handle(event: SocketEvent) {
                    Logger.d("MeetStage::onMessageEvent::peer removed from stage")
                    val peer = participantController.getPeers()
                        .findPeer { it.id == (event.payload as WebSocketWebinarStagePeer).peerId }
                        ?: return
                    peer.status = StageStatus.OFF_STAGE

                    // A peer removed by a moderator may be the presenter, so the presenter slot is
                    // cleared here just as it is in the stopped-presenting handler.
                    if (participantController.getPresenter()?.id == peer.id) {
                        participantController.setPresenter(null)
                    }

                    notifyListeners { it.removeFromStage(peer) }

                    participantController.notifyChanged()
                }
            })
        socketController.addListener(
            SocketEventType.WEB_SOCKET_PEER_ADDED_TO_STAGE,
            object : SocketEventHandler {
                override suspend fun handle(event: SocketEvent) {
                    Logger.d("MeetStage::onMessageEvent::peer added to stage")
                    val peer = participantController.getPeers()
                        .findPeer { it.id == (event.payload as WebSocketWebinarStagePeer).peerId }
                        ?: return
                    // Being added to the stage gives ACCEPTED_TO_JOIN_STAGE, not ON_STAGE. The
                    // peer's own start-presenting event later moves it to ON_STAGE.
                    peer.status = StageStatus.ACCEPTED_TO_JOIN_STAGE
                    val removed =
                        requestingPeers.removeAll { p -> p.id == peer.id }
                    notifyListeners { it.addToStage(peer) }
                    if (removed) notifyListeners { it.onRequestingPeersChanged(requestingPeers) }
                    participantController.notifyChanged()
                }
            })
        socketController.addListener(
            SocketEventType.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_REJECTED,
            object : SocketEventHandler {
                override suspend fun handle(event: SocketEvent) {
                    Logger.d("MeetStage::onMessageEvent::peer join request rejected")
                    // This event concerns the local user. It sets the self status to
                    // REJECTED_TO_JOIN_STAGE and reads no peer id from the payload.
                    selfPeer.status = StageStatus.REJECTED_TO_JOIN_STAGE
                    notifyListeners { it.onStatusChanged(selfPeer.status) }
                    selfController.notifyListeners { it.onStatusChanged(selfPeer.status) }
                }
            })
        socketController.addListener(
            SocketEventType.WEB_SOCKET_PEER_LEFT,
            object : SocketEventHandler {
                override suspend fun handle(event: SocketEvent) {
                    Logger.i("MeetStage::onMessageEvent::peer left")
                    val payload = event.payload as WebSocketPeerLeftModel
                    val peerId = payload.peerId
                    // A leaving peer is looked up only in requestingPeers. Peers that are not
                    // waiting for approval cause an early return with no callbacks.
                    val index = requestingPeers.indexOfFirst { it.id == peerId }
                    if (index == -1) return
                    // removeAt is used with the index found above, so peerLeft receives the exact
                    // instance that was removed from the list.
                    val stagePeer = requestingPeers.removeAt(index)
                    notifyListeners { it.peerLeft(stagePeer) }
                    notifyListeners { it.onRequestingPeersChanged(requestingPeers) }
                }
            })
        socketController.addListener(
            SocketEventType.WEB_SOCKET_REQUEST_TO_JOIN_STAGE_ACCEPTED,
            object : SocketEventHandler {
                override suspend fun handle(event: SocketEvent) {
                    Logger.d("MeetStage::onMessageEvent::request accepted for self")
                    // The local user's request was accepted. join() now passes its status check
                    // even when neither permission access is ALLOWED.
                    selfPeer.status = StageStatus.ACCEPTED_TO_JOIN_STAGE
                    notifyListeners { it.onStatusChanged(selfPeer.status) }
                    selfController.notifyListeners { it.onStatusChanged(selfPeer.status) }
                    notifyListeners { it.onSelfAccepted() }
                }
            })
        socketController.addListener(
            SocketEventType.WEB_SOCKET_STARTED_PRESENTING,
            object : SocketEventHandler {
                override suspend fun handle(event: SocketEvent) {
                    Logger.d("MeetStage::onMessageEvent::self started presenting")
                    // This is the only place the local user becomes ON_STAGE, following the
                    // START_PRESENTING request sent by join().
                    selfPeer.status = StageStatus.ON_STAGE
                    notifyListeners { it.onStatusChanged(selfPeer.status) }
                    selfController.notifyListeners { it.onStatusChanged(selfPeer.status) }
                }
            })
        socketController.addListener(
            SocketEventType.WEB_SOCKET_REMOVED_FROM_STAGE,
            object : SocketEventHandler {
                override suspend fun handle(event: SocketEvent) {
                    Logger.d("MeetStage::onMessageEvent::self removed from stage")
                    selfPeer.status = StageStatus.OFF_STAGE
                    // The local user's media is cleared and the self peer is reset before any
                    // listener is told about the removal.
                    selfPeer.clearMedia()
                    selfPeer.reset()
                    notifyListeners { it.onStatusChanged(selfPeer.status) }
                    selfController.notifyListeners { it.onStatusChanged(selfPeer.status) }
                    notifyListeners { it.onLeftStage() }
                }
            })
        socketController.addListener(
            SocketEventType.WEB_SOCKET_PEER_JOINED,
            object : SocketEventHandler {
                override suspend fun handle(event: SocketEvent) {
                    Logger.i("MeetStage::onMessageEvent::peer joined")
                    // A newly joined user is converted into a StagePeer using the self,
                    // participant and host controllers. Its stage status comes from that
                    // conversion.
                    val peer = WebSocketMeetingPeerUser.toStagePeer(
                        event.payload as WebSocketMeetingPeerUser,
                        selfPeer, participantController, hostController
                    )
                    // A peer that joins with a pending request goes straight into requestingPeers.
                    // Unlike the peer-added handler, there is no contains check here.
                    if (peer.status == StageStatus.REQUESTED_TO_JOIN_STAGE) {
                        requestingPeers.add(peer)
                        notifyListeners { it.addRequest(peer) }
                        notifyListeners { it.onRequestingPeersChanged(requestingPeers) }
                    }
                }
            })
    }
}
