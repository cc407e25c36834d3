/*
 * Checks what AssessmentLoader makes of what the test backend returns, without opening the player.
 * Each test starts from a fresh backend and an open kinematics overview, hands a new loader to
 * load, and then inspects the intent the overview started or, when there is none, the dialog or
 * toast left behind. The parsed quiz is read back from the CourseSession singleton, so each
 * assertion depends on the loader having finished first.
 */
package quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.activity.QuizOverviewActivity;
import com.galridex.reader.entities.QuestionEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.assessment.AssessmentLoader;
import app.assessment.CourseSession;

/** Loading a quiz: parse and open it, refuse a live test outside its window, practise a bookmark. */
@RunWith(RobolectricTestRunner.class)
public class QuizLoadTest {

    private QuizBackend backend;
    /**
     * The loader's context and the activity whose started screens load reads; the same kinematics
     * overview is used even when other assessments are loaded.
     */
    private QuizOverviewActivity overview;

    @Before
    public void setUp() throws Exception {
        backend = new QuizBackend();
        overview = backend.overview(QuizBackend.KINEMATICS);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void quizIsParsedBySectionWithItsFiveQuestionTypes() throws Exception {
        // Same arguments as the loader in QuizBackend.player, apart from the title and an empty
        // templateType.
        Intent player = backend.load(overview, new AssessmentLoader(overview, "Kinematics quiz", QuizBackend.KINEMATICS,
                QuizBackend.COURSE, "normal", false, true, false, false, "1", false, false, ""));

        assertEquals(AssessmentPlayerActivity2.class.getName(), player.getComponent().getClassName());
        // A singleton, so what the loader stored is still readable after load returns.
        CourseSession session = CourseSession.getInstance();
        assertTrue(session.isSectionWise());
        assertEquals(Arrays.asList("Concepts", "Problems"), session.getSections());
        List<String> types = new ArrayList<>();
        for (int i = 0; i < session.getQuestionCount(); i++) {
            types.add(session.getQuestion(i).getQuestionType());
        }
        assertEquals(Arrays.asList("objective", "multichoice", "match", "numerical", "subjective"), types);
        QuestionEntity match = session.getQuestion(2);
        assertEquals(Arrays.asList("newton", "joule", "watt"), match.getMatchOptions());
        // The match question ends Concepts and the numerical one begins Problems, so the sections
        // split the five questions 3 and 2.
        assertTrue(match.isLastQuestionOfSection() && session.getQuestion(3).isFirstQuestionOfSection());
        // 30 * 60000 is 1,800,000 ms, which agrees with the 00:30:00 timer QuizPlayerTest reads in
        // the player.
        assertEquals(30 * 60000, session.getStartTime());
    }

    @Test
    public void liveTestOutsideItsWindowShowsTheWindowInstead() throws Exception {
        Intent started = backend.load(overview, new AssessmentLoader(overview, "Weekly live test", QuizBackend.LIVE,
                QuizBackend.COURSE, "normal", false, false, false, false, "1", false, false, ""));

        // A null intent means the overview started nothing, and the dialog is checked instead.
        assertNull(started);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the start of the message is compared, so the rest of its wording can change without
        // failing.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("This test can be taken from 01/01/2100"));
    }

    @Test
    public void bookmarkOpensItsQuestionForPractice() throws Exception {
        // This constructor gets a single id instead of the quiz fields the other loads pass.
        Intent player = backend.load(overview, new AssessmentLoader(overview, "6571a3f2c9e8b4d1a2f3c101"));

        assertEquals(AssessmentPlayerActivity2.class.getName(), player.getComponent().getClassName());
        CourseSession session = CourseSession.getInstance();
        assertTrue(session.isPaused());
        // The practice session holds just the one question.
        assertEquals(1, session.getQuestionCount());
        assertEquals("What is the SI unit of acceleration?", session.getQuestion(0).getQuestionText().get("def"));
        // The correct option comes back as a raw JSON array string, the same shape the bridge
        // sends answers in.
        assertEquals("[\"b\"]", session.getQuestion(0).getCorrectOption());
    }

    @Test
    public void assessmentTheBackendDoesNotHaveShowsAnErrorInsteadOfThePlayer() throws Exception {
        // An id the backend has no assessment for.
        Intent started = backend.load(overview, new AssessmentLoader(overview, "Missing quiz", "6571a3f2c9e8b4d1a2f3a5ff",
                QuizBackend.COURSE, "normal", false, true, false, false, "1", false, false, ""));

        assertNull(started);
        // getTextOfLatestToast is null when no toast was shown, which would also fail this check.
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
