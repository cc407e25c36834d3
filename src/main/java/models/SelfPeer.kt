/*
 * This participant's stage peer, which adds microphone and camera flags that both start off.
 */
package models

import stage.StageStatus

/**
 * This participant: besides the stage status, whether its microphone and camera are on (only
 * while on stage do they reach the others).
 */
class SelfPeer(id: String, name: String) : StagePeer(id, name) {
    var audioEnabled: Boolean = false
    var videoEnabled: Boolean = false

    /** Turns microphone and camera off. */
    fun clearMedia() {
        audioEnabled = false
        videoEnabled = false
    }

    /** Back to the state of a participant who just joined: off stage. */
    fun reset() {
        // Only the stage status goes back to OFF_STAGE. The media flags, name and host flag keep
        // their values, so clearMedia is a separate call.
        status = StageStatus.OFF_STAGE
    }
}
