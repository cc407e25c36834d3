/*
 * Keeps the stage's listeners and this participant's status, and declares the host actions that
 * subclasses supply. Status is read from selfPeer on every access rather than stored here, so it
 * always matches that peer. Subclasses report changes through notifyListeners.
 */
package stage

import kotlinx.coroutines.CoroutineScope
import models.SelfPeer
import models.StagePeer
import room.WebSocketJoinRoomModel

/**
 * The stage of a webinar as this participant sees it: who asks to join, who is on it, and the
 * actions on it. Subclasses talk to the meeting host; listeners hear of every change.
 */
abstract class BaseStageController(
    private val selfPeer: SelfPeer,
    protected val scope: CoroutineScope
) {
    /**
     * Kept in add order; adding one listener twice makes it hear every change twice, and remove
     * drops one copy.
     */
    private val listeners = ArrayList<StageListener>()

    /** This participant's own stage status. */
    val status: StageStatus
        get() = selfPeer.status

    fun addListener(listener: StageListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: StageListener) {
        listeners.remove(listener)
    }

    fun notifyListeners(block: (StageListener) -> Unit) {
        // Calls a copy of the list, so a listener may remove itself, or add another, while being
        // notified.
        listeners.toList().forEach(block)
    }

    /** The room's state on joining; the base has nothing to take from it. */
    open fun onWebSocketJoinRoom(webSocketJoinRoomModel: WebSocketJoinRoomModel) {
    }

    abstract fun getRequestingPeers(): List<StagePeer>
    abstract fun getOffStagePeers(): List<StagePeer>
    abstract fun registerSocketListeners()
    abstract suspend fun requestAccess()
    abstract suspend fun cancelRequestAccess()
    abstract suspend fun kick(peerId: String)
    abstract suspend fun grantAccessAll()
    abstract suspend fun grantAccess(peerId: String)
    abstract suspend fun denyAccess(peerId: String)
    abstract suspend fun join()
    abstract suspend fun leave()
}
