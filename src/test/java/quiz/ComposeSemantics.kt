/*
 * Lets Robolectric tests drive Compose screens. recomposeOnMainLooper and restoreRecomposer swap
 * the process-wide recomposer factory and belong around a test. texts and click walk a
 * ComposeView's semantics tree. click pumps the main looper between lookups, so it also waits for
 * content that is not drawn yet.
 */
package quiz

import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.WindowRecomposerFactory
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import kotlinx.coroutines.Dispatchers
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Reads and taps a Compose screen through its semantics (merged) tree, as a user sees it. */
@OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
object ComposeSemantics {

    /** Draws a frame as soon as one is asked for. */
    private object ImmediateFrameClock : MonotonicFrameClock {
        /**
         * Runs the frame callback at once with the current nanoTime, so a frame never waits on a
         * Choreographer.
         */
        override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R = onFrame(System.nanoTime())
    }

    /**
     * Compose keeps the main thread's Choreographer from the first test that drew in this JVM;
     * later tests get a new one, so their screens would never recompose. Screens made after this
     * call recompose on the main looper with their own frame clock instead.
     */
    @JvmStatic
    fun recomposeOnMainLooper() {
        // The factory is global, so it stays in place for every later window until
        // restoreRecomposer puts the lifecycle-aware default back.
        WindowRecomposerPolicy.setFactory { root ->
            root.createLifecycleAwareWindowRecomposer(Dispatchers.Main + ImmediateFrameClock)
        }
    }

    @JvmStatic
    fun restoreRecomposer() {
        WindowRecomposerPolicy.setFactory(WindowRecomposerFactory.LifecycleAware)
    }

    private fun nodes(view: ComposeView): List<SemanticsNode> {
        // Flattens the tree in pre-order. The ComposeView's first child is cast to
        // ViewRootForTest, so the view must already hold composed content.
        fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
        return (view.getChildAt(0) as ViewRootForTest).semanticsOwner.rootSemanticsNode.all()
    }

    /**
     * Joins all text entries with nothing between them. A node without text gives an empty label,
     * so texts keeps one entry per node.
     */
    private fun SemanticsNode.label(): String =
        config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text } ?: ""

    @JvmStatic
    fun texts(view: ComposeView): List<String> = nodes(view).map { it.label() }

    /** Taps the clickable node showing the label, letting frames pass until it is drawn. */
    @JvmStatic
    fun click(view: ComposeView, label: String) {
        var node: SemanticsNode? = null
        // Runs at most 100 rounds of 16 ms looper time; if no clickable node with exactly this
        // label appears, node!! throws.
        for (frame in 0 until 100) {
            node = nodes(view).firstOrNull { it.label() == label && it.config.getOrNull(SemanticsActions.OnClick) != null }
            if (node != null) break
            // Earlier tests in this JVM leave Compose's global snapshot observer on their own
            // looper, so state written by a tap is announced here.
            Snapshot.sendApplyNotifications()
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        }
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        QuizBackend.idle()
    }
}
