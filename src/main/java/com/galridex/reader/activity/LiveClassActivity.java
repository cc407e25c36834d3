/*
 * Decides in onCreate, from intent extras alone, which view fills the screen: a VideoView for a
 * downloaded recording, a WebView for a live or recorded class at URL, or the status text with the
 * pre-live or post-live message. The checks run in a fixed priority: downloaded recording, then
 * web page, then stream ended, then the pre-live message. Each branch that shows media hides the
 * status text. The notes button is set up before these checks, so it appears whichever branch
 * wins.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.CourseDecryptManager;
import com.witbox.courses.R;

import java.io.File;

import app.assessment.DownloadUtils;

/**
 * A course's live class or its recording. Before the class its pre-live message and start date
 * are shown, after it the post-live message; the live class (IS_LIVE) or its recording
 * (SHOW_RECORDING) is shown from URL in a web view, and a downloaded recording (SHOW_RECORDING2,
 * RECORDING_ID) is played from the course's files once it is no longer being processed. The class
 * notes (SHOW_DOWNLOAD_NOTES, a link) can be opened.
 */
public class LiveClassActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationLevel app = ApplicationLevel.getInstance();
        // FLAG_SECURE is set before the content view, which keeps screenshots and screen recording
        // away from the class and its recording when secure mode is on.
        if (app.isSecureModeEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.activity_live_class);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.txt_title)).setText(intent.getStringExtra("ITEM_TITLE"));
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());
        TextView statusText = findViewById(R.id.live_status);

        String notes = intent.getStringExtra("SHOW_DOWNLOAD_NOTES");
        Button notesButton = findViewById(R.id.download_notes_button);
        // An empty link counts as no link, and the button keeps the visibility it has in the
        // layout.
        if (notes != null && !notes.isEmpty()) {
            notesButton.setVisibility(View.VISIBLE);
            notesButton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notes))));
        }

        String url = intent.getStringExtra("URL");
        if (intent.getBooleanExtra("SHOW_RECORDING2", false)) {
            // While the recording is still being processed, only the message shows; returning here
            // skips the web page even when URL is set.
            if (intent.getBooleanExtra("IS_RECORDING_IN_PROGRESS", false)) {
                statusText.setText(app.getLocalizedString(R.string.recording_in_progress, "recording_in_progress"));
                return;
            }
            // The course's files are looked up under <download dir>/<userId>/<COURSE_ID>.
            String courseDir = DownloadUtils.getDownloadDir(this) + File.separator + app.getUserId()
                    + File.separator + intent.getStringExtra("COURSE_ID");
            Uri recording = CourseDecryptManager.fromPath(intent.getStringExtra("COURSE_ID"), courseDir)
                    .getVideoUri(intent.getStringExtra("RECORDING_ID"));
            // When no video is found for RECORDING_ID, control falls through to the web page or
            // message branches below.
            if (recording != null) {
                VideoView videoView = findViewById(R.id.recording_view);
                videoView.setVisibility(View.VISIBLE);
                videoView.setMediaController(new MediaController(this));
                videoView.setVideoURI(recording);
                videoView.start();
                statusText.setVisibility(View.GONE);
                return;
            }
        }
        // Either flag alone is enough, but without a non-empty URL the activity falls back to the
        // status messages.
        boolean showPage = intent.getBooleanExtra("SHOW_RECORDING", false) || intent.getBooleanExtra("IS_LIVE", false);
        if (showPage && url != null && !url.isEmpty()) {
            WebView webView = findViewById(R.id.live_webview);
            webView.setVisibility(View.VISIBLE);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            // Lets the live stream or recording start playing without a tap.
            settings.setMediaPlaybackRequiresUserGesture(false);
            // A plain WebViewClient keeps link navigation inside this view instead of handing it
            // to an external browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
            statusText.setVisibility(View.GONE);
        } else if (intent.getBooleanExtra("IS_STREAM_ENDED", false)) {
            String message = intent.getStringExtra("POST_LIVE_MESSAGE");
            // A missing or empty message falls back to the localized default text.
            statusText.setText(message == null || message.isEmpty()
                    ? app.getLocalizedString(R.string.post_live_class_message, "post_live_class_message") : message);
        } else {
            String message = intent.getStringExtra("PRE_LIVE_MESSAGE");
            // The start date goes on its own line under the message.
            statusText.setText((message == null || message.isEmpty()
                    ? app.getLocalizedString(R.string.pre_live_class_message, "pre_live_class_message") : message)
                    + "\n" + intent.getStringExtra("START_DATE"));
        }
    }
}
