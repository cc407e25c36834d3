/*
 * Receives the complete poll list on every update, not only the newest poll.
 */
package listeners

import messaging.PollMessage

/**
 * Told of the meeting's polls after each new one, with all polls so far.
 */
interface PollEventsListener {
    fun onPollUpdates(pollMessages: List<PollMessage>)
}
