/*
 * Listed from full stage access down to none.
 */
package models

/**
 * A participant's access to the stage of a webinar: may go on it, may ask to, or may not.
 */
enum class FrameBaseBinding {
    ALLOWED,
    CAN_REQUEST,
    NOT_ALLOWED
}
