/*
 * Receives stage changes through BaseStageController.notifyListeners; each call carries the
 * affected peer, the new status or the full list of requesting peers.
 */
package stage

import models.StagePeer

/**
 * Told of the stage's changes by a stage controller. Every method has an empty default, so a
 * listener implements only what it follows.
 */
interface StageListener {
    fun onStatusChanged(status: StageStatus) {}
    fun onRequestingPeersChanged(peers: List<StagePeer>) {}
    fun addRequest(peer: StagePeer) {}
    fun removeRequest(peer: StagePeer) {}
    fun addToStage(peer: StagePeer) {}
    fun stopPresenting(peer: StagePeer) {}
    fun removePeer(peer: StagePeer) {}
    fun removeFromStage(peer: StagePeer) {}
    fun peerLeft(peer: StagePeer) {}
    fun onSelfAccepted() {}
    fun onLeftStage() {}
    fun onJoined() {}
}
