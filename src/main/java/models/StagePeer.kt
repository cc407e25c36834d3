/*
 * Mutable per-participant record shared by the stage code. A new peer starts off stage and not a
 * host until something updates it.
 */
package models

import stage.StageStatus

/**
 * A participant of a webinar as the stage sees it: id, display name, whether a host, and stage
 * status.
 */
open class StagePeer(
    var id: String,
    var name: String
) {
    var status: StageStatus = StageStatus.OFF_STAGE
    var isHost: Boolean = false
}
