/*
 * Registers two socket handlers at construction. A new poll is appended to messages, and each poll
 * listener receives a snapshot of all polls. A shared leaderboard is not stored; it goes straight
 * to the leaderboard listeners.
 */
package controllers

import events.SocketEventType
import listeners.PollEventsListener
import messages.SocketEvent
import messaging.LeaderboardMessage
import messaging.PollMessage
import socket.SocketController
import socket.SocketEventHandler

/**
 * The polls launched in the meeting, in arrival order, and the leaderboards the presenter shares.
 */
class PollsController(socketController: SocketController) {

    fun interface LeaderboardListener {
        fun onLeaderboardShared(message: LeaderboardMessage)
    }

    val messages = ArrayList<PollMessage>()
    private val listeners = ArrayList<PollEventsListener>()
    private val leaderboardListeners = ArrayList<LeaderboardListener>()

    init {
        socketController.addListener(SocketEventType.WEB_SOCKET_NEW_POLL, object : SocketEventHandler {
            override suspend fun handle(event: SocketEvent) {
                messages.add(event.payload as PollMessage)
                val all = messages.toList()
                // Iterating a copy lets a listener unsubscribe during its own callback.
                listeners.toList().forEach { it.onPollUpdates(all) }
            }
        })
        socketController.addListener(SocketEventType.WEB_SOCKET_LEADERBOARD_SHARED, object : SocketEventHandler {
            override suspend fun handle(event: SocketEvent) {
                // The payload is cast once per listener, so with no listeners it is never cast.
                leaderboardListeners.toList().forEach { it.onLeaderboardShared(event.payload as LeaderboardMessage) }
            }
        })
    }

    fun addLeaderboardListener(listener: LeaderboardListener) {
        leaderboardListeners.add(listener)
    }

    fun addListener(listener: PollEventsListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PollEventsListener) {
        listeners.remove(listener)
    }
}
