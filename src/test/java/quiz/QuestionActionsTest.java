/*
 * Exercises single-question actions in the assessment player against a QuizBackend that is created
 * fresh before each test and closed after it. Each test reaches the backend only through the app's
 * own screens or through HttpClient. It then checks the stored result in backend sections or
 * attempts and the state kept in CourseSession, using TestApp.waitFor for anything asynchronous
 * and ShadowToast for confirmations.
 */
package quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.galridex.reader.activity.AssessmentPlayerActivity2;
import com.galridex.reader.activity.QuizOverviewActivity;
import com.google.gson.JsonObject;
import com.witbox.courses.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.assessment.AssessmentLoader;
import app.assessment.CourseSession;
import backend.TestApp;
import network.HttpClient;
import sheets.ConfirmDialogFragment;

/** Actions on one question: report an error, upload and remove a file answer, bookmark it. */
@RunWith(RobolectricTestRunner.class)
public class QuestionActionsTest {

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
    public void errorReportReachesTheBackend() throws Exception {
        AssessmentPlayerActivity2 player = backend.player(QuizBackend.KINEMATICS, "");
        player.findViewById(R.id.tvReportError).performClick();
        // The report sheet is added asynchronously. After idling, the last ConfirmDialogFragment
        // among the player's fragments is taken, and the test fails with a NullPointerException if
        // none was added.
        QuizBackend.idle();
        ConfirmDialogFragment sheet = null;
        for (Fragment fragment : player.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConfirmDialogFragment) {
                sheet = (ConfirmDialogFragment) fragment;
            }
        }
        ((EditText) sheet.requireView().findViewById(R.id.error_description)).setText("Option b has a typo");
        sheet.requireView().findViewById(R.id.send_report_button).performClick();

        // Expects one stored report carrying the typed description and the quiz's assessment id,
        // followed by the thank-you toast.
        TestApp.waitFor(() -> backend.section("assessmentErrorReports").size() == 1);
        JsonObject report = backend.section("assessmentErrorReports").get(0).getAsJsonObject();
        assertEquals("Option b has a typo", report.get("description").getAsString());
        assertEquals(QuizBackend.KINEMATICS, report.get("assessmentId").getAsString());
        TestApp.waitFor(() -> "Thank you, the error has been reported.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads the stored answer for kin-q5 from CourseSession. A JSONException becomes an
     * AssertionError so that the helper can sit inside a BooleanSupplier, which may not throw
     * checked exceptions.
     */
    private static JSONObject fileAnswer() {
        try {
            return CourseSession.getInstance().getSectionAnswers("kin-q5");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void fileAnswerIsUploadedThenRemoved() throws Exception {
        // Registers the provider under the authority of the content URI returned below, so the
        // player can read the picked file's name, size and bytes.
        Robolectric.setupContentProvider(AnswerFileProvider.class, "quiz.answers");
        AssessmentPlayerActivity2 player = backend.player(QuizBackend.KINEMATICS, "");
        player.onAnswerFileUploaded("kin-q5");
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // Delivers the picked URI as the chooser's result, as a file picker would.
        shadowOf(player).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://quiz.answers/answer.txt")));
        TestApp.waitFor(() -> fileAnswer() != null);
        assertEquals("answer.txt", fileAnswer().getString("fileName"));
        JsonObject uploads = backend.attempts(QuizBackend.KINEMATICS).get(0).getAsJsonObject("subjectiveFileUploads");
        // 11 is the byte length of AnswerFileProvider.CONTENT, sent as the upload's fileSize.
        assertEquals(11, uploads.getAsJsonObject("kin-q5").get("fileSize").getAsInt());

        // uploads was read before the removal, so the check below relies on the backend deleting
        // kin-q5 from that same object rather than replacing it.
        player.removeAnswerFile("kin-q5");
        TestApp.waitFor(() -> fileAnswer() == null);
        assertFalse(uploads.has("kin-q5"));
    }

    @Test
    public void questionIsBookmarkedAndUnbookmarkedInReview() throws Exception {
        // Answers kin-q1 with b and submits the attempt directly through HttpClient, so the quiz
        // opens in review mode without being played.
        Map<String, String> params = new HashMap<>();
        params.put("answers", "{\"kin-q1\":[\"b\"]}");
        params.put("totalTime", "60000");
        HttpClient.post("assessments/" + QuizBackend.KINEMATICS + "/questions/attempted/update", params);
        HttpClient.post("v1/assessments/" + QuizBackend.KINEMATICS + "/submit", new HashMap<>());
        QuizOverviewActivity overview = backend.overview(QuizBackend.KINEMATICS);
        // backend.load runs the loader from the overview screen and yields the intent for the
        // player; the visible solution header confirms review mode.
        Intent review = backend.load(overview, new AssessmentLoader(overview, "Kinematics quiz", QuizBackend.KINEMATICS,
                QuizBackend.COURSE, "normal", true, true, false, false, "1", false, true, ""));
        AssessmentPlayerActivity2 player = backend.open(AssessmentPlayerActivity2.class, review);
        assertEquals(View.VISIBLE, player.findViewById(R.id.cl_solution_header).getVisibility());

        // Question 0 starts bookmarked, so the first tap removes its stored bookmark and the
        // second tap creates a new one.
        assertTrue(CourseSession.getInstance().getQuestion(0).isBookmark());
        player.findViewById(R.id.tvBookmark).performClick();
        TestApp.waitFor(() -> backend.section("questionBookmarks").size() == 0);
        TestApp.waitFor(() -> "Bookmark removed".equals(ShadowToast.getTextOfLatestToast()));

        player.findViewById(R.id.tvBookmark).performClick();
        TestApp.waitFor(() -> backend.section("questionBookmarks").size() == 1);
        JsonObject mark = backend.section("questionBookmarks").get(0).getAsJsonObject();
        assertEquals("kin-q1", mark.get("questionId").getAsString());
        assertEquals(QuizBackend.COURSE, mark.get("courseId").getAsString());
        // Waits until the session's question carries the _id that the store gave the new bookmark.
        TestApp.waitFor(() -> mark.get("_id").getAsString().equals(CourseSession.getInstance().getQuestion(0).getBookMarkId()));
    }
}
