/*
 * Drives the assessment player on the kinematics quiz once QuizBackend.player has opened it
 * through the overview and the loader. Tests find question pages in the pager, check each page's
 * markup, and answer by calling the page's JavaScript bridge directly. They read the results back
 * from CourseSession, the player's static counters, the palette and the server's stored attempts.
 * Time is moved by idling the main looper over a given span, which fires the player's timers
 * without real waiting. One test uses the CAT_2023 template type, where each section runs on its
 * own fifteen-minute clock.
 */
package quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.fragments.AssessmentLeftFragment2;
import com.google.gson.JsonObject;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.assessment.CourseSession;
import backend.TestApp;

/**
 * Taking a timed quiz: each question page in the web view, answers saved through its JavaScript
 * bridge, the palette, and the sections with their own timers.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizPlayerTest {

    private QuizBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = new QuizBackend();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void pagesSaveAnswersThroughTheBridgeAndThePaletteCountsThem() throws Exception {
        AssessmentPlayerActivity2 player = backend.player(QuizBackend.KINEMATICS, "");
        // Accepts 30:00 or 29:59, since the timer may already have ticked once before it is read.
        assertTrue(((TextView) player.findViewById(R.id.assessment_timer)).getText().toString().matches("00:(30:00|29:59)"));
        // One row for each of the two sections, Concepts and Problems.
        assertEquals(2, ((RecyclerView) player.findViewById(R.id.rv_section)).getAdapter().getItemCount());

        String[] ids = {"kin-q1", "kin-q2", "kin-q3", "kin-q4", "kin-q5"};
        // One marker per question type, in order: radio for objective, checkbox for multichoice, a
        // multiple select for match, a text input for numerical and a textarea for subjective.
        String[] inputs = {"type = 'radio'", "type = 'checkbox'", "<select multiple>", "<input type='text'/>", "<textarea"};
        for (int i = 0; i < ids.length; i++) {
            WebView page = QuizBackend.page(player, ids[i]);
            assertTrue(QuizBackend.html(page).contains(inputs[i]));
            // No tap after the last question, which would replace the pages with the summary.
            if (i < ids.length - 1) {
                player.findViewById(R.id.btn_save_next).performClick();
                QuizBackend.idle();
            }
        }
        // The pager sits on kin-q5, so kin-q4's page is still kept as its neighbour.
        QuizBackend.bridge(QuizBackend.page(player, "kin-q4")).updateUserSelectedOptions("3", "kin-q4", "numerical", "[\"4\"]");
        QuizBackend.bridge(QuizBackend.page(player, "kin-q5")).updateUserSelectedOptions("4", "kin-q5", "subjective", "[\"Its direction changes.\"]");

        assertEquals("[\"4\"]", CourseSession.getInstance().getAnswerArray("kin-q4").toString());
        // Opens the palette, whose answered count is read after idling.
        player.findViewById(R.id.assessment_revise_icon).performClick();
        QuizBackend.idle();
        // Two are answered, kin-q4 and kin-q5; the others were only passed through with
        // save-and-next.
        assertEquals("2", ((TextView) player.findViewById(R.id.answered_count)).getText().toString());
        // Indexed by position, so 4 is kin-q5, the subjective answer.
        assertEquals("answered", AssessmentLeftFragment2.reviseQuestions.get(4).getQuestionStatus());
    }

    @Test
    public void eachSectionRunsOnItsOwnTimer() throws Exception {
        // With CAT_2023 the clock covers only the current section, fifteen minutes for Concepts.
        AssessmentPlayerActivity2 player = backend.player(QuizBackend.KINEMATICS, "CAT_2023");
        TextView timer = player.findViewById(R.id.assessment_timer);
        // Accepts 15:00 or 14:59 for the same reason as the full-quiz timer check.
        assertTrue(timer.getText().toString().matches("00:(15:00|14:59)"));
        QuizBackend.bridge(QuizBackend.page(player, "kin-q1")).updateUserSelectedOptions("0", "kin-q1", "objective", "[\"b\"]");

        // Runs the main looper 901 seconds ahead, one second past the section's fifteen minutes,
        // so its timer runs out.
        ShadowLooper.idleMainLooper(15 * 60 + 1, TimeUnit.SECONDS);
        // When Concepts times out the player moves to position 3, kin-q4, the first Problems
        // question.
        TestApp.waitFor(() -> ((ViewPager) player.findViewById(R.id.questionViewPager)).getCurrentItem() == 3);

        JsonObject attempt = backend.attempts(QuizBackend.KINEMATICS).get(0);
        // The timed-out section was submitted and stored as the first attempt, with kin-q1's
        // answer in it.
        assertEquals("Concepts", attempt.getAsJsonArray("sectionsSubmitted").get(0).getAsString());
        assertEquals("b", attempt.getAsJsonObject("selectedOptions").getAsJsonArray("kin-q1").get(0).getAsString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.cv_time_up).getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // One second later the Problems clock is running down from its own fifteen minutes rather
        // than carrying on from Concepts.
        assertTrue(timer.getText().toString().startsWith("00:14:5"));
    }

    @Test
    public void clearingAnAnswerMarkedForReviewTakesItOutOfTheCounts() throws Exception {
        AssessmentPlayerActivity2 player = backend.player(QuizBackend.KINEMATICS, "");
        // The counters are read before acting, so the test compares against this baseline rather
        // than fixed numbers.
        int answered = AssessmentPlayerActivity2.answeredCount;
        int answeredMarked = AssessmentPlayerActivity2.answeredMarkedCount;
        QuizBackend.bridge(QuizBackend.page(player, "kin-q1")).updateUserSelectedOptions("0", "kin-q1", "objective", "[\"b\"]");
        // Review-and-next leaves kin-q1 answered and marked, and previous brings it back to be
        // cleared.
        player.findViewById(R.id.btn_review_next).performClick();
        QuizBackend.idle();
        player.findViewById(R.id.btn_previous).performClick();
        QuizBackend.idle();

        player.findViewById(R.id.btn_clear).performClick();
        QuizBackend.idle();
        assertEquals(answered, AssessmentPlayerActivity2.answeredCount);
        // Clearing must put both counters back to the baseline.
        assertEquals(answeredMarked, AssessmentPlayerActivity2.answeredMarkedCount);
    }
}
