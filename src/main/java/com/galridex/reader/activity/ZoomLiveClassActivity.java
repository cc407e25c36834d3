/*
 * Picks one of four outcomes in onCreate, checked in this order: the class has ended, it has not
 * started yet, it opens externally, or it joins in the app. Only the last one initializes the Zoom
 * SDK, and it joins the meeting from the initialize callback. onDestroy leaves the current meeting
 * only when the SDK was initialized, since the other branches return before that.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.witbox.courses.R;

import app.assessment.UserSession2;
import us.zoom.sdk.JoinMeetingOptions;
import us.zoom.sdk.JoinMeetingParams;
import us.zoom.sdk.MeetingError;
import us.zoom.sdk.ZoomError;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitParams;

/**
 * A live class on Zoom. Before the class the pre-live message and start date are shown, after it
 * the post-live message. While it is on, the app's own Zoom (IS_ZOOM_NATIVE) joins the meeting in
 * the app through the Zoom SDK, set up with the class's JWT; any other Zoom class opens its join
 * link (URL) in the Zoom app or the browser.
 */
public class ZoomLiveClassActivity extends AppCompatActivity {

    /**
     * The only on-screen feedback: the message, the countdown label, the joined notice or the
     * error.
     */
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        if (appLevel.isSecureModeEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_zoom_live_class);
        statusText = findViewById(R.id.zoom_status);
        ((TextView) findViewById(R.id.zoom_title)).setText(getIntent().getStringExtra("ITEM_TITLE"));

        Intent intent = getIntent();
        // The ended check comes first, so an ended class shows the post-live message even if
        // TIME_TO_LIVE is still positive.
        if (intent.getBooleanExtra("IS_STREAM_ENDED", false)) {
            String message = intent.getStringExtra("POST_LIVE_MESSAGE");
            // A missing or empty message falls back to the localized default.
            statusText.setText(message == null || message.isEmpty()
                    ? appLevel.getLocalizedString(R.string.post_live_class_message, "post_live_class_message") : message);
            return;
        }
        // Any positive value means the class has not started; zero or a missing extra falls
        // through to the join branches.
        if (intent.getLongExtra("TIME_TO_LIVE", 0) > 0) {
            statusText.setText(intent.getStringExtra("PRE_LIVE_MESSAGE") + "\n"
                    + appLevel.getFormattedLocalizedString(R.string.live_class_timer_label, "live_class_timer_label", intent.getStringExtra("START_DATE")));
            return;
        }
        if (!intent.getBooleanExtra("IS_ZOOM_NATIVE", false)) {
            // ACTION_VIEW lets the system choose the app that handles the link, and the screen
            // finishes so it is not left behind that app.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("URL"))));
            finish();
            return;
        }

        ZoomSDKInitParams params = new ZoomSDKInitParams();
        params.jwtToken = intent.getStringExtra("ZOOM_JWT_TOKEN");
        params.domain = "zoom.us";
        // initialize reports back through the callback, and the meeting is joined only after a
        // success code; any other code shows the generic error.
        ZoomSDK.getInstance().initialize(this, (errorCode, internalErrorCode) -> {
            if (errorCode == ZoomError.ZOOM_ERROR_SUCCESS) {
                joinMeeting(intent.getStringExtra("ZOOM_MEETING_ID"), intent.getStringExtra("ZOOM_PASSWORD"));
            } else {
                statusText.setText(appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
            }
        }, params);
    }

    /**
     * Joins under the session's user name. The status then shows either the joined notice with the
     * meeting id or the generic error, depending on the SDK's return code.
     */
    private void joinMeeting(String meetingId, String password) {
        JoinMeetingParams params = new JoinMeetingParams();
        params.meetingNo = meetingId;
        params.password = password;
        params.displayName = UserSession2.getInstance(this).getUserName();
        int result = ZoomSDK.getInstance().getMeetingService().joinMeetingWithParams(this, params, new JoinMeetingOptions());
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        statusText.setText(result == MeetingError.MEETING_ERROR_SUCCESS
                ? appLevel.getFormattedLocalizedString(R.string.zoom_joined, "zoom_joined", meetingId)
                : appLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
    }

    @Override
    protected void onDestroy() {
        // The guard skips the ended, not-started and external branches, which never initialized
        // the SDK.
        if (ZoomSDK.getInstance().isInitialized()) {
            ZoomSDK.getInstance().getMeetingService().leaveCurrentMeeting(false);
        }
        super.onDestroy();
    }
}
