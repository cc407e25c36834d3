/*
 * Shows the report of a submitted assessment. onCreate reads the ASSESSMENT_id, ASSESSMENT_TITLE
 * and COURSE_ID extras and shows any POST_SUBMIT_MESSAGE at once. It then starts ReportTask, which
 * fetches v1/assessments/{id}/analytics on a pool thread. Its onPostExecute hides the progress bar
 * and either passes the JSON to showReport or shows a generic error. The id, title and course
 * fields are protected so a subclass can reuse them when it overrides openSolutions.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.witbox.courses.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.assessment.AssessmentLoader;
import network.HttpClient;
import network.HttpResponse;

/**
 * The result of a submitted assessment: the score the backend computed, with the correct, wrong
 * and skipped counts and the attempts so far. While results are not declared only the message is
 * shown. "View solutions" opens the assessment in review form.
 */
public class AssessmentAnalyticsActivity extends AppCompatActivity {

    /**
     * Read once in onCreate; ReportTask puts it into the request path, and openSolutions passes it
     * to the loader.
     */
    protected String assessmentId;
    protected String assessmentTitle;
    protected String courseId;
    private TextView scoreText;
    private TextView correctText;
    private TextView incorrectText;
    private TextView skippedText;
    private TextView attemptsText;
    private TextView messageText;
    private TextView viewSolutionsButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_analytics);
        assessmentId = getIntent().getStringExtra("ASSESSMENT_id");
        assessmentTitle = getIntent().getStringExtra("ASSESSMENT_TITLE");
        courseId = getIntent().getStringExtra("COURSE_ID");
        ((TextView) findViewById(R.id.analytics_title)).setText(assessmentTitle);
        scoreText = findViewById(R.id.score_text);
        correctText = findViewById(R.id.correct_text);
        incorrectText = findViewById(R.id.incorrect_text);
        skippedText = findViewById(R.id.skipped_text);
        attemptsText = findViewById(R.id.attempts_text);
        messageText = findViewById(R.id.message_text);
        viewSolutionsButton = findViewById(R.id.view_solutions_button);
        progressBar = findViewById(R.id.analytics_progress);
        findViewById(R.id.analytics_back).setOnClickListener(v -> finish());
        viewSolutionsButton.setOnClickListener(v -> openSolutions());
        // A message from the submitting screen shows before the report arrives; a report whose
        // results are not declared later replaces its text.
        String postSubmitMessage = getIntent().getStringExtra("POST_SUBMIT_MESSAGE");
        if (postSubmitMessage != null && !postSubmitMessage.isEmpty()) {
            messageText.setText(postSubmitMessage);
            messageText.setVisibility(View.VISIBLE);
        }
        // THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        new ReportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Opens the finished assessment with its answers and the user's report. */
    protected void openSolutions() {
        // Built without a course id; the course variant overrides this method to pass its course
        // context.
        new AssessmentLoader(this, assessmentTitle, assessmentId, true, "")
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showReport(JSONObject report) {
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        // A missing resultDeclared flag counts as declared, so only an explicit false shows the
        // message instead of the numbers. The message is the server's own, or the localized
        // fallback. The numbers and the solutions button then stay hidden.
        if (!report.optBoolean("resultDeclared", true)) {
            messageText.setText(report.optString("message",
                    appLevel.getLocalizedString(R.string.resultsnotdeclared, "resultsnotdeclared")));
            messageText.setVisibility(View.VISIBLE);
            return;
        }
        // Score and maxMarks are read as strings and inserted unchanged, e.g. 7.5 and 10 fill the
        // format as "7.5" and "10". The counts use optInt, so a missing count shows as 0.
        scoreText.setText(getString(R.string.analytics_score, report.optString("score"), report.optString("maxMarks")));
        correctText.setText(getString(R.string.analytics_correct, report.optInt("correct")));
        incorrectText.setText(getString(R.string.analytics_incorrect, report.optInt("incorrect")));
        skippedText.setText(getString(R.string.analytics_skipped, report.optInt("skipped")));
        attemptsText.setText(getString(R.string.analytics_attempts, report.optInt("attempts")));
        scoreText.setVisibility(View.VISIBLE);
        correctText.setVisibility(View.VISIBLE);
        incorrectText.setVisibility(View.VISIBLE);
        skippedText.setVisibility(View.VISIBLE);
        attemptsText.setVisibility(View.VISIBLE);
        viewSolutionsButton.setVisibility(View.VISIBLE);
    }

    private class ReportTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // courseId goes into the query only when the intent had one, so an assessment outside
            // a course is requested without it.
            Map<String, String> params = new HashMap<>();
            if (courseId != null) {
                params.put("courseId", courseId);
            }
            try {
                // Any status other than 200 returns null, and so does any exception, including a
                // body that is not JSON; onPostExecute shows null as the generic error.
                HttpResponse response = HttpClient.get("v1/assessments/" + assessmentId + "/analytics", params, true);
                if (response.getStatusCode() == 200) {
                    return new JSONObject(response.getBody());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject report) {
            progressBar.setVisibility(View.GONE);
            if (report != null) {
                showReport(report);
            } else {
                messageText.setText(ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
                messageText.setVisibility(View.VISIBLE);
            }
        }
    }
}
