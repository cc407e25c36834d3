/*
 * Exercises the overview screen in its two entry states with real clicks against the test backend.
 * A NOT_STARTED overview shows the totals from its intent and sends Start through an instructions
 * sheet. The sheet must be accepted with its checkbox ticked before the player starts and the
 * overview finishes. For a STARTED overview, saved answers are posted to the backend first; it
 * then resumes at once and restores those answers and the elapsed time into CourseSession.
 */
package quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.activity.QuizOverviewActivity;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.assessment.CourseSession;
import backend.TestApp;
import network.HttpClient;
import quiz.ui.QuizBottomSheetFragment;
import quiz.ui.QuizOverviewClickListener;

/** The quiz overview: its totals, then start through the instructions, or resume at once. */
@RunWith(RobolectricTestRunner.class)
public class QuizOverviewTest {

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
    public void startGoesThroughTheInstructionsToThePlayer() throws Exception {
        QuizOverviewActivity overview = backend.open(QuizOverviewActivity.class,
                backend.overviewIntent(QuizBackend.UNITS, "Units and measures quiz", "NOT_STARTED"));
        // TOTAL_QUESTIONS was passed as the string "4", and the screen adds its label.
        assertEquals("Questions: 4", ((TextView) overview.findViewById(R.id.tvTotalQuestions)).getText().toString());
        TextView start = overview.findViewById(R.id.startBtn);
        assertEquals("Start quiz", start.getText().toString());
        // Only the listener's type is checked; its behaviour is covered by the clicks that follow.
        assertTrue(shadowOf(start).getOnClickListener() instanceof QuizOverviewClickListener);

        start.performClick();
        QuizBackend.idle();
        QuizBottomSheetFragment sheet = (QuizBottomSheetFragment) overview.getSupportFragmentManager()
                .findFragmentByTag("AssessmentInstructionDialogFragment");
        View root = sheet.requireView();
        root.findViewById(R.id.tv_duration).performClick();
        // Accepting with the checkbox still clear starts nothing: the sheet stays, with
        // tv_questions visible, and no screen is started.
        root.findViewById(R.id.positive_button).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_questions).getVisibility());
        assertNull(shadowOf(overview).peekNextStartedActivity());
        ((CheckBox) root.findViewById(R.id.checkbox)).setChecked(true);
        // With the box ticked, the same button now starts the player.
        root.findViewById(R.id.positive_button).performClick();

        // The start follows the click asynchronously, so the test waits for it before taking the
        // intent.
        TestApp.waitFor(() -> shadowOf(overview).peekNextStartedActivity() != null);
        Intent player = shadowOf(overview).getNextStartedActivity();
        assertEquals(AssessmentPlayerActivity2.class.getName(), player.getComponent().getClassName());
        // Four questions, matching the TOTAL_QUESTIONS in the intent.
        assertEquals(4, CourseSession.getInstance().getQuestionCount());
        assertTrue(overview.isFinishing());
    }

    @Test
    public void startedQuizResumesWithItsSavedAnswers() throws Exception {
        Map<String, String> params = new HashMap<>();
        // Answers are a JSON object from question id to its array of selected options, here b for
        // units-q1.
        params.put("answers", "{\"units-q1\":[\"b\"]}");
        // In milliseconds: 60000 is one minute.
        params.put("totalTime", "60000");
        // Posted straight to the server before the overview opens, so the resume has saved answers
        // to load.
        HttpClient.post("assessments/" + QuizBackend.UNITS + "/questions/attempted/update", params);
        QuizOverviewActivity overview = backend.open(QuizOverviewActivity.class,
                backend.overviewIntent(QuizBackend.UNITS, "Units and measures quiz", "STARTED"));
        TextView start = overview.findViewById(R.id.startBtn);
        assertEquals("Resume quiz", start.getText().toString());

        start.performClick();
        // No sheet here: resuming goes straight to starting the player.
        TestApp.waitFor(() -> shadowOf(overview).peekNextStartedActivity() != null);
        assertEquals("[\"b\"]", CourseSession.getInstance().getAnswerArray("units-q1").toString());
        assertEquals(60000, CourseSession.getInstance().getElapsedTime());
        // Nine minutes, 540,000 ms; with the posted 60,000 ms already elapsed, that makes ten.
        assertEquals(9 * 60000, CourseSession.getInstance().getStartTime());
    }
}
