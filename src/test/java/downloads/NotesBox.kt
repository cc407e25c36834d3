package downloads

import android.os.Looper
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.viewmodels.DownloadState
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import quizsummary.DownloadNotesComposeView

/** Shows the class notes box in the activity; a tap marks it downloading and runs onDownload. */
object NotesBox {

    @JvmStatic
    fun show(activity: ComponentActivity, onDownload: Runnable) {
        var state: DownloadState by mutableStateOf(DownloadState.Idle)
        activity.setContent {
            DownloadNotesComposeView(downloadNotesUiState = state) {
                state = DownloadState.Downloading
                onDownload.run()
            }
        }
        settle()
    }

    /** Taps the clickable element showing the text, as a user or screen reader would. */
    @JvmStatic
    fun tap(activity: ComponentActivity, text: String) {
        val root = (activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ComposeView).getChildAt(0) as RootForTest
        val node = nodes(root.semanticsOwner.rootSemanticsNode).first {
            text in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } && SemanticsActions.OnClick in it.config
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    private fun settle() {
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
    }
}
