/*
 * Callback carrying only this participant's new StageStatus, nothing about other peers.
 */
package listeners

import stage.StageStatus

/**
 * Told when this participant's stage status changes.
 */
interface StageEventsListener {
    fun onStageStatusUpdated(stageStatus: StageStatus)
}
