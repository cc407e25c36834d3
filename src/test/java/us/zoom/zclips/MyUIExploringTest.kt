/*
 * Renders three composables in a plain ComponentActivity under Robolectric and checks what they
 * show and how they answer taps by reading the Compose semantics tree, not pixels. The config
 * swaps in the framework Application, so the app's own application class never runs. render sets
 * the content, lets frames run and digs out the RootForTest. click finds a clickable node by its
 * text, invokes its click action and settles again, and the node and text helpers come from
 * ComposeTaps. Each check made after a click depends on settle having run enough frames for
 * animated text to reach its new value.
 */
package us.zoom.zclips

import android.app.Application
import android.os.Looper
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.galridex.reader.onboarding.activities.ComposeTaps.nodes
import com.galridex.reader.onboarding.activities.ComposeTaps.textOf
import com.galridex.reader.onboarding.activities.ComposeTaps.texts
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Renders each of the three explorations in an activity and reads what it shows through the
 * semantics tree, the way a screen reader or a UI test sees it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MyUIExploringTest {

    @Test
    fun colourAnimationShowsTheCountAndCountsTaps() {
        val root = render { AnimatableTest(currentComposer, 0) }
        // Before any tap only the counter text is in the tree.
        assertEquals(listOf("count = 0"), texts(root))

        click(root, "count = 0")
        // This click searches for the text the first click produced, so it fails unless the first
        // tap was recomposed and settled.
        click(root, "count = 1")

        assertEquals(listOf("count = 2"), texts(root))
    }

    @Test
    fun animatedCounterMovesUpAndDown() {
        val root = render { AnimatedContentTest(currentComposer, 0) }
        // The order follows the semantics tree, so the two buttons come before the count.
        assertEquals(listOf("Add", "Remove", "Count: 0"), texts(root))

        click(root, "Add")
        click(root, "Add")
        click(root, "Remove")

        // Two adds and one remove leave the count at 1.
        assertEquals(listOf("Add", "Remove", "Count: 1"), texts(root))
    }

    @Test
    fun tabRowSelectsTheTappedTab() {
        val root = render { TabTest(currentComposer, 0) }
        val shown = texts(root)
        // containsAll is used because the tab row shows more texts than the three labels, such as
        // the selected tab's text.
        assertTrue(shown.containsAll(listOf("Tab 1", "Tab 2", "Tab 3 with lots of text bulabulabulabulabula")))
        assertTrue("Text tab 1 selected" in shown)

        click(root, "Tab 3 with lots of text bulabulabulabulabula")

        assertTrue("Text tab 3 selected" in texts(root))
        assertTrue(isSelected(root, "Tab 3 with lots of text bulabulabulabulabula"))
    }

    private fun render(content: @Composable () -> Unit): RootForTest {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Content is set after setup, so the activity is already resumed when composition starts.
        activity.setContent(content = content)
        settle()
        // setContent puts a ComposeView as the first child of android.R.id.content; its own first
        // child is the owner that implements RootForTest, and the semantics helpers read from
        // that.
        val composeView = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeView
        return composeView.getChildAt(0) as RootForTest
    }

    /** Lets frames run until animations started by the last change are done. */
    private fun settle() {
        // 200 steps of 16 ms move the main looper on by 3.2 seconds at about 60 frames a second;
        // an animation that runs longer would not have finished.
        repeat(200) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
    }

    private fun click(root: RootForTest, text: String) {
        // first throws NoSuchElementException when no node has both the text and a click action,
        // and requiring OnClick skips nodes that only show the text.
        val node = nodes(root).first { text in textOf(it) && SemanticsActions.OnClick in it.config }
        // The action is invoked directly, so no touch events or hit testing take part.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /**
     * A node without the Selected property counts as not selected.
     */
    private fun isSelected(root: RootForTest, text: String): Boolean =
        nodes(root).first { text in textOf(it) }.config.getOrNull(SemanticsProperties.Selected) == true
}
