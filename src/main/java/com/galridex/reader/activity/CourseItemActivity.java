/*
 * Subclasses must call setUpItem from onCreate before anything else, because it fills app, the
 * item ids and progressBar, which every other method reads. Completion runs one way. The next
 * label or a subclass calls onNextClicked, which starts MarkCompleteTask with this activity as its
 * DownloadCallback. The task answers through onTaskStarted, onNoInternet, onError or
 * onItemCompleted, and the last one records the item and broadcasts the move to the next item.
 * Time is reported alongside: onResume starts a one-minute timer and onPause stops it and sends
 * the leftover seconds. Both share startTime, so no second is counted twice.
 */
package com.galridex.reader.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.customviews.CustomDiagonalTextView;
import com.witbox.courses.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.assessment.AppUtils;
import app.assessment.MarkCompleteTask;
import app.assessment.UserSession2;
import callbacks.DownloadCallback;
import network.HttpClient;

/**
 * Base of the screens that show one course item (web page, PDF, video, assignment): reads the
 * extras the contents list passes (COURSE_ID, ITEM_ID, INDEX, IS_SAMPLE, IS_COMPLETED), reports
 * the time spent each minute (POST courses/{id}/time/update), and moves to the previous or next
 * item, marking this one complete first when it is not yet.
 */
public abstract class CourseItemActivity extends AppCompatActivity implements DownloadCallback {

    protected ApplicationLevel app;
    protected String courseId = "";
    protected String itemId = "";
    protected boolean isSample = false;
    protected boolean isCompleted = false;
    protected ProgressBar progressBar;
    /**
     * Set only by onItemCompleted. Once true, onPause sends no leftover time, because the
     * completion request already carried the elapsed seconds.
     */
    private boolean itemDone = false;
    /**
     * Kept so that a second tap on next cancels the request still running before another one
     * starts.
     */
    private MarkCompleteTask completeTask;
    private Timer timer;
    /**
     * Start of the interval not yet reported. It is reset by onResume, by each timer tick and by
     * each completion request, so every second goes out once.
     */
    private long startTime = System.currentTimeMillis();

    /** Reads the item extras and wires the "previous" and "next" labels of the screen. */
    protected void setUpItem(TextView nextLabel, TextView prevLabel, View separator, ProgressBar progressBar) {
        app = ApplicationLevel.getInstance();
        this.progressBar = progressBar;
        Intent intent = getIntent();
        // When an extra is absent, getStringExtra returns null and replaces the empty default.
        courseId = intent.getStringExtra("COURSE_ID");
        itemId = intent.getStringExtra("ITEM_ID");
        isSample = intent.getBooleanExtra("IS_SAMPLE", false);
        isCompleted = intent.getBooleanExtra("IS_COMPLETED", false);
        String index = intent.getStringExtra("INDEX");
        // A completed or sample item needs no completion step, so the label is a plain next.
        // Otherwise it promises completion, which is what onNextClicked does.
        nextLabel.setText(isCompleted || isSample
                ? app.getLocalizedString(R.string.next_item, "next_item")
                : app.getLocalizedString(R.string.complete_and_continue, "complete_and_continue"));
        prevLabel.setText(app.getLocalizedString(R.string.prev_item, "prev_item"));
        // Sample items hide the navigation but keep its space (INVISIBLE). The first item removes
        // the previous label and separator (GONE), so the layout closes up.
        if (isSample) {
            nextLabel.setVisibility(View.INVISIBLE);
            prevLabel.setVisibility(View.INVISIBLE);
            separator.setVisibility(View.INVISIBLE);
        } else if ("first".equals(index)) {
            prevLabel.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }
        nextLabel.setOnClickListener(v -> onNextClicked());
        // Going back never completes the current item.
        prevLabel.setOnClickListener(v -> openCourseItem("prev", false));
    }

    /** Completes the item when it is not yet (then moves on), else moves to the next item. */
    protected void onNextClicked() {
        if (isCompleted || isSample) {
            openCourseItem("next", false);
            return;
        }
        if (completeTask != null) {
            completeTask.cancel(true);
        }
        // Whole seconds since the last report, so 95400 ms gives 95. startTime is reset at once,
        // so the next tick or onPause counts from here.
        long elapsed = (System.currentTimeMillis() - startTime) / 1000;
        startTime = System.currentTimeMillis();
        // This activity is both the context and the callback, so the task's outcome arrives in
        // onItemCompleted or onError below.
        completeTask = new MarkCompleteTask(this, this, courseId, itemId, elapsed);
        // Runs on the thread pool rather than AsyncTask's default serial executor, so it is not
        // queued behind other tasks.
        completeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Asks the contents screen to open the next or previous item, then closes this one. */
    protected void openCourseItem(String action, boolean enableNext) {
        Intent intent = new Intent("OPEN_COURSE_ITEM");
        intent.putExtra("CURRENT_ITEM_ID", itemId);
        intent.putExtra("ACTION", action);
        // enableNext is true only when called from onItemCompleted; navigation without completion
        // passes false.
        intent.putExtra("ENABLE_NEXT_ITEM", enableNext);
        // Only receivers registered in this app process get a local broadcast. The screen finishes
        // whether or not one is listening.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    public void onTaskStarted() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoInternet() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, app.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(String message) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onItemCompleted(String courseId, String itemId) {
        progressBar.setVisibility(View.GONE);
        // Set before finish(), so the onPause that follows does not report time the completion
        // request already counted.
        itemDone = true;
        isCompleted = true;
        // Records the completion in the user session before moving on.
        UserSession2.getInstance(this).markItemCompleted(courseId, itemId);
        openCourseItem("next", true);
    }

    /**
     * Shows ERROR_MESSAGE (the item is not available now), whose OK closes the screen; false when
     * there is none.
     */
    protected boolean showUnavailable() {
        String error = getIntent().getStringExtra("ERROR_MESSAGE");
        if (error == null) {
            return false;
        }
        new AlertDialog.Builder(this)
                .setMessage(error)
                .setCancelable(false)
                .setPositiveButton(app.getLocalizedString(us.zoom.core.R.string.ok, "ok"), (dialog, which) -> finish())
                .show();
        return true;
    }

    /** Lays the viewer's name over the container as a watermark. */
    protected void addWatermark(FrameLayout container) {
        CustomDiagonalTextView watermark = new CustomDiagonalTextView(this);
        watermark.setText(UserSession2.getInstance(this).getUserName());
        container.addView(watermark,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Extra parameters of each time update (the video adds its position). */
    protected void addTimeParams(Map<String, String> params) {
    }

    /**
     * Called only from background threads: the timer's thread or the thread pool. Without a
     * network the seconds are dropped, not kept for later.
     */
    private void sendTimeUpdate(int seconds) {
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("time", String.valueOf(seconds));
        params.put("apiVersion", "2");
        // The subclass hook runs after the base fields are set, so it can add fields and could
        // also overwrite them.
        addTimeParams(params);
        try {
            HttpClient.post("courses/" + courseId + "/time/update", params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sample items are never timed.
        if (isSample) {
            return;
        }
        startTime = System.currentTimeMillis();
        timer = new Timer();
        // First run after one minute, then every minute after that, on the Timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each tick reports a full 60 s and restarts startTime, so onPause sends only the
                // remainder. Pausing 150 s after resume sends 60, 60, then 30.
                startTime = System.currentTimeMillis();
                sendTimeUpdate(60);
            }
        }, 60_000, 60_000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isSample) {
            return;
        }
        if (timer != null) {
            // The timer is dropped so that no ticks run while paused and the next onResume creates
            // a fresh one.
            timer.cancel();
            timer = null;
        }
        if (!itemDone) {
            // The leftover seconds are computed here on the main thread while startTime is
            // current. Only the send goes to the pool.
            int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> sendTimeUpdate(seconds));
        }
    }
}
