/*
 * Receives events from SocketController inside a coroutine, so handle may suspend.
 */
package socket

import messages.SocketEvent

/**
 * Handles one kind of event from the meeting host.
 */
interface SocketEventHandler {
    suspend fun handle(event: SocketEvent)
}
