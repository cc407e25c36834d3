/*
 * Plays one video inside a WebView, as a YouTube embed, an inline Vimeo player page with a
 * JavaScript bridge, or a plain URL, while overlaying the user's name or phone as a watermark and
 * reporting watch time to the server. onCreate reads intent extras and organisation settings to
 * pick the page and the watermark mode, and lifecycle callbacks and bridge events start and stop
 * tracking. startTracking schedules a one-minute Timer that posts watch time, plus a second Timer
 * that moves the watermark around. Course videos also count down a stored remaining-time budget,
 * which is saved on pause or while offline, and the activity sends the user home once the course
 * has expired.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.customviews.CustomDiagonalTextView;
import com.galridex.reader.home.activities.HomeActivity;
import com.witbox.courses.R;

import state.CourseTimeState;

import tabs.HomeTab;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import network.HttpClient;
import network.HttpResponse;

import org.json.JSONObject;

import app.assessment.AppUtils;
import app.assessment.UserSession2;

public class SecondaryWebViewActivity extends AppCompatActivity {


    private WebView webView = null;
    /**
     * Set only for Vimeo course videos, and it takes effect only when the static watermark is off.
     */
    private boolean watermarkEnabled = false;
    private boolean isYoutube = false;
    private boolean hasVimeoId = false;
    private boolean isCourseVideo = false;
    private boolean isDownloaded = false;
    /**
     * These start as empty strings so the isEmpty checks in startTracking and the tracking task
     * have a value when no id extra arrives.
     */
    private String itemId = "", videoType = "", videoTitle = "", courseId = "", videoUrl, vimeoId;
    private TextView watermarkView;
    private FrameLayout watermarkContainer;
    /**
     * These are static, so they are shared by every instance; staticWatermarkEnabled is only ever
     * set to true here and never reset to false.
     */
    private static String watermarkInterval, watermarkDuration, userName, userPhone;
    private static boolean staticWatermarkEnabled = false;
    private UserSession2 dataManager;
    /**
     * Both values are in milliseconds, with watermarkDelay used as both the first delay and the
     * repeat period; with the default 10 and 10 these become 10000 and 20000.
     */
    private int watermarkPeriod, watermarkDelay;
    private ProgressBar progressBar;
    /**
     * The timers are created in startTracking and cancelled and nulled in stopTracking.
     */
    Timer progressTimer, watermarkTimer;
    TimerTask progressTask, watermarkTask;
    CustomDiagonalTextView diagonalWatermark;
    /**
     * Tracking requests reuse this one map from background threads, overwriting the same keys on
     * every post.
     */
    Map<String, String> requestParams = new HashMap<>();
    /**
     * Remaining course time in seconds, since elapsed seconds are subtracted from it; null means
     * this course has no countdown.
     */
    private Integer remainingTime;
    private boolean isCountingDown = false, isCompleted = false, isTracking = false, isSample = false;
    /**
     * Time of the last one-minute tick, which reportElapsedTime uses to send the partial minute
     * left over when playback pauses.
     */
    long lastTickMillis = System.currentTimeMillis();

       @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dataManager = UserSession2.getInstance(SecondaryWebViewActivity.this);
        // FLAG_SECURE blocks screenshots and screen recording when the app-level secure mode is
        // on.
        if (ApplicationLevel.getInstance().isSecureModeEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_secondary_web_view);
        // Watermark settings and user details are loaded into the static fields that both
        // watermark modes read later.
        watermarkDuration = dataManager.getOrgString("videoWatermarkDuration");
        watermarkInterval = dataManager.getOrgString("videoWatermarkTimeInterval");
        userPhone = dataManager.getUserField("phone");
        userName = dataManager.getUserName();
        watermarkContainer = (FrameLayout) findViewById(R.id.frame_layout);
        webView = (WebView) findViewById(R.id.secondary_webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBarHorizontal);
        watermarkView = (TextView) findViewById(R.id.water_mark_text_view);
        webView.clearView();
        webView.clearFormData();
        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // JavaScript must be on for the Vimeo helper script and the VideoPlayerBridge calls.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(false);
        webSettings.setLoadsImagesAutomatically(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Lets the autoplay=1 embeds start without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setBuiltInZoomControls(false);
        webView.setWebChromeClient(new FullscreenChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the loading bar once the page has loaded.
                progressBar.setVisibility(View.GONE);
                webView.requestFocus();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, null);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation stays inside this WebView, and links to vimeo.com are consumed
                // without loading anything, so the player page cannot leave for the Vimeo site.
                if (url != null) {
                    if (url.startsWith("https://vimeo.com")) {
                        return true;
                    }
                    view.loadUrl(url);
                }
                return true;
            }
        });

        // Set for YouTube, Vimeo and Sprout sources so the window hides the status bar further
        // down.
        boolean needsFullscreenVideo = false;
        Intent intent = this.getIntent();
        isSample = intent.getBooleanExtra("IS_SAMPLE", false);
        if (intent.hasExtra("url_extra")) {
            videoUrl = intent.getStringExtra("url_extra");
            String vId = AppUtils.getYoutubeVideoId(videoUrl);
            // A non-empty id marks a YouTube link, which is swapped for the embed URL with
            // autoplay on and related videos off.
            if (vId.length() > 0) {
                isYoutube = true;
                needsFullscreenVideo = true;
                videoUrl = "https://www.youtube.com/embed/" + vId + "?autoplay=1&rel=0";
            }
        }

        // These details are sent by createVideoSession for videos that are not course items.
        if (intent.hasExtra("video_id")) {
            itemId = intent.getStringExtra("video_id");
            videoType = intent.getStringExtra("video_type");
            videoTitle = intent.getStringExtra("video_title");
        }
        // The presence of COURSE_ID marks a course item, and ITEM_ID then replaces any video_id
        // read above.
        if (intent.hasExtra("COURSE_ID")) {
            isCourseVideo = true;
            isDownloaded = intent.getBooleanExtra("IS_DOWNLOADED", false);
            itemId = intent.getStringExtra("ITEM_ID");
            courseId = intent.getStringExtra("COURSE_ID");
            isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
            // Only the presence of IS_VIMEO is checked, not its value, and it also turns on the
            // moving watermark; IS_SPROUT replaces any url_extra with the URL extra.
            if (intent.hasExtra("IS_VIMEO")) {
                needsFullscreenVideo = true;
                hasVimeoId = true;
                vimeoId = intent.getStringExtra("VIMEO_ID");
                watermarkEnabled = true;

            } else if (intent.hasExtra("IS_SPROUT")) {
                needsFullscreenVideo = true;
                videoUrl = intent.getStringExtra("URL");
            }
        }
        if (dataManager.getOrgString("showStaticWaterMark")
                .equalsIgnoreCase("true")) {
            staticWatermarkEnabled = true;
        }
        // Name and phone are joined by three spaces, and the phone counts only when it is longer
        // than four characters; for example, a name with phone "1234" shows the name alone.
        if (staticWatermarkEnabled) {
            if (!userName.isEmpty() && userPhone.length() > 4) {
                showWatermarkText(userName + "   " + userPhone);
            } else if (!userName.isEmpty()) {
                showWatermarkText(userName);
            } else if (userPhone.length() > 4) {
                showWatermarkText(userPhone);
            }
        } else
        {
        if (watermarkEnabled) {
            // With a phone number, the phone goes above the name through an HTML line break; the
            // view stays hidden until the watermark timer first fires.
            if (userPhone.isEmpty()) {
                watermarkView.setText(userName);
            } else {
                String text = "<p>" + userPhone + "<br>" + userName + "</p>";
                watermarkView.setText(Html.fromHtml(text));
            }
            // The moving watermark stays visible for the duration and reappears after duration + interval
            watermarkPeriod = dataManager.getConfigInt("videoWatermarkDuration", 10) * 1000;
            watermarkDelay = watermarkPeriod + (dataManager.getConfigInt("videoWatermarkTimeInterval", 10) * 1000);
            watermarkView.setVisibility(View.GONE);
        }
    }
        if (needsFullscreenVideo) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // A downloaded course item is marked as accessed when it opens and again on back press.
        if (isCourseVideo && isDownloaded && !isSample) {
            dataManager.markDownloadedItemAccessed(courseId, itemId);
        }
        if (!isYoutube && hasVimeoId) {
            // The helper script reaches this bridge under the name "VideoPlayerJSInterFace".
            webView.addJavascriptInterface(new VideoPlayerBridge(), "VideoPlayerJSInterFace");
            String vimeoJSHelper = null;
            try {
                // The raw helper script is read whole into a string and wrapped in a script tag
                // placed after the Vimeo player API script.
                InputStream reader = getResources().openRawResource(R.raw.vimeo);
                byte[] vimeoJSHelperByte = new byte[reader.available()];
                reader.read(vimeoJSHelperByte);
                vimeoJSHelper = "\n\n<script type=\"text/javascript\">\n\n" + new String(vimeoJSHelperByte) + "\n</script>\n\n";
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String json = "<html><head><meta name='viewport' content='initial-scale=1.0'/></head>" +
                    "<body style='margin:0;  background:black;'>" +
                    "<iframe style='margin: 0 auto;width:100%;height:100%;display:block;'" +
                    " src='https://player.vimeo.com/video/" + vimeoId + "?title=0&byline=0&portrait=0&badge=0'" +
                    " allow='autoplay' frameborder='0' webkitallowfullscreen allowfullscreen></iframe>" +
                    "<script src='https://player.vimeo.com/api/player.js'></script>" + vimeoJSHelper + "</body></html>";

            // The inline HTML gets the app host over https as its origin.
            String baseURL = "https://" + dataManager.getHost();
            webView.loadDataWithBaseURL(baseURL, json, "text/html", "UTF-8", null);

        } else {
            webView.loadUrl(videoUrl);
        }
    }

    public void moveWatermark() {
        Random r = new Random();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Random bounds keep roughly 100 px below and 250 px to the right for the text; for
        // example, a 1080 px wide screen gives a left of 0 to 829, and anything under 10 is raised
        // to 10.
        int top = r.nextInt(displayMetrics.heightPixels - 100);
        int left = r.nextInt(displayMetrics.widthPixels - 250);
        if (top < 10) {
            top = 10;
        }
        if (left < 10) {
            left = 10;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(left, top, 0, 0);
        watermarkView.setLayoutParams(layoutParams);
        watermarkView.setVisibility(View.VISIBLE);

        // The view hides after watermarkPeriod, and since the timer repeats every watermarkDelay
        // it stays hidden for the configured interval before moving again.
        new Handler().postDelayed(() -> hideWatermark(), watermarkPeriod);

    }

    private void hideWatermark() {
        // INVISIBLE keeps the view's layout space, unlike the GONE set in onCreate.
        watermarkView.setVisibility(View.INVISIBLE);
    }

    private void showWatermarkText(String text) {
        // Adds a full-size diagonal text view over the container, and does nothing when the
        // container is absent.
        if (watermarkContainer != null) {
            diagonalWatermark = new CustomDiagonalTextView(this);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT);
            diagonalWatermark.setLayoutParams(layoutParams);
            diagonalWatermark.setText(text);
            watermarkContainer.addView(diagonalWatermark);
        }
    }

    @Override
    public void onDestroy() {
        // Wakes any thread waiting on this activity's monitor before tracking stops.
        synchronized (this) {
            notifyAll();
        }
        stopTracking();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isCourseVideo) {
            // Setting isCountingDown to false first means the final report below leaves
            // remainingTime untouched; the time is saved and CourseTimeState flagged only when
            // isCourseExpired returns true.
            if (isCountingDown && null != remainingTime) {
                isCountingDown = false;
                if (AppUtils.isCourseExpired(this, courseId, remainingTime)) {
                    dataManager.saveCourseTimeRemaining(courseId, remainingTime, false);
                    CourseTimeState.timeUpdated = true;
                }
            }
            // This has to run before stopTracking, because reportElapsedTime sends only while
            // isTracking is still true.
            reportElapsedTime();
        }
        stopTracking();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isCourseVideo) {
            // The stored budget is reloaded on every resume, and a null value leaves the countdown
            // off.
            remainingTime = dataManager.getCourseTimeRemaining(courseId);
            if (null != remainingTime) {
                isCountingDown = true;
            }
        }
        startTracking();
    }

    private void reportElapsedTime() {
        // Sample videos are never reported.
        if (isTracking && !isSample) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    long now = System.currentTimeMillis();
                    // Integer division drops partial seconds; for example, a last tick 25.9 s ago
                    // sends 25.
                    int elapsedSeconds = (int) ((now - lastTickMillis) / 1000);
                    updateWatchTime(elapsedSeconds);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        }
    }

    public void createTrackingTask() {
        // Runs on the Timer thread once a minute and always reports a full 60 seconds.
        progressTask = new TimerTask() {
            @Override
            public void run() {
                if (isCourseVideo) {
                    // The tick time resets so that a later pause reports only the seconds since
                    // this tick.
                    runOnUiThread(() -> lastTickMillis = System.currentTimeMillis());
                    updateWatchTime(60);
                } else {
                    // Non-course videos post to the video session endpoint, and only when an item
                    // id exists; failures are just printed.
                    if (!itemId.isEmpty()) {
                        requestParams.put("videoId", itemId);
                        requestParams.put("time", String.valueOf(60));
                        try {
                            HttpClient.post("users/videoSession/time/update", requestParams);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    private void updateWatchTime(int elapsedSeconds) {
        // This runs off the UI thread. When offline, the budget is cut locally and saved, and at
        // zero or below the expiry check runs on the UI thread; for example, 300 minus 60 saves
        // 240.
        if (!AppUtils.isNetworkAvailable(this)) {
            if (isCountingDown) {
                remainingTime -= elapsedSeconds;
                dataManager.saveCourseTimeRemaining(courseId, remainingTime, false);
                if (remainingTime <= 0) {
                    runOnUiThread(() -> handleExpiredCourse());
                }
            }
            return;
        }
        try {
            // Completion is posted once per activity instance, on the first time report, unless
            // the item arrived already completed.
            if (!isCompleted && !completionSent) {
                completionSent = true;
                Map<String, String> params = new HashMap<>();
                String url = "/courses/" + courseId + "/videos/" + itemId + "/completed";
                HttpClient.post(url, params);
            }
            requestParams.put("itemId", itemId);
            requestParams.put("time", String.valueOf(elapsedSeconds));
            requestParams.put("apiVersion", "2");
            HttpResponse response = HttpClient.post("/courses/" + courseId + "/time/update", requestParams);
            if (isCountingDown) {
                // A 200 response containing timeRemaining replaces the local value with the
                // server's and runs the expiry check; any other response just subtracts locally.
                if (response.getStatusCode() == 200 && response.getBody().contains("timeRemaining")) {
                    remainingTime = new JSONObject(response.getBody()).getInt("timeRemaining");
                    dataManager.saveCourseTimeRemaining(courseId, remainingTime, false);
                    runOnUiThread(() -> handleExpiredCourse());
                } else {
                    remainingTime -= elapsedSeconds;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleExpiredCourse() {
        // If the course has expired, the activity clears the task, opens HomeActivity on the
        // library tab and finishes; otherwise the countdown stops for this session.
        if (AppUtils.isCourseExpired(this, courseId, remainingTime)) {
            Toast.makeText(this, getString(R.string.course_expired_msg), Toast.LENGTH_SHORT).show();
            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            homeIntent.putExtra("GO_TO_TAB", HomeTab.LIBRARY.name());
            startActivity(homeIntent);
            finish();
        } else {
            isCountingDown = false;
        }
    }

    public void startTracking() {
        // The guard stops duplicate timers, since onResume and several bridge events all call this
        // method; sample videos never start tracking.
        if (!isTracking && !isSample) {
            if (!isCourseVideo && !itemId.isEmpty()) {
                createVideoSession();
            }
            isTracking = true;
            progressTimer = new Timer();
            lastTickMillis = System.currentTimeMillis();
            createTrackingTask();
            // The first tick comes a full minute after start, then one comes every minute.
            progressTimer.schedule(progressTask, 60_000, 60_000);
            if (staticWatermarkEnabled) {
                if (!userName.isEmpty() && userPhone.length() > 4) {
                    showWatermarkText(userName + "   " + userPhone);
                } else if (!userName.isEmpty()) {
                    showWatermarkText(userName);
                } else if (userPhone.length() > 4) {
                    showWatermarkText(userPhone);
                }
            } else if (watermarkEnabled) {
                watermarkTimer = new Timer();
                createWatermarkTask();
                // The moving watermark first appears after one full delay.
                watermarkTimer.schedule(watermarkTask, watermarkDelay, watermarkDelay);
            }

        }
    }
    /**
     * Keeps the completion post to one per activity instance.
     */
    private boolean completionSent = false;
    public void stopTracking() {
        // isTracking is cleared even for samples before the early return.
        isTracking = false;
        if (isSample) return;

        // A cancelled Timer cannot be rescheduled, so the reference is nulled and startTracking
        // builds a new one.
        if (null != progressTimer) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (null != watermarkTimer) {
            watermarkTimer.cancel();
            watermarkTimer = null;
        }

    }

    private void createVideoSession() {
        // Registers the viewing session on the AsyncTask default serial executor with an empty
        // pubId; failures are only printed.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("videoId", itemId);
                parameters.put("videoTitle", videoTitle);
                parameters.put("videoType", videoType);
                parameters.put("pubId", "");
                try {
                    HttpClient.post("users/videoSession/create", parameters);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute(null, null, null);
    }

    @Override
    public void onBackPressed() {
        // Samples skip the access mark and tracking shutdown but still close.
        if (!isSample) {
            if (isCourseVideo && isDownloaded) {
                dataManager.markDownloadedItemAccessed(courseId, itemId);
            }
            stopTracking();
        }
        finish();
        super.onBackPressed();
    }

    /**
     * The page's helper script calls these methods on the WebView's JavaScript bridge thread, not
     * the UI thread; play, ready and start events resume tracking, while pause and end stop it.
     */
    public class VideoPlayerBridge {
        @JavascriptInterface
        public void onPlayButtonClicked() {
            startTracking();
        }

        @JavascriptInterface
        public void onPlaybackPaused() {
            stopTracking();
        }

        @JavascriptInterface
        public void onPlaybackEnded() {
            stopTracking();
        }

        @JavascriptInterface
        public void onPlayerReady() {
            startTracking();
        }

        @JavascriptInterface
        public void onStartPlayback() {
            startTracking();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-lays out and redraws the static diagonal watermark for the new screen size.
        if (null != diagonalWatermark) {
            diagonalWatermark.requestLayout();
            diagonalWatermark.invalidate();
        }
    }

        private void createWatermarkTask() {
        // The Timer thread fires this, and the view work is posted back to the UI thread.
        watermarkTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> moveWatermark());
            }
        };
    }

    /**
     * Shows the WebView's fullscreen video view over the whole window and restores the previous UI
     * state when it closes.
     */
    public class FullscreenChromeClient extends WebChromeClient {

        private View fullscreenView;
        private WebChromeClient.CustomViewCallback fullscreenCallback;
        private int savedOrientation;
        private int savedUiVisibility;

        private FullscreenChromeClient() {}

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // A second show request while one view is already displayed hides the current view and
            // ignores the new one.
            if (fullscreenView != null) {
                onHideCustomView();
                return;
            }
            // The current system UI flags and orientation are saved first so onHideCustomView can
            // restore them.
            savedUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            fullscreenView = view;
            savedOrientation = getRequestedOrientation();
            fullscreenCallback = callback;
            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            decor.addView(fullscreenView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Immersive flags hide the status and navigation bars while the video fills the decor
            // view.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }

        @Override
        public void onHideCustomView() {
            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            decor.removeView(fullscreenView);
            fullscreenView = null;
            getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
            setRequestedOrientation(savedOrientation);
            // Tells the WebView that the custom view is gone, then drops the callback.
            fullscreenCallback.onCustomViewHidden();
            fullscreenCallback = null;
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Returns the poster shown before a video starts, decoded from a fixed resource id.
            return BitmapFactory.decodeResource(getResources(), 2130837573);
        }
    }

}
