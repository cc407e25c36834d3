/*
 * Read from the self peer by BaseStageController.status, and compared with ON_STAGE to enable the
 * meeting settings switches.
 */
package stage

/**
 * Where a participant of a webinar stands with the stage: off it, asking to join, allowed to
 * join, on it presenting, or refused.
 */
enum class StageStatus {
    OFF_STAGE,
    REQUESTED_TO_JOIN_STAGE,
    ACCEPTED_TO_JOIN_STAGE,
    ON_STAGE,
    REJECTED_TO_JOIN_STAGE
}
