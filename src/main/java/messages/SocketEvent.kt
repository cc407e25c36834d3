package messages

import events.SocketEventType

/**
 * One event from the meeting host, its payload read into the matching inbound model.
 */
class SocketEvent(
    val type: SocketEventType,
    val payload: Any?
)
