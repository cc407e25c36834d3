/*
 * tryEmit never suspends. With no collectors the event is dropped. With collectors, the 64-slot
 * buffer absorbs bursts, and events beyond it are lost.
 */
package events

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * App-wide event bus: `EventDispatcher(event)` sends an event to everyone collecting `events`.
 */
object EventDispatcher {

    private val flow = MutableSharedFlow<Any>(extraBufferCapacity = 64)

    val events: SharedFlow<Any> = flow

    operator fun invoke(event: Any) {
        flow.tryEmit(event)
    }
}
