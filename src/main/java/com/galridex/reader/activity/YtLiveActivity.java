/*
 * Shows a live class: before it starts, a status panel shows a countdown or the start date; once
 * live, the stream plays either in the YouTube app or in an embedded WebView player, with a chat
 * fragment beside it. onCreate reads the launch intent, sizes the player, configures the WebView
 * and ends by calling updateLiveStatus, which picks the ended, waiting or playing branch from
 * isStreamEnded and timeToLive. Scripts injected after the page loads route the video's play and
 * pause events through a JavaScript bridge to startTimers and stopTimers. Those two methods run a
 * one-minute watch-time reporter and a watermark mover. Lifecycle callbacks pause, resume and tear
 * down the same timers and WebView, and chat callbacks toggle the chat and input views.
 */
package com.galridex.reader.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.customviews.CustomDiagonalTextView;
import com.witbox.courses.R;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import activespeaker.ChatFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import app.assessment.ApiEndpoint;
import app.assessment.ApiUrlProvider;
import app.assessment.AppUtils;
import app.assessment.UserSession2;
import network.HttpClient;

public class YtLiveActivity extends AppCompatActivity implements ChatFragment.ChatListener, View.OnClickListener {

    /**
     * Static, so it is shared by every instance; onCreate sets it to true when the org setting is
     * "true", and nothing in this class sets it back to false, so it stays true for later
     * instances in the same process.
     */
    private static boolean showStaticWatermark = false;
    private TextView debugTextView;
    private FrameLayout playerContainer;
    private WebView webView;
    private LinearLayout progressContainer;
    private LinearLayout chatContainer;
    private EditText messageInput;
    /**
     * started becomes true in onCreate and gates the back-press bookkeeping; isDownloaded comes
     * from the intent and decides whether the downloaded item is updated on back.
     */
    private boolean started = false, isDownloaded = false;
    private String itemId = "";
    private String itemTitle = "";
    private String courseId = "";
    /**
     * Reused on every time post; each call overwrites the same three keys before posting.
     */
    Map<String, String> timeParams = new HashMap<>();
    /**
     * Ensures at most one completion post per activity instance; it is set before the request, so
     * a failed request is not retried.
     */
    private boolean completedSent = false;
    private ImageView sendButton;
    private boolean allowWatermark = true;
    private boolean isSample = false;
    private boolean isCompleted = false;
    /**
     * True from startTimers until stopTimers; pause handlers check it so that partial watch time
     * is only reported while timers are actually running.
     */
    private boolean timersRunning = false;
    CustomDiagonalTextView watermarkView;

    Timer watermarkTimer;
    Timer liveTimer;
    TimerTask watermarkTask;
    TimerTask liveTimerTask;


    private String phone;

    private String userDetails;
    private UserSession2 userSession;
    private boolean chatEnabled = true;
    private boolean isLiveChat = true;
    private boolean isLive = false;
    private String chatToken;
    private LinearLayout dummyChatContainer;
    private RelativeLayout addMessageContainer;
    private LinearLayout titleContainer;

    /**
     * Both are in milliseconds: the duration is the config value times 1000, and the period adds
     * the interval to it. With the defaults of 15 and 15 this gives 15000 and 30000. Both stay 0
     * when watermarks are not allowed.
     */
    private int watermarkDuration;
    private int watermarkPeriod;
    private String startDate;
    /**
     * Seconds until the class starts. Above 86400 the start date is shown; from 1 to 86400 a
     * countdown runs; 0 plays the stream; a negative value only shows the pre-live message.
     */
    private long timeToLive;
    private TextView timerLabel;
    private TextView timerText;
    private TextView messageText;
    private boolean isStreamEnded;
    private ConstraintLayout liveStatusContainer;
    private String preLiveMessage;
    private String postLiveMessage;
    private ApplicationLevel appLevel;
    private String videoId;
    /**
     * CSS class names of player elements that onPageFinished hides and then removes on every page
     * load.
     */
    public ArrayList<String> hiddenElementClasses = new ArrayList<String>();

    private boolean isYoutubePlayer;
    private LiveCountdownTimer countDownTimer;

    /**
     * Player height in pixels for portrait. onCreate recomputes it as a 16:9 height from the
     * screen width, with 200 as the floor.
     */
    private int playerHeight = 200;
    private String url;

    /**
     * Extracts the video id from url and loads the embed page with autoplay; PlayerWebViewClient
     * then injects its scripts once the page finishes.
     */
    private void loadEmbeddedPlayer() {
        videoId = AppUtils.getYoutubeVideoId(url);
        this.webView.loadUrl("https://www.youtube.com/embed/" + videoId + "?autoplay=1");
    }

    /**
     * Sends the URL to the YouTube app package only. On success this activity finishes, so it does
     * not stay behind the app. If that package has no matching activity, the stream falls back to
     * the embedded WebView player.
     */
    private void openInYoutubeApp() {
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse(url));
            intent.setPackage("com.google.android.youtube");

            startActivity(intent);
            finish();
        } catch(ActivityNotFoundException ex){
            loadEmbeddedPlayer();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Called instead of recreation only when the activity handles the change itself, so the
        // layout has to be re-applied by hand here.
        applyOrientationLayout();

    }

    /**
     * Portrait gives the player its computed 16:9 height and shows the title, chat, divider and
     * input row. Landscape makes the player fill the screen in immersive mode and hides the other
     * views. The chat placeholder is hidden in both cases, and the watermark is re-laid out to
     * match the new size.
     */
    private void applyOrientationLayout(){

        dummyChatContainer.setVisibility(View.GONE);

        if(watermarkView != null) {
            watermarkView.requestLayout();
            watermarkView.invalidate();
        }

        // 1 is Configuration.ORIENTATION_PORTRAIT; every other value takes the landscape branch.
        if (getResources().getConfiguration().orientation == 1) {
            // portrait
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);


            // present a normal size video
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, playerHeight);

            playerContainer.setLayoutParams(params);
            titleContainer.setVisibility(View.VISIBLE);
            chatContainer.setVisibility(View.VISIBLE);
            findViewById(R.id.divider).setVisibility(View.VISIBLE);
            addMessageContainer.setVisibility(View.VISIBLE);


        } else {
            //landscape
            View decorView = getWindow().getDecorView();
            // Immersive flags hide both the status bar and the navigation bar, so the video can
            // use the whole screen.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);

            // present a fullscreen video
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            playerContainer.setLayoutParams(params);
            titleContainer.setVisibility(View.GONE);
            chatContainer.setVisibility(View.GONE);
            findViewById(R.id.divider).setVisibility(View.GONE);
            addMessageContainer.setVisibility(View.GONE);

        }

    }

    /**
     * The chat list, divider and input row are shown only when chatEnabled and isLiveChat are both
     * true; the tap-to-type placeholder is always hidden.
     */
    private void updateChatVisibility() {
        chatContainer.setVisibility(chatEnabled && isLiveChat ? View.VISIBLE : View.GONE);
        addMessageContainer.setVisibility(chatEnabled && isLiveChat ? View.VISIBLE : View.GONE);
        dummyChatContainer.setVisibility(View.GONE);
        findViewById(R.id.divider).setVisibility(chatEnabled && isLiveChat ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds a full-size diagonal text view on top of the player. Each call adds another view, and
     * watermarkView keeps only the newest one for the relayout done on rotation. Nothing is added
     * when the container is null.
     */
    private void showWatermark(String text) {
        if(this.playerContainer!=null) {
            watermarkView = new CustomDiagonalTextView(this);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            watermarkView.setLayoutParams(params);
            watermarkView.setText(text);
            playerContainer.addView(watermarkView);

        }

    }

    /**
     * Ticks once per interval on the thread that started it (the main thread, via
     * updateLiveStatus). When it finishes, it switches the screen to live by setting isLive and
     * re-running updateLiveStatus.
     */
    private class LiveCountdownTimer extends CountDownTimer {
        private LiveCountdownTimer(long totalTime, long timeInterval) {
            super(totalTime, timeInterval);
        }


        @Override
        public void onFinish() {
            // Sets the static reloadOnResume flag on CourseTocActivity2 once the countdown reaches
            // zero.
            CourseTocActivity2.reloadOnResume = true;
            timerLabel.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            isLive = true;
            // updateLiveStatus then chooses its branch from timeToLive as decremented by the
            // ticks.
            updateLiveStatus();

        }

        @Override
        public void onTick(long millisUntilFinished) {
            String hr = "";

            // Example: 3,725,000 ms gives 3725 s, so seconds = 5, minutes = 62 % 60 = 2 and hours
            // = 1, which is shown as "01h:02m:05s".
            int seconds = (int) (millisUntilFinished / 1000) % 60;
            String secs = "" + seconds;

            int min = (int) ((millisUntilFinished / (1000 * 60)) % 60);
            String minutes = "" + min;

            int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
            hr = "" + hours;


            if (seconds < 10) {
                secs = "0" + seconds;
            }
            if (min < 10) {
                minutes = "0" + min;
            }
            // A zero hour gets its own branch because the next branch only pads hours 1 to 9.
            if (hours == 0) {
                hr = "00";
            } else if (hours < 10) {
                hr = "0" + hours;
            }

            // Decremented once per tick so that timeToLive follows the seconds still remaining.
            timeToLive--;
            timerText.setText(hr + "h:" + minutes + "m:" + secs + "s");
        }
    }

    /**
     * timeToLive is in seconds and CountDownTimer takes milliseconds, so 90 becomes 90000 with a
     * tick every 1000 ms.
     */
    private void startCountdown() {

        countDownTimer = new LiveCountdownTimer(timeToLive * 1000, 1000);
        countDownTimer.start();
    }

    /**
     * Makes blocking HTTP posts and is only called from background threads (the AsyncTask and the
     * Timer thread). Offline calls send nothing at all. The first online call also posts
     * completion unless the item was already completed. Every call then posts the elapsed seconds
     * with itemId and apiVersion 2. Exceptions are printed and swallowed.
     */
    private void sendWatchTime(int time) {

        if (AppUtils.isNetworkAvailable(this)) {

            try {
                if (!isCompleted && !completedSent) {
                    completedSent = true;
                    HttpClient.post("/courses/" + courseId + "/videos/" + itemId + "/completed", new HashMap<>());
                }
                timeParams.put("itemId", itemId);
                timeParams.put("time", String.valueOf(time));
                timeParams.put("apiVersion", "2");
                HttpClient.post("/courses/" + courseId + "/time/update", timeParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Millisecond timestamp of the last reporting point. It is reset by startTimers and by each
     * one-minute tick, and reportWatchTimeAsync sends the seconds elapsed since it.
     */
    long lastTickTime = System.currentTimeMillis();


    @SuppressLint("StaticFieldLeak")
    private void reportWatchTimeAsync() {
        if (isSample) {
            return;
        }
        // The thread-pool executor lets this report run alongside other AsyncTasks instead of
        // waiting in the serial queue.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                long nowTimeMillis = System.currentTimeMillis();
                int elapsedTime = (int) ((nowTimeMillis - lastTickTime) / 1000); // time in seconds
                sendWatchTime(elapsedTime);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);



    }

    /**
     * Chooses the screen state. An ended stream shows the post-live message. A future start shows
     * the date or a countdown. Zero starts playback, either in the app or embedded. A negative
     * value shows the pre-live text. Only the zero branch loads the stream.
     */
    private void updateLiveStatus() {

        if(isStreamEnded) {
            liveStatusContainer.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.GONE);
            // An empty custom message falls back to the localized default in the label; otherwise
            // the label is hidden and the custom text is shown.
            if (postLiveMessage.isEmpty()) {
                timerLabel.setText(appLevel.getLocalizedString(R.string.post_live_class_message, "post_live_class_message"));
                timerLabel.setVisibility(View.VISIBLE);
            } else {
                timerLabel.setVisibility(View.GONE);
                messageText.setText(postLiveMessage);
            }

        } else if(timeToLive > 0) {
            liveStatusContainer.setVisibility(View.VISIBLE);
            messageText.setText(preLiveMessage);
            // 86400 seconds is one day; beyond that, the start date is shown instead of a running
            // countdown.
            if (timeToLive > 86400) {
                timerLabel.setText(appLevel.getFormattedLocalizedString(R.string.live_class_timer_label, "live_class_timer_label", startDate));
                timerText.setVisibility(View.GONE);
            } else {

                timerLabel.setText(appLevel.getLocalizedString(R.string.time_to_go_live, "time_to_go_live"));
                timerText.setVisibility(View.VISIBLE);
                startCountdown();
            }
        } else if(timeToLive == 0) {
            liveStatusContainer.setVisibility(View.GONE);
            if(isYoutubePlayer){
                //open in youtube app
                openInYoutubeApp();
            } else {
                loadEmbeddedPlayer();
            }
        } else {
            timerLabel.setText(appLevel.getLocalizedString(R.string.pre_live_class_message, "pre_live_class_message"));
            messageText.setText(preLiveMessage);
        }

    }



    /**
     * Its methods are called by the injected page scripts under the name "JsInterface".
     * JavascriptInterface methods run on a WebView background thread, not on the UI thread.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private class YoutubeJsBridge {

        @JavascriptInterface
        public void changeOrientation() {

            int orientation = getResources().getConfiguration().orientation;
            // Both constants are 1 for portrait. The toggle requests sensor landscape from
            // portrait and locks portrait otherwise. The resulting configuration change then
            // re-applies the layout.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        }

        @JavascriptInterface
        public void onPause() {
           // Reports only while timers are running; stopTimers clears the flag, so a repeated
           // pause event sends nothing more.
           if (timersRunning) {
               reportWatchTimeAsync();
           }
           stopTimers();
        }

        @JavascriptInterface
        public void onPlay() {
            // Ignored until the class is live. startTimers is posted to the UI thread because this
            // method runs on a bridge thread.
            if(isLive) {
                runOnUiThread(() -> startTimers());
            }

        }
    }

    /**
     * Hides the WebView behind the progress view while a page loads, then injects its player
     * tweaks and reveals the WebView.
     */
    private class PlayerWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

            //inject js to override css
            view.loadUrl("javascript:(function() {" +
                        "document.head.insertAdjacentHTML('beforeend', '<style>" +
                            ".branding-img-container,.ytp-contextmenu,.ytp-generic-popup,.ytp-youtube-button, .ytp-endscreen-previous, .ytp-endscreen-next, .ytp-endscreen-content {display: none !important;} " +
                            ".ytp-settings-button {display: inline !important;}" +
                        "</style>')" +
                    "})()");

            // For each class, the first match is hidden and then every match is removed. A script
            // error stays inside the page; the catch covers only exceptions thrown on the Java
            // side.
            try {
                for (String className : hiddenElementClasses) {
                    view.loadUrl("javascript:(function() { document.getElementsByClassName('" + className + "')[0].style.display='none'; })()");

                    view.loadUrl("javascript:(function() { var elements = document.getElementsByClassName('" + className + "');" +
                            "while(elements.length > 0){elements[0].parentNode.removeChild(elements[0]);} })()");

                }
            } catch(Exception e){
                Log.e("error player", e.toString());
            }
            view.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-button ytp-settings-button')[0].style.display='inline'; })()");
            view.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-fullscreen-button ytp-button')[0].style.display='inline'; })()");
            // Replaces the fullscreen button's click handler with the bridge's orientation toggle.
            view.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-fullscreen-button')[0].onclick = function(e){JsInterface.changeOrientation();}; })()");
            // The video's pause and play events drive stopTimers and startTimers through the
            // bridge, so watch time is counted only while the video plays.
            view.loadUrl("javascript:(function() { document.getElementsByClassName('html5-main-video')[0].addEventListener('pause', function(e){JsInterface.onPause();}); })()");
            view.loadUrl("javascript:(function() { document.getElementsByClassName('html5-main-video')[0].addEventListener('play', function(e){JsInterface.onPlay();}); })()");




            view.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);


        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressContainer.setVisibility(View.VISIBLE);
            view.setVisibility(View.INVISIBLE);
        }

    }

    private void clearMessageInput() {
        messageInput.setText("");
    }

    /**
     * Does something only while the input has focus: it clears the text, drops focus, hides the
     * keyboard and swaps the input row back for the tap-to-type placeholder.
     */
    private void hideChatInput() {
        if(messageInput.hasFocus()){
            clearMessageInput();
            messageInput.clearFocus();

            hideKeyboard(messageInput);
            dummyChatContainer.setVisibility(View.VISIBLE);
            addMessageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the item, title, user first name and chat token as arguments and registers this
     * activity as the listener. onCreate calls it only when there is no saved state, because the
     * fragment manager restores the existing fragment on recreation.
     */
    private void showChatFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ITEM_ID", itemId);
        bundle.putString("ITEM_TITLE", itemTitle);
        bundle.putString("FNAME", userSession.getUserField("fname"));
        bundle.putString("CHAT_TOKEN", chatToken);
        fragment.setArguments(bundle);
        fragment.setListener(this);
        transaction.replace(R.id.chat_frame, fragment);
        transaction.commit();

    }


    /**
     * Order matters: window flags are set before the content view, intent fields are read before
     * the views use them, and updateLiveStatus comes last because it may load the stream or finish
     * the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        userSession = UserSession2.getInstance(YtLiveActivity.this);

        appLevel = ApplicationLevel.getInstance();

        // FLAG_SECURE blocks screenshots and display on non-secure screens while secure mode is
        // on.
        if(appLevel.isSecureModeEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_yt_live);
        getWindow().setStatusBarColor(this.getResources().getColor(com.paytm.pgsdk.R.color.black));

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels;
        // Example: a width of 1080 gives 1080 * 9 / 16 = 607 pixels; a width of 320 gives 180,
        // which is raised to 200.
        playerHeight = (width * 9) / 16;

        if(playerHeight < 200) {
            playerHeight = 200;
        }

        if (userSession.getOrgString("showStaticWaterMark").equalsIgnoreCase("true")) {
            showStaticWatermark = true;
        }

        Intent intent = getIntent();
        started = true;
        isDownloaded = intent.getBooleanExtra("IS_DOWNLOADED", false);
        itemId = intent.getStringExtra("ITEM_ID");
        courseId = intent.getStringExtra("COURSE_ID");
        allowWatermark = intent.getBooleanExtra("ALLOW_WATER_MARK", true);
        isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
        isSample = intent.getBooleanExtra("IS_SAMPLE", false);
        url = intent.getStringExtra("URL");
        isStreamEnded = intent.getBooleanExtra("IS_STREAM_ENDED",false);
        isYoutubePlayer = intent.getBooleanExtra("IS_YOUTUBE_PLAYER", false);
        preLiveMessage = intent.getStringExtra("PRE_LIVE_MESSAGE");
        postLiveMessage = intent.getStringExtra("POST_LIVE_MESSAGE");
        startDate = intent.getStringExtra("START_DATE");
        timeToLive = intent.getLongExtra("TIME_TO_LIVE",0);
        // A missing TIME_TO_LIVE extra also reads as 0, so such a launch counts as live unless the
        // stream has ended.
        if(timeToLive == 0 && !isStreamEnded) {
            isLive = true;
        }
        chatToken = (String) intent.getStringExtra("CHAT_TOKEN");
        isLiveChat = intent.getBooleanExtra("IS_LIVE_CHAT", true);
        itemTitle = intent.getStringExtra("ITEM_TITLE");
        if (allowWatermark) {
            watermarkDuration = userSession.getConfigInt("videoWatermarkDuration", 15) * 1000;
            watermarkPeriod  = watermarkDuration + userSession.getConfigInt("videoWatermarkTimeInterval", 15) * 1000;

        }


        playerContainer = (FrameLayout) findViewById(R.id.player_container);
        debugTextView = (TextView) findViewById(R.id.debug_text_view);
        webView = (WebView) findViewById(R.id.secondary_webview);
        progressContainer = (LinearLayout) findViewById(R.id.progress_container);
        chatContainer = (LinearLayout) findViewById(R.id.chat_container);
        ImageView profilePic = (ImageView) findViewById(R.id.chat_profile_pic);
        messageInput = (EditText) findViewById(R.id.input_message);
        dummyChatContainer = (LinearLayout) findViewById(R.id.dummy_chat_container);
        titleContainer = (LinearLayout) findViewById(R.id.title_container);
        TextView liveStatusTitleText = (TextView) findViewById(R.id.live_class_title);
        addMessageContainer = (RelativeLayout) findViewById(R.id.add_message_container);
        sendButton = (ImageView) findViewById(R.id.send_chat);
        timerLabel = (TextView) findViewById(R.id.timer_label);
        timerText = (TextView) findViewById(R.id.timer_text);
        messageText = (TextView) findViewById(R.id.message_text);
        liveStatusContainer=(ConstraintLayout) findViewById(R.id.clLiveClassStatus);

        liveStatusTitleText.setText(itemTitle);

        sendButton.setOnClickListener(this);

        dummyChatContainer.setOnClickListener(this);

        phone = userSession.getUserField("phone");
        userDetails = userSession.getUserLabel();

        // After recreation the three flags come from onSaveInstanceState; on a fresh start the
        // chat fragment is created.
        if (savedInstanceState != null) {
            isLive = savedInstanceState.getBoolean("is_live");
            chatEnabled = savedInstanceState.getBoolean("is_chat_enabled");
            isLiveChat = savedInstanceState.getBoolean("is_live_chat");
        } else {
            showChatFragment();
        }

        // Loads the user's profile thumbnail from the API base URL, cropped to a circle, with the
        // avatar drawable shown until it arrives.
        Glide.with(this).load(ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()) + "profile/"+appLevel.getUserId()+"/thumb").apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.avatar).transition(DrawableTransitionOptions.withCrossFade()).into(profilePic);

        // debugTextView carries the moving watermark text: phone and user label on two lines via
        // HTML, or the label alone when the phone is empty.
        if(!isSample) {
            if (phone.isEmpty()) {
                debugTextView.setText(userDetails);
            } else {
                String watermarkTextHTML = "<p>" + phone + "<br>" + userDetails + "</p>";

                debugTextView.setText(Html.fromHtml(watermarkTextHTML));
            }
        }
        // YouTube player elements hidden or removed once the page has loaded
        hiddenElementClasses.add("ytp-chrome-top-buttons");
        hiddenElementClasses.add("ytp-title");
        hiddenElementClasses.add("ytp-youtube-button ytp-button yt-uix-sessionlink");
hiddenElementClasses.add("ytp-button ytp-endscreen-next");
hiddenElementClasses.add("ytp-button ytp-endscreen-previous");
hiddenElementClasses.add("ytp-show-cards-title");
hiddenElementClasses.add("ytp-endscreen-content");
hiddenElementClasses.add("ytp-chrome-top");
hiddenElementClasses.add("ytp-ce-covering-overlay");
hiddenElementClasses.add("ytp-share-button");
hiddenElementClasses.add("ytp-watch-later-button");
hiddenElementClasses.add("ytp-pause-overlay");
hiddenElementClasses.add("ytp-ce-element");
hiddenElementClasses.add("ytp-ce-channel");
hiddenElementClasses.add("ytp-ce-channel-this");
hiddenElementClasses.add("ytp-ce-bottom-right-quad");
hiddenElementClasses.add("ytp-ce-size-1280");
        // JavaScript and DOM storage are needed for the injected scripts and the embed page;
        // LOAD_NO_CACHE makes every load fetch fresh content.
        WebSettings settings = this.webView.getSettings();

        settings.setDefaultTextEncodingName("UTF-8");

        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setJavaScriptEnabled(true);

        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDomStorageEnabled(true);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // Lets the embed's autoplay=1 start playback without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUserAgentString("Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:50.0) Gecko/20100101 Firefox/50.0");
        settings.setAllowContentAccess(false);
        // Accepts cookies, including third-party ones, for this WebView's pages.
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        manager.setAcceptThirdPartyCookies(webView,true);


        // Keeps the renderer bound at its priority, and the second argument waives that priority
        // while the WebView is not visible.
        this.webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);

        YoutubeJsBridge jsBridge = new YoutubeJsBridge();
        // The name must match the "JsInterface" calls in the scripts injected by onPageFinished.
        this.webView.addJavascriptInterface(jsBridge, "JsInterface");
        this.webView.setWebViewClient(new PlayerWebViewClient());
        this.webView.setWebChromeClient(new WebChromeClient());

        applyOrientationLayout();


        updateLiveStatus();




    }

    /**
     * These three flags are the only state restored in onCreate; everything else is read again
     * from the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        outstate.putBoolean("is_live", this.isLive);
        outstate.putBoolean("is_live_chat", this.isLiveChat);
        outstate.putBoolean("is_chat_enabled", this.chatEnabled);
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(this.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }



    /**
     * onCreate registers this listener for the send button and the chat placeholder; the other
     * cases apply to any view that sets this activity as its listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;
            case R.id.timer_view:
            case R.id.thumbnail:

                if(chatEnabled) {
                    hideChatInput();
                }
                break;

            // Tapping the placeholder swaps in the real input row and focuses it.
            case R.id.dummy_chat_container:
                dummyChatContainer.setVisibility(View.GONE);
                addMessageContainer.setVisibility(View.VISIBLE);
                messageInput.requestFocus();
                break;
            case R.id.send_chat:
                sendChatMessage();
                break;

        }
    }

    /**
     * Does nothing for empty input. Otherwise it strips line separators from the text, clears the
     * box and passes the text to the chat fragment in chat_frame, if that fragment exists.
     */
    private void sendChatMessage() {
        String messageText = messageInput.getText().toString();

        if(!messageText.equals("")) {
            messageText = messageText.replaceAll(System.getProperty("line.separator"), "");
            clearMessageInput();
            ChatFragment fragment = (ChatFragment)getSupportFragmentManager().findFragmentById(R.id.chat_frame);
            if (fragment != null) {
                fragment.sendMessage(messageText);
            }
        }
    }

    private void hideDebugText() {
        debugTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Like updateChatVisibility, but when chat is on it shows the tap-to-type placeholder instead
     * of the input row.
     */
    public void setChatEnabled(boolean value) {
        chatEnabled = value;
        chatContainer.setVisibility(chatEnabled && isLiveChat ? View.VISIBLE : View.GONE);
        if (chatEnabled && isLiveChat) {
            addMessageContainer.setVisibility(View.GONE);
            dummyChatContainer.setVisibility(View.VISIBLE);
        } else {
            addMessageContainer.setVisibility(View.GONE);
            dummyChatContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Places the watermark text at a random spot for 5 seconds. The left margin is below half the
     * screen width. In portrait, the top margin is below 160. In landscape it is height / 2 - 200
     * plus up to 349; for example, a height of 1080 gives 340 to 689. A negative top becomes 10.
     */
    public void moveWatermark() {
        Random r = new Random();

        DisplayMetrics displaymetrics = YtLiveActivity.this.getResources().getDisplayMetrics();

        int marginLeft = r.nextInt(displaymetrics.widthPixels / 2);
        int marginTop = 0;
        int orientation = getResources().getConfiguration().orientation;
        if(orientation==1) {
            marginTop = r.nextInt(160);
        }else {
            int minY = (displaymetrics.heightPixels / 2 - 200);
            marginTop = minY + r.nextInt(350);
        }

        if(marginTop < 0) {
            marginTop = 10;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(marginLeft, marginTop, 0, 0);
        debugTextView.setLayoutParams(params);
        debugTextView.setVisibility(View.VISIBLE);
        // The no-argument Handler binds to the current thread's looper; this method runs on the UI
        // thread.
        new Handler().postDelayed(() -> hideDebugText(), 5000);

    }

    /**
     * A cancelled Timer cannot be reused, so each start builds a new Timer and task. The task hops
     * to the UI thread because it runs on the Timer's own thread.
     */
    private void createWatermarkTimer() {
        watermarkTimer = new Timer();
        watermarkTask = new TimerTask() {

            private void runOnUi(){
                YtLiveActivity.this.moveWatermark();
            }

            @Override
            public void run() {

                YtLiveActivity.this.runOnUiThread(() -> runOnUi());

            }
        };

    }

    /**
     * Each run on the Timer thread resets lastTickTime on the UI thread and then posts 60 seconds
     * synchronously from the Timer thread.
     */
    public void createLiveTimer() {
        liveTimerTask = new TimerTask() {

            private void updateTickTime(){
                lastTickTime = System.currentTimeMillis();
            }

            @Override
            public void run() {
                // each tick reports one minute of watch time
                if(!isSample && isLive && started) {
                    YtLiveActivity.this.runOnUiThread(() -> updateTickTime());
                    sendWatchTime(60);
                }
            }
        };

    }

    /**
     * The timersRunning guard stops onResume and onPlay from scheduling the timers twice. The live
     * timer first fires after 60 s and then every 60 s. With the default config, the moving
     * watermark first appears after 30 s and then every 15 s, staying for 5 s each time.
     */
    public void startTimers() {
        if(!timersRunning && !isSample) {
            timersRunning = true;
            liveTimer = new Timer();

            lastTickTime = System.currentTimeMillis();

            // Timer to send time every 1 mins
            createLiveTimer();

            liveTimer.schedule(liveTimerTask, 60000, 60000);

            if(showStaticWatermark) {
                String watermarkText = "";
                if(!userDetails.isEmpty() && phone.length() > 4) {
                    watermarkText = userDetails + "   " + phone;
                } else if(!userDetails.isEmpty()) {
                    watermarkText = userDetails;
                } else if(phone.length() > 4) {
                    watermarkText = phone;
                } else {
                    // With no usable text, it returns with the live timer already scheduled and no
                    // watermark shown.
                    return;
                }
                showWatermark(watermarkText);
            } else if (allowWatermark) {
                createWatermarkTimer();
                watermarkTimer.schedule(watermarkTask, watermarkPeriod, watermarkDuration);
            }

        }
    }

    /**
     * The flag is always cleared, but the timers are cancelled only for live, non-sample items.
     * Nulling them lets startTimers build new ones.
     */
    public void stopTimers() {
        timersRunning = false;
        if(!isSample && isLive) {
            if (liveTimer != null) {
                liveTimer.cancel();
                liveTimer = null;
            }
            if (watermarkTimer != null) {
                watermarkTimer.cancel();
                watermarkTimer = null;
            }
        }
    }

    /**
     * For non-sample items, it sets the CourseTocActivity2 reload flag when completion was posted
     * and updates the downloaded record for downloaded items, then stops the timers.
     */
    @Override
    public void onBackPressed() {
        if (this.started && !this.isSample) {
            if(completedSent) {
                CourseTocActivity2.reloadOnResume = true;
            }
            if(isDownloaded) {
                userSession.updateDownloadedItem(courseId, itemId);
            }
        }
        stopTimers();
        finish();
        super.onBackPressed();
    }

    /**
     * Wakes any thread waiting on this activity's monitor, then cancels the countdown so that
     * onFinish cannot touch views after destroy. The WebView is destroyed only when the class is
     * live.
     */
    @Override
    public void onDestroy() {
        synchronized (this) {
            notifyAll();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(isLive) {
            webView.stopLoading();

            webView.removeAllViews();
            webView.destroy();
            webView = null;
            stopTimers();
        }
        super.onDestroy();


    }


    /**
     * Pauses the WebView, reports the partial minute and stops the timers, but only when the class
     * is live; onResume reverses this.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(isLive){
            if(webView != null) {
                webView.onPause();
            }
            if (timersRunning) {
                reportWatchTimeAsync();
            }
            stopTimers();
        }



    }

    /**
     * resumeTimers resumes JavaScript timers for every WebView in the process, not only this one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isLive) {
            startTimers();
            if (webView != null) {
                webView.resumeTimers();
                webView.onResume();
            }
        }

    }

    /**
     * Sets chatEnabled and isLiveChat to the same value. Landscape uses setChatEnabled, which
     * shows the placeholder; portrait uses updateChatVisibility, which shows the input row.
     */
    @Override
    public void onChatEnabledChanged(boolean isChatEnabled) {
        chatEnabled = isChatEnabled;
        isLiveChat = isChatEnabled;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setChatEnabled(this.chatEnabled);
        } else {
            updateChatVisibility();
        }
    }

    /**
     * A blocked user loses the send button and input, and the hint switches to the localized
     * blocked message; unblocking restores both and the normal hint.
     */
    @Override
    public void onBlockedChanged(boolean isBlocked) {
        if(isBlocked) {
            sendButton.setVisibility(View.INVISIBLE);
            messageInput.setHint(appLevel.getLocalizedString(R.string.chat_blocked_user_msg, "chat_blocked_user_msg"));
            messageInput.setEnabled(false);
        } else {
            sendButton.setVisibility(View.VISIBLE);
            messageInput.setHint(appLevel.getLocalizedString(R.string.enter_chat_hint, "enter_chat_hint"));
            messageInput.setEnabled(true);
        }
    }
}
