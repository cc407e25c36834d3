/*
 * Shows a paged list of discussion items for one hashtag feed, whose id comes from an intent extra
 * or from the deep-link path. onCreate builds the list and, when nothing was restored, starts a
 * first-page load through loadFeed, which cancels any running FeedLoadTask before starting a new
 * one on the thread pool. The task's onPreExecute sets the skip offset on the UI thread,
 * doInBackground requests 12 items at that offset from "<feedId>/hashtagfeed", and onPostExecute
 * appends the parsed items to feedItems and passes the list to the adapter. skip, refreshing and
 * feedItems are shared between the activity and the task.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.DiscussionEntity;
import com.witbox.courses.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.FeedAdapter;

import app.assessment.AppUtils;

import network.HttpClient;
import network.HttpResponse;

public class TrendingFeedsActivity extends AppCompatActivity {
    public TrendingFeedsActivity.FeedLoadTask loadTask;
    private ProgressBar footerProgressBar;
    private FeedAdapter feedAdapter;
    private ArrayList<DiscussionEntity> feedItems = new ArrayList<>();
    private ProgressBar progressBar;
    /**
     * Offset of the current page request, moved in steps of 12 by onPreExecute and saved across
     * recreation.
     */
    private int skip = 0;
    private String feedId = "";
    /**
     * True while a first-page load is pending; onPreExecute reads it to decide between resetting
     * and advancing skip, and onPostExecute clears it.
     */
    private boolean refreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ApplicationLevel.getInstance().isSecureModeEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_trending_feeds);

        // Restoring the offset and items lets a recreated activity show the list again without
        // reloading it.
        if (savedInstanceState != null) {
            skip = savedInstanceState.getInt("skip");
            feedItems = (ArrayList<DiscussionEntity>) savedInstanceState.getSerializable("data");
        } else {
            skip = 0;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        progressBar = (ProgressBar) findViewById(R.id.discussion_progress_bar);
        footerProgressBar = (ProgressBar) findViewById(R.id.discussion_footer_progress_bar);

        RecyclerView verticalRecyclerView = (RecyclerView) findViewById(R.id.discussion_vertical_list);

        verticalRecyclerView.setVisibility(View.VISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        verticalRecyclerView.setLayoutManager(layoutManager);

        Intent deepIntent = getIntent();

        // The feed id comes either as an extra or as the fourth segment of the deep link
        feedId = deepIntent.hasExtra("FEED_ID") ? deepIntent.getStringExtra("FEED_ID") : getIntent().getData().toString().split("/")[3];

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("#" + feedId);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Adapter showing the feed items
        feedAdapter = new FeedAdapter(TrendingFeedsActivity.this, feedItems);
        verticalRecyclerView.setAdapter(feedAdapter);

        // Set refreshing before loadFeed so that onPreExecute resets skip to 0 and shows the main
        // progress bar instead of the footer one.
        if (feedItems.size() == 0 && !refreshing) {
            refreshing = true;
            loadFeed("");
        }
    }

    @Override
    public void onDestroy() {
        // A cancelled AsyncTask does not run onPostExecute, so a pending load cannot touch views
        // or the list after the activity is gone.
        if (loadTask != null)
            loadTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("skip", skip);
        // The whole item list goes into the bundle, so each DiscussionEntity must be serializable
        // for this save to succeed.
        outState.putSerializable("data", feedItems);
    }


    /**
     * Returns the offset used by the most recent request.
     */
    public int getSkip() {
        return skip;
    }


    /**
     * Only the newest task delivers results because the previous one is cancelled first. Whether
     * this loads the first page or the next one depends on refreshing at the moment the task
     * executes.
     */
    public void loadFeed(String criteria) {

        if (loadTask != null)
            loadTask.cancel(true);

        loadTask = new FeedLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, criteria);
    }


    public class FeedLoadTask extends AsyncTask<String, Void, String> {

        String status = "";
        /**
         * Items parsed by this request only; they are appended to the shared list in
         * onPostExecute.
         */
        ArrayList<DiscussionEntity> page = new ArrayList<>();
        /**
         * Marks that onPreExecute advanced skip, so a failed load can step it back.
         */
        boolean nextPage = false;

        @Override
        protected String doInBackground(String... params) {

            // A default response keeps getBody and getStatusCode usable when the request throws.
            HttpResponse result = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

            Map<String, String> param = new HashMap<>();

            String target = feedId + "/hashtagfeed";

            param.put("limit", "12");
            // skip is read here on the background thread, after onPreExecute has already updated
            // it.
            param.put("skip", "" + skip);

            try {
                result = HttpClient.get(target, param, true);

            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                status = "false";
            }

            // An auth mismatch is recognised by the exact body text and returned before the status
            // code is checked.
            if (result.getBody().equals("Auth token do not match")) {
                status = "Auth token do not match";
                return "Auth token do not match";
            }

            // For a non-200 code, status stays "" (or "false" after an exception), and
            // onPostExecute treats both as a failure.
            if (result.getStatusCode() == 200) {

                try {
                    JSONObject response = new JSONObject(result.getBody());
                    JSONArray jArray = response.getJSONArray("data");

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject feedObject = jArray.getJSONObject(i);

                        DiscussionEntity feed = AppUtils.parseDiscussion(feedObject);

                        page.add(feed);
                    }

                    status = "true";

                } catch (JSONException e) {
                    e.printStackTrace();
                    status = "false";
                }

            }

            return status;
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            progressBar.setVisibility(View.GONE);
            footerProgressBar.setVisibility(View.GONE);
            refreshing = false;

            // A token mismatch logs the user out and closes this screen.
            if (status.equals("Auth token do not match")) {
                cancel(true);
                AppUtils.logoutUser(TrendingFeedsActivity.this);
                finish();

            } else if (status.equals("true")) {

                    // Items are appended, not replaced, so pages accumulate in request order.
                    feedItems.addAll(page);
                    feedAdapter.updateData(feedItems);

            } else {
                // This rolls the offset back. For example, skip goes from 12 to 24 in
                // onPreExecute, the load fails, and skip returns to 12, so the next attempt
                // requests the same page again.
                if (nextPage)
                    skip -= 12;
                Toast.makeText(TrendingFeedsActivity.this, ApplicationLevel.getInstance().getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A refresh starts from the first page, otherwise the next page of 12 is requested
            if (refreshing) {
                // After a refresh at offset 0, the next non-refresh load sends skip 12, then 24,
                // and so on.
                skip = 0;
                progressBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            } else {
                skip += 12;
                nextPage = true;
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

}
