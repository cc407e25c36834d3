/*
 * Turns a Kotlin Flow into a Compose State that collects only while a lifecycle is at or above a
 * minimum state. collectAsState does the collecting through produceState and repeatOnLifecycle.
 * The two StateFlow variants start it from the flow's current value: one takes a Lifecycle
 * directly, the other reads it from an owner that defaults to LocalLifecycleOwner.
 */
package app.lifecycle.flow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

@Composable
fun <T> Flow<T>.collectAsState(
    initial: T,
    lifecycle: Lifecycle,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    context: CoroutineContext = EmptyCoroutineContext,
): State<T> = produceState(initial, this, lifecycle, minActiveState, context) {
    // Collection is cancelled when the lifecycle drops below minActiveState and restarts when it
    // returns, so the State keeps the last value it received in between.
    lifecycle.repeatOnLifecycle(minActiveState) {
        // With no context supplied, collection runs directly in the produceState coroutine and no
        // context switch is made.
        if (context == EmptyCoroutineContext) {
            this@collectAsState.collect { value = it }
        } else withContext(context) {
            this@collectAsState.collect { value = it }
        }
    }
}

@Composable
fun <T> StateFlow<T>.collectAsStateWithLifecycle(
    lifecycle: Lifecycle,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    context: CoroutineContext = EmptyCoroutineContext,
): State<T> = collectAsState(value, lifecycle, minActiveState, context)


@Composable
fun <T> StateFlow<T>.collectAsStateWithLifecycleOwner(
    owner: LifecycleOwner = LocalLifecycleOwner.current,
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    context: CoroutineContext = EmptyCoroutineContext,
): State<T> = collectAsState(value, owner.lifecycle, minActiveState, context)
