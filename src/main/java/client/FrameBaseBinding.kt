package client

import auth.Permissions
import controllers.ChatController
import controllers.ParticipantController
import controllers.PollsController
import controllers.SelfController
import host.HostController
import inbound.WebSocketMeetingPeerUser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import listeners.ChatEventsListener
import listeners.PollEventsListener
import listeners.StageEventsListener
import models.FrameBaseBinding as StageAccess
import models.SelfPeer
import socket.SocketController
import stage.BaseStageController
import stage.StageListener
import stage.StageRoomNodeController
import stage.StageStatus

/**
 * A webinar meeting as this participant takes part in it: joined with the participant token over
 * the socket to the meeting host, with its chat, polls, participants and stage. Listeners are
 * told on the main thread.
 */
class FrameBaseBinding(private val authToken: String, val meetingTitle: String) {

    val scope: CoroutineScope = MainScope()
    private val socketController = SocketController(scope)
    val self = SelfPeer("", "")
    val selfEvents = SelfController()
    val participants = ParticipantController()
    private val hostController = HostController()
    val chat = ChatController(socketController)
    val polls = PollsController(socketController)
    lateinit var stage: BaseStageController
        private set
    private val stageEventsListeners = ArrayList<StageEventsListener>()

    /** Joins the meeting: who is in, who asks for the stage, and this participant's rights. */
    fun join() {
        val room = socketController.connect(authToken)
        self.id = room.selfId
        self.name = room.selfName
        hostController.setHosts(room.hostIds)
        room.peers.forEach { WebSocketMeetingPeerUser.toStagePeer(it, self, participants, hostController) }
        val permissions = Permissions(
            room.isHost,
            if (room.isHost) StageAccess.ALLOWED else StageAccess.CAN_REQUEST
        )
        stage = StageRoomNodeController(self, participants, hostController, selfEvents, permissions, socketController, scope)
        stage.registerSocketListeners()
        stage.addListener(object : StageListener {
            override fun onStatusChanged(status: StageStatus) {
                stageEventsListeners.toList().forEach { it.onStageStatusUpdated(status) }
            }
        })
        stage.onWebSocketJoinRoom(room)
    }

    fun leave() {
        socketController.disconnect()
        scope.cancel()
    }

    /** Runs a stage action (request, join, leave...) on the main thread. */
    fun onStage(action: suspend BaseStageController.() -> Unit) {
        scope.launch { stage.action() }
    }

    fun addStageEventsListener(listener: StageEventsListener) {
        stageEventsListeners.add(listener)
    }

    fun removeStageEventsListener(listener: StageEventsListener) {
        stageEventsListeners.remove(listener)
    }

    fun addChatEventsListener(listener: ChatEventsListener) {
        chat.addListener(listener)
    }

    fun removeChatEventsListener(listener: ChatEventsListener) {
        chat.removeListener(listener)
    }

    fun addPollsEventListener(listener: PollEventsListener) {
        polls.addListener(listener)
    }

    fun removePollsEventListener(listener: PollEventsListener) {
        polls.removeListener(listener)
    }
}
