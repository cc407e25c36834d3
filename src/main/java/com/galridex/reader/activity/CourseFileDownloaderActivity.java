/*
 * Shows one downloadable course file: it loads the item's HTML description into a WebView, opens a
 * built download URL in an external viewer, and shows a discussion count badge. Navigation and
 * completion go through the "OPEN_COURSE_ITEM" local broadcast; completion is requested through
 * MarkCompleteTask, which reports back through the DownloadCallback methods. Time spent is tracked
 * per session. A timer posts 60 seconds every minute and resets sessionStartMillis, and onPause
 * posts whatever has passed since the last reset. Sample (preview) items use preview endpoints,
 * hide navigation and skip all time reporting.
 */
package com.galridex.reader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.button.MaterialButton;
import com.galridex.applicationlevel.ApplicationLevel;
import com.witbox.courses.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import callbacks.DownloadCallback;
import network.HttpClient;
import network.HttpResponse;
import app.assessment.ApiEndpoint;
import app.assessment.ApiUrlProvider;
import app.assessment.AppUtils;
import app.assessment.MarkCompleteTask;
import app.assessment.UserSession2;

public class CourseFileDownloaderActivity extends AppCompatActivity implements DownloadCallback {

    private WebView descriptionWebView;

    private ProgressBar progressBar;

    private ApplicationLevel applicationLevel;

    /**
     * Item id, course id and title all come from the launching intent in onCreate and are used in
     * every request path and broadcast.
     */
    private String itemId = "";

    private String courseId = "";

    private String itemTitle = "";

    /**
     * Preview mode: switches endpoints to the preview paths, hides navigation, and makes
     * startTimer, stopTimer and reportElapsedTime do nothing.
     */
    public boolean isSample = false;

    private AppCompatTextView discussionCountText;

    private FrameLayout discussionFrame;

    /**
     * Stays true unless the intent explicitly carries ALLOW_DISCUSSION.
     */
    private boolean allowDiscussion = true;

    /**
     * Written on a background thread by fetchDiscussionCount and read on the UI thread by
     * updateDiscussionCount after that task posts its result.
     */
    private int discussionCount = 0;

    private boolean isCompleted = false;

    /**
     * Only one completion task is kept; onNextClicked cancels the previous one before starting
     * another.
     */
    private MarkCompleteTask downloadTask;

    /**
     * Set once the item is confirmed complete, so reportElapsedTime posts nothing after that.
     */
    private boolean itemDone = false;

    Timer timer;

    TimerTask timerTask;

    /**
     * Start of the interval not yet reported; startTimer and every timer tick reset it.
     */
    long sessionStartMillis = System.currentTimeMillis();

    /**
     * Reused by every postTimeUpdate call; each call overwrites the same three keys before
     * posting.
     */
    Map<String, String> requestParams = new HashMap<>();

    /**
     * Receivers of "OPEN_COURSE_ITEM" get the current item id, a "next" or "prev" action, and
     * whether the next item should be enabled; only onItemCompleted passes true.
     */
    private void sendOpenItemBroadcast(String itemId, String action, boolean enableNext) {
        Intent intent = new Intent("OPEN_COURSE_ITEM");
        intent.putExtra("CURRENT_ITEM_ID", itemId);
        intent.putExtra("ACTION", action);
        intent.putExtra("ENABLE_NEXT_ITEM", enableNext);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void updateDiscussionCount() {
        // A count of zero or less hides the badge entirely instead of showing "0".
        if (discussionCount > 0) {
            discussionCountText.setVisibility(View.VISIBLE);
            discussionCountText.setText(String.valueOf(discussionCount));
        } else {
            discussionCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Runs off the UI thread, called from the AsyncTask in reportElapsedTime and from the Timer
     * thread. When offline it posts nothing, and a failed post is only printed, so that stretch of
     * time is not resent. For course c1 the request goes to "/courses/c1/time/update".
     */
    private void postTimeUpdate(int seconds) {
        if (AppUtils.isNetworkAvailable(this)) {
            requestParams.put("itemId", itemId);
            requestParams.put("time", String.valueOf(seconds));
            requestParams.put("apiVersion", "2");
            try {
                HttpClient.post("/courses/" + courseId + "/time/update", requestParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the whole seconds since sessionStartMillis. For example, a pause 95 s after the last
     * reset posts 95. It runs on the thread pool executor, so it does not wait behind tasks
     * started with plain execute().
     */
    private void reportElapsedTime() {
        if (!isSample && !itemDone) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    long currentMillis = System.currentTimeMillis();
                    // Integer division truncates, so 1999 ms of elapsed time is reported as 1
                    // second.
                    postTimeUpdate((int) ((currentMillis - sessionStartMillis) / 1000L));
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null, (Void) null);
        }
    }

    private void closeActivity(View view) {
        finish();
    }

    /**
     * Fetches the item JSON from the relative path in data[0] and returns a status string that
     * onPostExecute switches on. startDate, endDate and fileDescription are filled in the
     * background and read back on the UI thread.
     */
    private class ArticleLoadTask extends AsyncTask<String, Void, String> {

        String startDate;

        String endDate;

        String fileDescription;

        @Override
        protected String doInBackground(String... data) {
            if (AppUtils.isNetworkAvailable(CourseFileDownloaderActivity.this)) {
                // This default response makes an IOException fall through to the non-200 branch,
                // which yields "false".
                HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> requestParams = new HashMap<>();
                // Sample requests are sent without the apiVersion parameter.
                if (!isSample) {
                    requestParams.put("apiVersion", "2");
                }

                try {
                    response = HttpClient.get(data[0], requestParams);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (response.getStatusCode() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        // The time window is only checked for non-sample items with availability
                        // "timebased". A missing isAvailable flag counts as available, so the
                        // description is shown.
                        if (!isSample && jsonObject.has("galridex:availability") && jsonObject.getString("galridex:availability").equalsIgnoreCase("timebased")) {
                            if (!jsonObject.optBoolean("galridex:isAvailable", true)) {
                                // Both bounds are formatted as day/month/year with a 12-hour clock
                                // and AM/PM marker for the alert text.
                                startDate = AppUtils.formatDate(jsonObject.getLong("galridex:startTime"), "dd/MM/yyyy hh:mm aaa");
                                endDate = AppUtils.formatDate(jsonObject.getLong("galridex:endTime"), "dd/MM/yyyy hh:mm aaa");
                                return "not_availabe";
                            } else {
                                fileDescription = jsonObject.optString("galridex:fileDescription", "");
                            }
                        } else {
                            fileDescription = jsonObject.optString("galridex:fileDescription", "");
                        }
                        // Reported as success even when the description is absent, because
                        // optString then yields an empty string.
                        return "true";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A body that is not valid JSON is reported as a generic failure.
                    return "false";
                }
                return "false";
            }
            // When there is no network, no request is made at all.
            return "no_internet";
        }

        @Override
        protected void onPostExecute(String responseCode) {
            super.onPostExecute(responseCode);
            // The spinner is hidden for every outcome, including errors.
            progressBar.setVisibility(View.GONE);

            switch (responseCode) {
                case "true":
                    // show description
                    descriptionWebView.loadDataWithBaseURL(ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()), this.fileDescription, "text/html", "UTF-8", null);
                    break;
                case "not_availabe":
                    AlertDialog.Builder builder = new AlertDialog.Builder(CourseFileDownloaderActivity.this);
                    // The OK button dismisses the dialog and closes the activity. Because the
                    // dialog is cancelable, back only dismisses it and leaves the empty screen
                    // open.
                    builder.setMessage(applicationLevel.getFormattedLocalizedString(R.string.item_availability_alert, "item_availability_alert", startDate, endDate))
                            .setCancelable(true)
                            .setPositiveButton(applicationLevel.getLocalizedString(us.zoom.core.R.string.ok, "ok"), (dialog, id) -> dismissAndFinish(dialog, id));

                    builder.show();
                    break;
                case "no_internet":
                    Toast.makeText(CourseFileDownloaderActivity.this, applicationLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    break;
                case "false":
                default:
                    Toast.makeText(CourseFileDownloaderActivity.this, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;

            }
            // The content container is revealed whatever the outcome, so it stays hidden only
            // while loading.
            findViewById(R.id.parent_container).setVisibility(View.VISIBLE);
        }

        private void dismissAndFinish(DialogInterface dialog, int id) {
            dialog.dismiss();
            finish();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the "total" field of the reply is read, so a single record is requested. The badge is
     * updated only when the request returns 200 with valid JSON.
     */
    private void fetchDiscussionCount() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... data) {
                HttpResponse response = new HttpResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("limit", "1");
                requestParams.put("skip", "0");
                requestParams.put("courseId", courseId);
                requestParams.put("courseItemId", itemId);
                try {
                    response = HttpClient.get("activities/organization/" + applicationLevel.getOrganisationId(), requestParams, true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (response.getStatusCode() == 200) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response.getBody());
                        // A reply without "total" sets the count to 0, which hides the badge.
                        discussionCount = json.optInt("total", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                    return "true";
                }
                // On a non-200 status the badge keeps its current state.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null && result.equalsIgnoreCase("true")) {
                    updateDiscussionCount();
                }
            }
        }.execute((Void) null, (Void) null, (Void) null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();
        // A light status bar makes the system draw dark status icons over the colorPrimary99
        // background.
        int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(uiOptions);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary99));

        applicationLevel = ApplicationLevel.getInstance();

        UserSession2 userSession = UserSession2.getInstance(this);

        if (applicationLevel.isSecureModeEnabled()) {
            // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_course_file_downloader);

        discussionCountText = (AppCompatTextView) findViewById(R.id.txt_discussion_count);
        discussionFrame = (FrameLayout) findViewById(R.id.frame_discussions);
        ImageButton discussionsButton = (AppCompatImageButton) findViewById(R.id.ib_discussions);

        descriptionWebView = (WebView) findViewById(R.id.description_webview);
        ImageButton closeButton = (AppCompatImageButton) findViewById(R.id.ib_back);
        closeButton.setOnClickListener(v -> closeActivity(v));
        Button downloadButton = (MaterialButton) findViewById(R.id.download_button);
        LinearLayoutCompat downloadLayout = (LinearLayoutCompat) findViewById(R.id.ll_download);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        View viewSeperator = (View) findViewById(R.id.view_seperator);
        TextView nextButton = (TextView) findViewById(R.id.next_item_label);
        TextView prevButton = (TextView) findViewById(R.id.prev_item_label);

        Intent intent = getIntent();
        itemId = intent.getStringExtra("ITEM_ID");
        courseId = intent.getStringExtra("COURSE_ID");
        itemTitle = intent.getStringExtra("ITEM_TITLE");
        isSample = intent.getBooleanExtra("IS_SAMPLE", false);
        isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
        // For non-sample items INDEX is dereferenced below without a null check, so callers must
        // always supply it.
        String index = intent.getStringExtra("INDEX");

        if (intent.hasExtra("ALLOW_DISCUSSION")) {
            allowDiscussion = intent.getBooleanExtra("ALLOW_DISCUSSION", true);
        }

        AppCompatTextView titleView = (AppCompatTextView) findViewById(R.id.txt_title);
        titleView.setText(itemTitle);

        downloadButton.setText(applicationLevel.getLocalizedString(R.string.download, "download"));
        // An item that still needs completing gets the "complete and continue" label; completed or
        // sample items just get "next".
        nextButton.setText(!isCompleted && !isSample
                ? applicationLevel.getLocalizedString(R.string.complete_and_continue, "complete_and_continue")
                : applicationLevel.getLocalizedString(R.string.next_item, "next_item"));
        prevButton.setText(applicationLevel.getLocalizedString(R.string.prev_item, "prev_item"));

        if (isSample) {
            // Samples use INVISIBLE, which keeps the layout space; the first item uses GONE, which
            // collapses it.
            prevButton.setVisibility(View.INVISIBLE);
            viewSeperator.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            if (index.equals("first")) {
                prevButton.setVisibility(View.GONE);
                viewSeperator.setVisibility(View.GONE);
            }
        }

        nextButton.setOnClickListener(v -> onNextClicked(v));

        prevButton.setOnClickListener(v -> onPrevClicked(v));

        if (isSample) {
            // The preview path serves samples and the v1 path serves enrolled items.
            new ArticleLoadTask().execute("preview/courses/" + courseId + "/articles/" + itemId + "/get");
        } else {
            new ArticleLoadTask().execute("v1/courses/" + courseId + "/articles/" + itemId + "/get");
        }

        // The count is fetched only for a logged-in user who is online and allowed to see
        // discussions.
        if (userSession.isLoggedIn() && AppUtils.isNetworkAvailable(this) && allowDiscussion) {
            fetchDiscussionCount();
        }

        downloadButton.setOnClickListener(v -> openDownloadUrl(userSession, v));

        if (allowDiscussion) {
            discussionFrame.setVisibility(View.VISIBLE);
            // The count is still 0 here, so the badge starts hidden until fetchDiscussionCount
            // finishes.
            updateDiscussionCount();
            discussionsButton.setOnClickListener(v -> openDiscussions(v));
        } else {
            discussionFrame.setVisibility(View.GONE);
        }
    }

    /**
     * An incomplete item is not left here; navigation waits for onItemCompleted. A completed or
     * sample item broadcasts "next" without enabling it, stops the timer and finishes. onPause
     * then still posts the final elapsed time.
     */
    private void onNextClicked(View view) {
        if (!isCompleted && !isSample) {
            if (downloadTask != null)
                downloadTask.cancel(true);
            // The activity serves as both context and callback, so progress and results come back
            // through onTaskStarted, onItemCompleted, onError and onNoInternet.
            downloadTask = new MarkCompleteTask(this, this, courseId, itemId, 0L);
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            sendOpenItemBroadcast(itemId, "next", false);
            stopTimer();
            finish();
        }
    }

    private void onPrevClicked(View view) {
        sendOpenItemBroadcast(itemId, "prev", false);
        stopTimer();
        finish();
    }

    private void openDownloadUrl(UserSession2 userSession, View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        String docDownloadUrl = "https://" + userSession.getHost() + "/readerapi";
        if (isSample) {
            docDownloadUrl += "/preview/courses/";
            docDownloadUrl += courseId;
            docDownloadUrl += "/files/";
            docDownloadUrl += itemId;
            docDownloadUrl += "/download?orgId=";
            docDownloadUrl += applicationLevel.getOrganisationId();
        } else {
            docDownloadUrl += "/courses/";
            docDownloadUrl += courseId;
            docDownloadUrl += "/files/";
            docDownloadUrl += itemId;
            docDownloadUrl += "/download?authToken=";
            docDownloadUrl += applicationLevel.getSessionId();
            docDownloadUrl += "&userId=";
            docDownloadUrl += applicationLevel.getUserId();
            docDownloadUrl += "&orgId=";
            docDownloadUrl += applicationLevel.getOrganisationId();
        }
        docDownloadUrl += "&mobile=mobile";
        browserIntent.setData(Uri.parse(docDownloadUrl));
        // ACTION_VIEW hands the URL to whatever app handles it, typically a browser.
        startActivity(browserIntent);
    }

    private void openDiscussions(View view) {
        Intent discussionIntent = new Intent(this, CourseItemDiscussionActivity.class);
        discussionIntent.putExtra("ITEM_ID", itemId);
        discussionIntent.putExtra("ITEM_TITLE", itemTitle);
        discussionIntent.putExtra("COURSE_ID", courseId);
        discussionIntent.putExtra("IS_SAMPLE", isSample);
        startActivity(discussionIntent);
        // Slides forward; CourseItemDiscussionActivity plays the reverse slide when its Up button
        // is pressed.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void onTaskStarted() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemCompleted(String events, String articleId) {
        if (!articleId.equalsIgnoreCase(itemId))
            return;
        progressBar.setVisibility(View.GONE);
        itemDone = true;
        UserSession2.getInstance(this).markItemCompleted(courseId, itemId);
        sendOpenItemBroadcast(itemId, "next", true);
        finish();
    }

    @Override
    public void onError(String message) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNoInternet() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, applicationLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        // The elapsed time is reported before the timer stops, using the sessionStartMillis left
        // by the last tick or by startTimer.
        super.onPause();
        reportElapsedTime();
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause, so each visible session gets a fresh timer and start time.
        startTimer();
    }

    /**
     * Creates a new Timer on every resume. The first tick comes 60 s after resume and the rest
     * every 60 s after that.
     */
    public void startTimer() {
        if (isSample)
            return;
        timer = new Timer();
        sessionStartMillis = System.currentTimeMillis();
        createTimerTask();
        timer.schedule(timerTask, 60000, 60000);
    }

    public void stopTimer() {
        if (isSample)
            return;
        // Cancelling drops any pending ticks; the null check lets stopTimer run twice, from
        // onNextClicked and then onPause.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Each tick runs on the Timer thread. It posts a reset of sessionStartMillis to the UI thread
     * and then sends a fixed 60 seconds, so onPause reports only the remainder. For example,
     * pausing 150 s after resume sends 60, 60 and then 30.
     */
    public void createTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                runOnUiThread(() -> {
                    sessionStartMillis = System.currentTimeMillis();
                });
                postTimeUpdate(60);
            }
        };
    }
}
