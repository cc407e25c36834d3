/*
 * Builds on CourseItemActivity. setUpItem runs before anything reads app or progressBar, the end
 * of playback reuses onNextClicked to complete the item and move on, and addTimeParams adds the
 * playback position to each time report. resumeAt is written in onPause and read in the prepared
 * listener, so a resumed screen continues where it stopped instead of going back to SEEK_TO.
 */
package com.galridex.reader.activity;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.witbox.courses.R;

import java.util.Map;

/**
 * A course video or audio (the intent's data: a stream URL or a downloaded file) played with
 * VideoView from SEEK_TO (milliseconds), with the viewer's name over it when ALLOW_WATER_MARK is
 * set. When it ends the item is completed. A video whose watch time is used up
 * (TOTAL_WATCH_TIME has reached ALLOWED_WATCH_TIME, in seconds) does not play.
 */
public class ExoPlayerActivity extends CourseItemActivity {

    private VideoView videoView;
    /**
     * Last position in milliseconds seen in onPause; it stays 0 until a pause with some progress.
     */
    private int resumeAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while watching.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_exo_player);
        setUpItem(findViewById(R.id.next_item_label), findViewById(R.id.prev_item_label),
                findViewById(R.id.view_seperator), findViewById(R.id.progress_bar));
        if (app.isSecureModeEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        ((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("ITEM_TITLE"));
        findViewById(R.id.ib_back).setOnClickListener(v -> finish());
        videoView = findViewById(R.id.video_view);

        if (showUnavailable()) {
            return;
        }
        // A zero or missing ALLOWED_WATCH_TIME means no limit. With 600 allowed, a total of 600
        // blocks playback and 599.5 still plays.
        double allowed = getIntent().getDoubleExtra("ALLOWED_WATCH_TIME", 0);
        if (allowed > 0 && getIntent().getDoubleExtra("TOTAL_WATCH_TIME", 0) >= allowed) {
            Toast.makeText(this, app.getLocalizedString(R.string.watch_time_over_msg, "watch_time_over_msg"), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Audio has no picture, so it gets no watermark.
        if (getIntent().getBooleanExtra("ALLOW_WATER_MARK", false) && !getIntent().getBooleanExtra("IS_AUDIO", false)) {
            addWatermark(findViewById(R.id.video_container));
        }

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // Read as a generic extra, so SEEK_TO works whether it was put as an int, a long or
        // another number type. Anything else starts playback at 0.
        Object seekTo = getIntent().getExtras().get("SEEK_TO");
        int startAt = seekTo instanceof Number ? ((Number) seekTo).intValue() : 0;
        videoView.setOnPreparedListener(player -> {
            progressBar.setVisibility(android.view.View.GONE);
            // This runs each time the player is prepared. A saved pause position wins over
            // SEEK_TO.
            if (resumeAt > 0) {
                videoView.seekTo(resumeAt);
            } else if (startAt > 0) {
                videoView.seekTo(startAt);
            }
            videoView.start();
        });
        // Reaching the end counts as tapping next: the item is completed if needed and the screen
        // moves on.
        videoView.setOnCompletionListener(player -> onNextClicked());
        videoView.setOnErrorListener((player, what, extra) -> {
            onError(app.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"));
            // Returning true marks the error as handled, so VideoView shows no dialog of its own
            // and does not call the completion listener.
            return true;
        });
        videoView.setVideoURI(getIntent().getData());
    }

    @Override
    protected void addTimeParams(Map<String, String> params) {
        // Position in milliseconds, read at the moment the report is built.
        params.put("seekTime", String.valueOf(videoView.getCurrentPosition()));
    }

    @Override
    protected void onPause() {
        // A position of 0 means nothing has played yet, so the earlier resumeAt is kept.
        int position = videoView.getCurrentPosition();
        if (position > 0) {
            resumeAt = position;
        }
        videoView.pause();
        // super.onPause then stops the timer and sends the leftover seconds.
        super.onPause();
    }
}
