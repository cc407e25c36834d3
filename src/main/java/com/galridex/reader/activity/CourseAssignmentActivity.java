/*
 * Shows a course assignment's task and lets the learner submit a text answer. It builds on
 * CourseItemActivity and uses that class's setUpItem, progressBar, courseId, itemId, app, onError
 * and onItemCompleted. LoadTask fetches the assignment and renders its description as HTML. When a
 * submission already exists, LoadTask locks the screen in its submitted state. SubmitTask posts
 * the text; on a 200 response it shows the same locked state and reports the item as completed to
 * the parent class.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.witbox.courses.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.assessment.ApiEndpoint;
import app.assessment.ApiUrlProvider;
import network.HttpClient;
import network.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A course assignment: its task (GET courses/{id}/assignments/{item}/get) and the learner's answer,
 * sent with POST courses/{id}/assignments/{item}/submit; a submitted assignment is completed.
 */
public class CourseAssignmentActivity extends CourseItemActivity {

    private WebView descriptionView;
    private EditText answerInput;
    private Button submitButton;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_assignment);
        // Must come after setContentView, because the views it hands to the parent class are
        // looked up in this layout.
        setUpItem(findViewById(R.id.next_item_label), findViewById(R.id.prev_item_label),
                findViewById(R.id.view_seperator), findViewById(R.id.progress_bar));
        ((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("TITLE"));
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());
        descriptionView = findViewById(R.id.description_webview);
        answerInput = findViewById(R.id.answer_input);
        submitButton = findViewById(R.id.submit_button);
        statusView = findViewById(R.id.submission_status);
        submitButton.setText(app.getLocalizedString(R.string.submit, "submit"));
        // The answer is read at the moment of the tap and passed as the task's parameter. Each tap
        // needs a fresh task, because an AsyncTask can run only once.
        submitButton.setOnClickListener(v -> new SubmitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                answerInput.getText().toString()));
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Used both for a submission loaded from the server and after a successful submit. The answer
     * becomes read-only and the submit button disappears, so the answer cannot be sent again from
     * this screen.
     */
    private void showSubmitted(String answer) {
        answerInput.setText(answer);
        answerInput.setEnabled(false);
        submitButton.setVisibility(View.GONE);
        statusView.setText(app.getLocalizedString(R.string.assignment_submitted, "assignment_submitted"));
        statusView.setVisibility(View.VISIBLE);
    }

    private class LoadTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                HttpResponse response = HttpClient.get("courses/" + courseId + "/assignments/" + itemId + "/get", new HashMap<>(), true);
                if (response.getStatusCode() == 200) {
                    return new JSONObject(response.getBody());
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            progressBar.setVisibility(View.GONE);
            if (result == null) {
                onError(app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
                return;
            }
            // When the resource or its description is missing, the description falls back to no
            // text, and the web view loads with nothing to show.
            JSONObject resource = result.optJSONObject("galridex:resource");
            String description = resource == null ? "" : resource.optString("galridex:description", "");
            // The API base URL serves as the base for the HTML, so relative links and images
            // inside the description resolve against it.
            descriptionView.loadDataWithBaseURL(ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()),
                    description, "text/html", "UTF-8", null);
            JSONObject submission = result.optJSONObject("submission");
            if (submission != null) {
                showSubmitted(submission.optString("text", ""));
            }
        }
    }

    private class SubmitTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Kept from doInBackground so onPostExecute can show exactly the text that was sent.
         */
        private String answer;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // Disabled while the request runs so the answer cannot be sent twice. It is re-enabled
            // afterwards, but after a success showSubmitted hides it.
            submitButton.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... answers) {
            answer = answers[0];
            Map<String, String> params = new HashMap<>();
            params.put("text", answer);
            try {
                return HttpClient.post("courses/" + courseId + "/assignments/" + itemId + "/submit", params).getStatusCode() == 200;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean submitted) {
            progressBar.setVisibility(View.GONE);
            submitButton.setEnabled(true);
            // Only a 200 status counts as submitted. Any other status, or an IOException, shows
            // the generic error and leaves the answer editable for another try.
            if (submitted) {
                showSubmitted(answer);
                onItemCompleted(courseId, itemId);
            } else {
                onError(app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
            }
        }
    }
}
