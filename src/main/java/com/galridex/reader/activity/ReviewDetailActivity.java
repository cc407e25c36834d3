/*
 * Shows a course's reviews. onCreate reads the COURSE_ID and IS_MY_REVIEW extras, binds a string
 * ArrayAdapter to the rows list and starts LoadTask. doInBackground fetches one page of reviews
 * off the main thread and returns the parsed object, or null on any failure. onPostExecute runs on
 * the main thread: it hides the progress bar, fills in the summary and rebuilds rows. The rows
 * list is shared with the adapter and changes only on the main thread, followed by a notify.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.witbox.courses.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.HttpClient;
import network.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A course's reviews (GET courses/{id}/reviews): the average rating and each review's rating,
 * author and text; with IS_MY_REVIEW the user's own review comes first.
 */
public class ReviewDetailActivity extends AppCompatActivity {

    /**
     * The ArrayAdapter uses this list as its backing store. Changes made here show up in the
     * ListView only after adapter.notifyDataSetChanged.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView summaryView;
    private ProgressBar progressBar;
    private String courseId;
    private boolean isMyReview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_detail);
        courseId = getIntent().getStringExtra("COURSE_ID");
        isMyReview = getIntent().getBooleanExtra("IS_MY_REVIEW", false);
        summaryView = findViewById(R.id.review_summary);
        progressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());
        ListView list = findViewById(R.id.review_list);
        adapter = new ArrayAdapter<>(this, R.layout.review_row, R.id.review_text, rows);
        list.setAdapter(adapter);
        // executeOnExecutor runs the task on the thread pool instead of the default serial
        // executor, so it does not wait behind other AsyncTasks in the app.
        new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds one row as a marker, the rating, two spaces, the user name, a line break and the
     * text. For example, rating 4, userName reader1 and text Good give the marker, "4  reader1",
     * then "Good" on the next line. A missing key gives 0 or an empty string.
     */
    private static String describe(JSONObject review) {
        return "\u2605 " + review.optInt("rating") + "  " + review.optString("userName") + "\n" + review.optString("text");
    }

    /**
     * An inner class, so it reaches the activity's courseId, rows, adapter and views directly.
     */
    private class LoadTask extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            Map<String, String> params = new HashMap<>();
            // Only the first page is asked for (skip 0, limit 50); reviews past the fiftieth are
            // never fetched.
            params.put("limit", "50");
            params.put("skip", "0");
            try {
                HttpResponse response = HttpClient.get("courses/" + courseId + "/reviews", params, true);
                // Any status other than exactly 200 falls through to null, the same as an
                // exception.
                if (response.getStatusCode() == 200) {
                    return new JSONObject(response.getBody());
                }
            } catch (IOException | JSONException e) {
                // IO and parse errors are only logged; the null result makes onPostExecute show
                // the generic error.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            // The progress bar is hidden before the branch, so it goes away on both failure and
            // success.
            progressBar.setVisibility(View.GONE);
            ApplicationLevel app = ApplicationLevel.getInstance();
            if (result == null) {
                summaryView.setText(app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
                return;
            }
            // A missing average or total shows as 0 in the summary.
            summaryView.setText(app.getFormattedLocalizedString(R.string.review_summary, "review_summary",
                    result.optDouble("averageRating", 0), result.optInt("total", 0)));
            // Rows are cleared first, so they hold only this response's reviews.
            rows.clear();
            JSONObject own = result.optJSONObject("userReview");
            // The user's own review is placed first, with its localized label, only when the
            // caller asked for it and the response includes a userReview object.
            if (isMyReview && own != null) {
                rows.add(app.getLocalizedString(R.string.your_review, "your_review") + "\n" + describe(own));
            }
            JSONArray reviews = result.optJSONArray("reviews");
            // A missing reviews array leaves only the optional own review, and an empty list is
            // shown without an error.
            for (int i = 0; reviews != null && i < reviews.length(); i++) {
                rows.add(describe(reviews.optJSONObject(i)));
            }
            adapter.notifyDataSetChanged();
        }
    }
}
