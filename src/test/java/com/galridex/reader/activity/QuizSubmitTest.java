/*
 * Drives AssessmentPlayerActivity2 from QuizBackend: it answers two questions through the page
 * bridges, runs the auto-save once and moves the main looper's clock past the quiz time. It then
 * follows the started intent to the result screen. The backend's attempt list is the record each
 * stage is checked against.
 */
package com.galridex.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.google.gson.JsonObject;
import com.witbox.courses.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.assessment.UserSession2;
import backend.TestApp;
import quiz.QuizBackend;

/**
 * The running quiz saves its answers every 30 s; when its time runs out it is submitted once, and
 * the result screen shows the score the backend computed from the answer key.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizSubmitTest {

    private QuizBackend backend;

    /**
     * A fresh QuizBackend per test, closed after it even when the test fails.
     */
    @Before
    public void setUp() throws Exception {
        backend = new QuizBackend();
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    public void autoSaveThenTimeUpSubmitsOnceAndShowsTheScore() throws Exception {
        UserSession2 session = UserSession2.get(RuntimeEnvironment.getApplication());
        // Adds useQuestionIds to the stored organisation settings before the player opens. The
        // save check then expects answers keyed by question id, such as "units-q2".
        JSONObject settings = new JSONObject(session.getString("org_settings")).put("useQuestionIds", true);
        session.saveOrgSettings(settings.toString());
        AssessmentPlayerActivity2 player = backend.player(QuizBackend.UNITS, "");
        // Each bridge call answers on that question's page with the question index, id, type and a
        // JSON array of chosen option keys; the multichoice answer picks two.
        QuizBackend.bridge(QuizBackend.page(player, "units-q1")).updateUserSelectedOptions("0", "units-q1", "objective", "[\"b\"]");
        QuizBackend.bridge(QuizBackend.page(player, "units-q2")).updateUserSelectedOptions("1", "units-q2", "multichoice", "[\"a\",\"c\"]");

        // Runs the save task directly instead of waiting 30 s of looper time.
        player.autoSaveTask.run();
        TestApp.waitFor(() -> backend.attempts(QuizBackend.UNITS).size() == 1
                && backend.attempts(QuizBackend.UNITS).get(0).getAsJsonObject("selectedOptions").has("units-q2"));

        // 601 seconds of looper time, one second past ten minutes, so a time limit of up to ten
        // minutes has run out.
        ShadowLooper.idleMainLooper(10 * 60 + 1, TimeUnit.SECONDS);
        TestApp.waitFor(() -> shadowOf(player).peekNextStartedActivity() != null);
        Intent result = shadowOf(player).getNextStartedActivity();
        assertEquals(CourseAssessmentAnalyticsActivity.class.getName(), result.getComponent().getClassName());
        // Real time for a second submission to land, if one were made, before the attempt count is
        // checked.
        Thread.sleep(1500);
        QuizBackend.idle();
        JsonObject attempt = backend.attempts(QuizBackend.UNITS).get(0);
        // Still one attempt, and it holds the score: the submit did not add a second record.
        assertEquals(1, backend.attempts(QuizBackend.UNITS).size());
        assertEquals(6, attempt.get("score").getAsInt());

        CourseAssessmentAnalyticsActivity analytics = backend.open(CourseAssessmentAnalyticsActivity.class, result);
        TextView score = analytics.findViewById(R.id.score_text);
        // The score view turns visible only once the result is shown, so the wait comes before
        // reading its text.
        TestApp.waitFor(() -> score.getVisibility() == View.VISIBLE);
        assertEquals("6 / 10", score.getText().toString());
        assertEquals("Skipped: 2", ((TextView) analytics.findViewById(R.id.skipped_text)).getText().toString());
    }
}
