/*
 * Drives a Compose screen from a test by finding the semantics node that shows a given text and
 * can be clicked, calling its click action directly, and then running the main looper long enough
 * for the result to settle. The tree is flattened from the root in pre-order, so the first match
 * is the earliest node in that order.
 */
package downloads

import android.os.Looper
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Taps the class notes box of a screen. */
object NotesBox {

    /** Taps the clickable element showing the text, as a user or screen reader would. */
    @JvmStatic
    fun tap(view: ComposeView, text: String) {
        // The ComposeView's first child is cast to RootForTest to reach its semantics owner, so
        // content must already be set on the view.
        val root = view.getChildAt(0) as RootForTest
        // Matching is on whole text entries, not substrings, and first throws if no node both
        // shows the text and has a click action.
        val node = nodes(root.semanticsOwner.rootSemanticsNode).first {
            text in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } && SemanticsActions.OnClick in it.config
        }
        // The action runs without any touch events, and !! throws if the click action carries no
        // lambda.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    private fun settle() {
        // Fifty 16 ms steps advance the main looper by 800 ms, running whatever the click posted
        // within that time.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
    }
}
