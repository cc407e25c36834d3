/*
 * Runs the whole course-to-score journey against the test backend, driving real screens and
 * reading results from the server's store. setUp builds a QuizBackend, with the server up and the
 * learner signed in, and tearDown closes it, destroying every screen opened through it. tapQuiz
 * finds the kinematics item in the course repository and opens it from the contents fragment. next
 * opens whatever screen an activity started, so the test moves from contents to overview, player,
 * summary, result and review by chaining started intents. The contents screen stays open
 * throughout, so the second tap reaches it after submitting.
 */
package quiz

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.viewpager.widget.ViewPager
import activespeaker.CourseTocFragment
import app.assessment.CourseRepository
import backend.TestApp
import com.galridex.reader.activity.AssessmentPlayerActivity2
import com.galridex.reader.activity.CourseAssessmentAnalyticsActivity
import com.galridex.reader.activity.CourseTocActivity2
import com.galridex.reader.activity.QuizOverviewActivity
import com.galridex.reader.entities.CourseTocItem
import com.witbox.courses.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSystemClock
import quiz.ui.QuizBottomSheetFragment
import sheets.SummaryFragment
import java.time.Duration

/**
 * The whole job: a learner opens the quiz from a course, answers two kinds of question, sees the
 * summary and submits, reads the score the backend computed, then bookmarks a question while
 * reviewing the solutions.
 */
@RunWith(RobolectricTestRunner::class)
class QuizFromCourseTest {

    private val course = QuizBackend.COURSE
    /**
     * A fresh backend for each test; it is valid only between setUp and tearDown.
     */
    private lateinit var backend: QuizBackend

    @Before
    fun setUp() {
        backend = QuizBackend()
    }

    @After
    fun tearDown() {
        backend.close()
    }

    /**
     * Flattens each parent into its own item followed by its children, then takes the first with
     * the KINEMATICS id; first throws NoSuchElementException if there is none.
     */
    private fun quizItem(): CourseTocItem =
        CourseRepository.forCourse(course).parents.flatMap { listOf(it.item) + it.childList }
            .first { it.id == QuizBackend.KINEMATICS }

    /** Taps the quiz in the course's contents and returns the screen that opens. */
    private fun tapQuiz(toc: CourseTocActivity2): Intent {
        // The cast needs the contents fragment already added in toc_frame, which the test waits
        // for before the first tap.
        val contents = toc.supportFragmentManager.findFragmentById(R.id.toc_frame) as CourseTocFragment
        // Moves the clock forward two seconds before every tap, so successive taps always see time
        // pass between them.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        contents.openItem(quizItem(), "")
        // Either outcome ends the wait: a started screen on the first tap, or an alert dialog,
        // which the second tap gets once an attempt exists.
        TestApp.waitFor { shadowOf(toc).peekNextStartedActivity() != null || ShadowAlertDialog.getLatestAlertDialog() != null }
        // Consumes the started intent; when only a dialog appeared it returns an empty Intent,
        // which the second tap ignores.
        return shadowOf(toc).nextStartedActivity ?: Intent()
    }

    private fun <T : android.app.Activity> next(from: android.app.Activity, type: Class<T>): T {
        // Waits for from to start a screen, then opens that intent through the backend so close
        // destroys it too.
        TestApp.waitFor { shadowOf(from).peekNextStartedActivity() != null }
        return backend.open(type, shadowOf(from).nextStartedActivity)
    }

    @Test
    fun quizFromTheCourseIsSubmittedScoredAndReviewed() {
        val toc = backend.open(CourseTocActivity2::class.java,
            Intent(RuntimeEnvironment.getApplication(), CourseTocActivity2::class.java)
                .putExtra("COURSE_ID", course).putExtra("TITLE", "").putExtra("COURSE_TYPE", "normal"))
        // A null fragment also makes this false, so the wait lasts until toc_frame holds an added
        // fragment.
        TestApp.waitFor { toc.supportFragmentManager.findFragmentById(R.id.toc_frame)?.isAdded == true }
        val overview = backend.open(QuizOverviewActivity::class.java, tapQuiz(toc))

        overview.findViewById<View>(R.id.startBtn)!!.performClick()
        QuizBackend.idle()
        val sheet = overview.supportFragmentManager.findFragmentByTag("AssessmentInstructionDialogFragment") as QuizBottomSheetFragment
        sheet.requireView().findViewById<View>(R.id.tv_duration)!!.performClick()
        // The checkbox is ticked before accepting; QuizOverviewTest shows that the accept starts
        // nothing without it.
        sheet.requireView().findViewById<CheckBox>(R.id.checkbox)!!.isChecked = true
        sheet.requireView().findViewById<View>(R.id.positive_button)!!.performClick()
        val player = next(overview, AssessmentPlayerActivity2::class.java)
        QuizBackend.idle()

        // Answers kin-q1 with option b through its page's bridge; the first argument is the
        // question's place in the paper, 0 here and 3 for kin-q4.
        QuizBackend.bridge(QuizBackend.page(player, "kin-q1")).updateUserSelectedOptions("0", "kin-q1", "objective", "[\"b\"]")
        // Four taps walk from kin-q1 to kin-q5, the last question, where kin-q4 is still a
        // neighbouring page whose bridge can be reached.
        repeat(4) {
            player.findViewById<View>(R.id.btn_save_next)!!.performClick()
            QuizBackend.idle()
        }
        // The numerical answer is sent the same way, as a JSON array holding one string.
        QuizBackend.bridge(QuizBackend.page(player, "kin-q4")).updateUserSelectedOptions("3", "kin-q4", "numerical", "[\"4.05\"]")
        // Save-and-next on the last question puts the SummaryFragment in fragment_container
        // instead of another page.
        player.findViewById<View>(R.id.btn_save_next)!!.performClick()
        QuizBackend.idle()
        val summary = player.supportFragmentManager.findFragmentById(R.id.fragment_container) as SummaryFragment
        val compose = summary.requireView().findViewById<ComposeView>(R.id.compose_view)!!
        // The summary is Compose content, so the test waits until its semantics show Problems, the
        // current question's section, before clicking.
        TestApp.waitFor { ComposeSemantics.texts(compose).contains("Problems (current group)") }
        ComposeSemantics.click(compose, "Yes")
        ComposeSemantics.click(compose, "Submit")
        TestApp.waitFor {
            // let yields null while no dialog exists, and == true turns that into false, so the
            // wait goes on.
            ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title == "Submitted successfully" } == true
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestApp.waitFor { player.isFinishing }

        // Clears remembered dialogs, so the latest dialog after the next tap can only come from
        // that tap.
        ShadowAlertDialog.reset()
        // A quiz that now has an attempt shows a dialog rather than starting the overview.
        tapQuiz(toc)
        val attempts: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        attempts.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Opened through next, so the analytics screen is torn down with the rest.
        val result = next(toc, CourseAssessmentAnalyticsActivity::class.java)
        val score = result.findViewById<TextView>(R.id.score_text)!!
        // The score is read only once it is visible.
        TestApp.waitFor { score.visibility == View.VISIBLE }
        // The score the backend computed for the submitted answers.
        assertEquals("5 / 17", score.text.toString())

        result.findViewById<View>(R.id.view_solutions_button)!!.performClick()
        val review = next(result, AssessmentPlayerActivity2::class.java)
        QuizBackend.idle()
        // Page 1 is the second question, kin-q2, so the bookmark that follows is for that
        // question.
        review.findViewById<ViewPager>(R.id.questionViewPager)!!.currentItem = 1
        QuizBackend.idle()
        review.findViewById<View>(R.id.tvBookmark)!!.performClick()
        // Success is judged on the server alone: questionBookmarks gains an entry whose questionId
        // is kin-q2.
        TestApp.waitFor { backend.section("questionBookmarks").any { it.asJsonObject["questionId"].asString == "kin-q2" } }
    }
}
