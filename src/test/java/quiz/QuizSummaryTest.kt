/*
 * Covers the screens between answering and the final submit on the units quiz.
 * summaryListsTheSectionsThenSubmits walks to the Compose summary, checks the section order in the
 * activity's QuizSummaryViewModel, submits, and reads the score from the server.
 * questionPaperSectionInfoAndLeavingSheet opens the question paper sheet, then the section info
 * sheet from the section list, and then, through a back press, the leaving sheet, whose button
 * saves the current answer and finishes the player. Compose content is driven through
 * ComposeSemantics texts and clicks, and the other sheets are found by fragment tag.
 */
package quiz

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.compose.ui.platform.ComposeView
import app.viewmodels.QuizSummaryViewModel
import androidx.recyclerview.widget.RecyclerView
import backend.TestApp
import com.galridex.reader.activity.CourseAssessmentAnalyticsActivity
import com.witbox.courses.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import quiz.ui.MessageBottomSheet
import quiz.ui.QuestionReviewSheet
import quiz.ui.QuizSummarySheet
import sheets.SummaryFragment

/**
 * Before the final submit: the Compose summary of every section, the question paper review, the
 * sheet shown when leaving, and the section summary.
 */
@RunWith(RobolectricTestRunner::class)
class QuizSummaryTest {

    private lateinit var backend: QuizBackend

    @Before
    fun setUp() {
        backend = QuizBackend()
    }

    @After
    fun tearDown() {
        backend.close()
    }

    @Test
    fun summaryListsTheSectionsThenSubmits() {
        val player = backend.player(QuizBackend.UNITS, "")
        // Only units-q1 is answered; the other three are left blank.
        QuizBackend.bridge(QuizBackend.page(player, "units-q1")).updateUserSelectedOptions("0", "units-q1", "objective", "[\"b\"]")
        // Three taps walk from units-q1 to units-q4, the last of four, and the fourth tap opens
        // the summary.
        repeat(3) {
            player.findViewById<View>(R.id.btn_save_next)!!.performClick()
            QuizBackend.idle()
        }
        player.findViewById<View>(R.id.btn_save_next)!!.performClick()
        QuizBackend.idle()

        val summary = player.supportFragmentManager.findFragmentById(R.id.fragment_container) as SummaryFragment
        val compose = summary.requireView().findViewById<ComposeView>(R.id.compose_view)!!
        // Conversions is the current group because the last question belongs to it.
        TestApp.waitFor { ComposeSemantics.texts(compose).contains("Conversions (current group)") }
        // The current group, Conversions, comes first, while the section list has Basics at
        // position 0.
        assertEquals(listOf("Conversions", "Basics"), player.viewModels<QuizSummaryViewModel>().value.getQuizSummaries().value.map { it.title })
        ComposeSemantics.click(compose, "Yes")
        ComposeSemantics.click(compose, "Submit")

        // Submitting from the summary starts the analytics screen.
        TestApp.waitFor { shadowOf(player).peekNextStartedActivity() != null }
        assertEquals(CourseAssessmentAnalyticsActivity::class.java.name,
            shadowOf(player).nextStartedActivity.component!!.className)
        // With only units-q1 answered, the server stored a score of 2 for this attempt.
        assertEquals(2, backend.attempts(QuizBackend.UNITS)[0].get("score").asInt)
    }

    @Test
    fun questionPaperSectionInfoAndLeavingSheet() {
        val player = backend.player(QuizBackend.UNITS, "")
        player.findViewById<View>(R.id.tvQuestionPaper)!!.performClick()
        QuizBackend.idle()
        val paper = player.supportFragmentManager.findFragmentByTag("QuestionViewDialogFragment") as QuestionReviewSheet
        val html = QuizBackend.html(paper.requireView().findViewById<WebView>(R.id.question_web_view)!!)
        // The Q1 and Q4 labels show that all four questions are in the paper, along with a
        // question's text.
        assertTrue(html.contains("Q1: ") && html.contains("Q4: ") && html.contains("How many centimetres"))

        val sections = player.findViewById<RecyclerView>(R.id.rv_section)!!
        // A view holder exists only once the list is laid out; position 0 is the Basics section.
        sections.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.info_button)!!.performClick()
        QuizBackend.idle()
        val info = player.supportFragmentManager.findFragmentByTag("SectionInfoDialogFragment") as QuizSummarySheet
        assertEquals("Basics summary", info.requireView().findViewById<TextView>(R.id.tv_section)!!.text.toString())

        // The answer changes just before leaving, so the saved attempt can show that the change
        // was kept.
        QuizBackend.bridge(QuizBackend.page(player, "units-q1")).updateUserSelectedOptions("0", "units-q1", "objective", "[\"a\"]")
        // Back shows the leaving sheet instead of closing the player.
        player.onBackPressed()
        QuizBackend.idle()
        val leaving = player.supportFragmentManager.findFragmentByTag("QuitQuizDialogFragment") as MessageBottomSheet
        val view = leaving.requireView()
        assertTrue(view.findViewById<TextView>(R.id.message)!!.text.startsWith("Do you want to leave this quiz?"))
        // This button saves an attempt with the current answer, and the player then finishes.
        view.findViewById<View>(R.id.retry_btn)!!.performClick()
        // The save reaches the server later, so the test waits for an attempt to appear.
        TestApp.waitFor { backend.attempts(QuizBackend.UNITS).isNotEmpty() }
        assertEquals("a", backend.attempts(QuizBackend.UNITS)[0].getAsJsonObject("selectedOptions")
            .getAsJsonArray("units-q1")[0].asString)
        assertTrue(player.isFinishing)
    }
}
