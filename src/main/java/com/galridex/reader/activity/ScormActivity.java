/*
 * Shows one course item in a WebView and moves the learner to the next or previous item. It
 * reports time spent on the item to the server. Cookies with the user, org and auth token are set
 * for the item's host before loading. The Next and Prev labels broadcast OPEN_COURSE_ITEM for a
 * listener elsewhere to open the neighbouring item. Next on an item not yet completed first runs
 * MarkCompleteTask, whose DownloadCallback methods drive the progress bar and the final broadcast.
 * While resumed, a timer sends 60 seconds each minute and resets startTime; onPause sends whatever
 * has built up since the last reset.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.HomeActivity;
import com.witbox.courses.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.assessment.AppUtils;
import app.assessment.MarkCompleteTask;
import app.assessment.UserSession2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import callbacks.DownloadCallback;
import network.HttpClient;

public class ScormActivity extends AppCompatActivity implements DownloadCallback {

    private UserSession2 session;
    private String courseId = "", itemId = "";
    private ProgressBar progressBar;
    private MarkCompleteTask submitTask;
    private ApplicationLevel applicationLevel;
    Timer timer;
    TimerTask timerTask;
    /**
     * Marks the start of the time not yet reported. It is reset on each timer tick, each Next
     * submit and each resume, so no second is sent twice.
     */
    long startTime = System.currentTimeMillis();
    Map<String, String> timeParams = new HashMap<>();
    /**
     * isFinished is set once the item is marked complete, so the pause caused by the following
     * finish() does not report extra time.
     */
    private boolean isSample = false, isCompleted = false, isFinished = false;


    @Override
    public void onBackPressed() {
        // The timer is stopped before leaving so no further minute updates are sent after back is
        // pressed.
        stopTimer();
        if (AppUtils.shouldOpenHomeOnBack(this)) {
            Intent intent = new Intent(this, HomeActivity.class);
            String tab =  AppUtils.getDefaultTab(ScormActivity.this);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("GO_TO_TAB",tab);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        session = UserSession2.getInstance(this);
        applicationLevel = ApplicationLevel.getInstance();

        // In secure mode, the window blocks screenshots and screen recording of the course
        // content.
        if(applicationLevel.isSecureModeEnabled()){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_scorm);

        WebView webView = (WebView) findViewById(R.id.webview);
        View viewSepterator = (View) findViewById(R.id.view_seperator);
        TextView txtNext = (TextView) findViewById(R.id.next_item_label);
        TextView txtPrev = (TextView) findViewById(R.id.prev_item_label);
        progressBar = (ProgressBar) findViewById(R.id.scorm_progress_bar);

        Intent intent = getIntent();

        isSample = intent.getBooleanExtra("IS_SAMPLE", false);
        itemId = intent.getStringExtra("ITEM_ID");
        courseId = intent.getStringExtra("COURSE_ID");
        String lessonPos = intent.getStringExtra("INDEX");
        isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
        // Completed and sample items only navigate, so their Next label reads "next item".
        // Otherwise Next also marks the item complete.
        if (isCompleted || isSample)
            txtNext.setText(applicationLevel.getLocalizedString(R.string.next_item, "next_item"));
        else
            txtNext.setText(applicationLevel.getLocalizedString(R.string.complete_and_continue, "complete_and_continue"));
        txtPrev.setText(applicationLevel.getLocalizedString(R.string.prev_item, "prev_item"));

        // Samples hide navigation entirely, while the first lesson only loses Prev and its
        // separator.
        if (isSample) {
            txtPrev.setVisibility(View.INVISIBLE);
            viewSepterator.setVisibility(View.INVISIBLE);
            txtNext.setVisibility(View.INVISIBLE);
        } else {
            if (lessonPos.equals("first")) {
                txtPrev.setVisibility(View.GONE);
                viewSepterator.setVisibility(View.GONE);
            }
        }

        txtNext.setOnClickListener(ScormActivity.this::onNextClicked);
        txtPrev.setOnClickListener(ScormActivity.this::onPrevClicked);

        WebSettings webSettings = webView.getSettings();

        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // This later call replaces the ON_DEMAND plugin state set above.
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setDisplayZoomControls(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setLoadsImagesAutomatically(true);
        // Multiple windows are allowed along with scripts opening windows automatically, since
        // course content may open windows.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        String domain = null;
        try {
            domain = new URL(intent.getStringExtra("URL")).getHost();

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        // The cookies are keyed to the item URL's host and set before loadUrl, so the first
        // request already carries the user, org and auth token.
        cookieManager.setCookie(domain, "userId=" + applicationLevel.getUserId() + "; Path=/;");
        cookieManager.setCookie(domain, "orgId=" + applicationLevel.getOrganisationId() + "; Path=/;");
        cookieManager.setCookie(domain, "authToken=" + applicationLevel.getSessionId() + "; Path=/;");

        webView.loadUrl(intent.getStringExtra("URL"));
    }

    private void onNextClicked(View view) {
        if (isCompleted || isSample) {
            openCourseItem(itemId, "next", false);
            stopTimer();
            finish();
            return;
        }
        // Any earlier submit still running is cancelled, so repeated taps leave only the latest
        // one active.
        if (submitTask != null) {
            submitTask.cancel(true);
        }
        // Elapsed time is in whole seconds, truncated: 125400 ms gives 125. startTime is then
        // reset so the pause report does not count the same seconds again.
        long elapsedTime = (System.currentTimeMillis() - startTime) / 1000;
        startTime = System.currentTimeMillis();

        submitTask = new MarkCompleteTask(this, this, courseId, itemId, elapsedTime);
        submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onPrevClicked(View view) {
        openCourseItem(itemId, "prev", false);
        stopTimer();
        finish();
    }

    private void openCourseItem(String itemId, String action, boolean enableNextItem) {
        // The local broadcast names the current item and the direction. ENABLE_NEXT_ITEM is true
        // only when sent after a completion.
        Intent openCourseItem = new Intent("OPEN_COURSE_ITEM");
        openCourseItem.putExtra("CURRENT_ITEM_ID", itemId);
        openCourseItem.putExtra("ACTION", action);
        openCourseItem.putExtra("ENABLE_NEXT_ITEM", enableNextItem);
        LocalBroadcastManager.getInstance(ScormActivity.this).sendBroadcast(openCourseItem);
    }

    @Override
    public void onTaskStarted() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoInternet() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, applicationLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String msg) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemCompleted(String courseId, String itemId) {
        // Completions for any other item are ignored, leaving the progress bar as it is.
        if (!itemId.equalsIgnoreCase(this.itemId))
            return;

        progressBar.setVisibility(View.GONE);
        isFinished = true;
        // The item is recorded as completed in the session before the next item is opened with
        // ENABLE_NEXT_ITEM set.
        session.markItemCompleted(this.courseId, this.itemId);
        openCourseItem(this.itemId, "next", true);
        finish();
    }

    // Time update section

    public void initTimerTask() {
        // Each tick runs on the Timer's thread: it posts the startTime reset to the UI thread and
        // then posts a fixed 60 seconds, the tick interval.
        timerTask = new TimerTask() {
            private void rstStartTime() {
                startTime = System.currentTimeMillis();
            }

            @Override
            public void run() {
                runOnUiThread(this::rstStartTime);

                sendTimeUpdate(60);
            }
        };
    }

    /**
     * The network call here is blocking; it is only called from the Timer thread and from a
     * background task. Without a network connection the seconds are dropped, not queued.
     */
    private void sendTimeUpdate(int seconds) {
        if (!AppUtils.isNetworkAvailable(this))
            return;

        // The same map is reused on every call, so each field is overwritten rather than added.
        timeParams.put("itemId", itemId);
        timeParams.put("time", String.valueOf(seconds));
        timeParams.put("apiVersion", "2");

        try {
            HttpClient.post("/courses/" + courseId + "/time/update", timeParams);
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    private void reportElapsedTimeAsync() {
        if (isSample || isFinished) {
            return;
        }

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                long currentTime = System.currentTimeMillis();
                // For example, pausing 95 seconds after resume sends 60 at the first tick and then
                // (95 − 60) = 35 here.
                int secToAdd = (int) ((currentTime - startTime) / 1000);

                sendTimeUpdate(secToAdd);

                return null;
            }
        };

        // The null arguments are passed to doInBackground, which ignores them.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null, (Void) null, (Void) null);

    }

    @Override
    public void onPause() {
        super.onPause();
        reportElapsedTimeAsync();
        // The elapsed-time report reads startTime on its own thread. Stopping the timer then
        // prevents another 60-second update from running while paused.
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
    }

    public void startTimer() {
        if (isSample)
            return;

        // A new Timer is made on every resume because a cancelled Timer cannot be scheduled again.
        // The first tick comes 60 seconds after resume, then one every 60 seconds.
        timer = new Timer();
        startTime = System.currentTimeMillis();
        initTimerTask();
        timer.schedule(timerTask, (60 * 1000), (60 * 1000));
    }

    public void stopTimer() {
        if (isSample)
            return;

        // The null check keeps this safe to call twice, as happens when back press or a Prev/Next
        // finish is followed by onPause.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
