/*
 * onCreate chooses one of three states from the extras and returns early from the first two, so
 * only a live class ever creates a meeting. For a live class, the meeting is joined and registered
 * with UiKitProvider before the webinar fragment is added. It is then tied to the PollViewModel,
 * so poll and leaderboard events from the meeting trigger reloads keyed by the item id. onDestroy
 * leaves the meeting if one was created.
 */
package com.galridex.reader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.galridex.applicationlevel.ApplicationLevel;
import com.witbox.courses.R;

import activespeaker.ActiveSpeakerWebinarFragment;
import app.databinding.ActivityDyteLiveClassBinding;
import app.viewmodels.PollViewModel;
import client.FrameBaseBinding;
import uikit.UiKitProvider;

/**
 * A webinar live class on the meeting host. Before the class the pre-live message and start date
 * are shown, after it the post-live message (with the class notes when there are some); while it
 * is on, the participant joins the meeting with its token and the webinar screen shows it, with
 * the session's polls and the leaderboards the presenter shares.
 */
public class DyteLiveClassActivity extends AppCompatActivity {

    /**
     * Null unless the class is live; onDestroy checks it before leaving.
     */
    private FrameBaseBinding meeting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        if (appLevel.isSecureModeEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        ActivityDyteLiveClassBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_dyte_live_class);

        Intent intent = getIntent();
        String itemId = intent.getStringExtra("ITEM_ID");
        String itemTitle = intent.getStringExtra("ITEM_TITLE");
        // Any positive value means the class has not started yet; it is 0 when the extra is
        // absent.
        long timeToLive = intent.getLongExtra("TIME_TO_LIVE", 0);
        String notesLink = intent.getStringExtra("SHOW_DOWNLOAD_NOTES");

        // The ended check comes first, so it wins even if TIME_TO_LIVE is still positive.
        if (intent.getBooleanExtra("IS_STREAM_ENDED", false)) {
            String message = intent.getStringExtra("POST_LIVE_MESSAGE");
            // Falls back to the localized default when POST_LIVE_MESSAGE is missing or empty.
            binding.liveStatusMessage.setText(message == null || message.isEmpty()
                    ? appLevel.getLocalizedString(R.string.post_live_class_message, "post_live_class_message") : message);
            binding.liveStatusMessage.setVisibility(View.VISIBLE);
            // The notes button appears only for a non-empty link, which any app handling
            // ACTION_VIEW for it opens.
            if (notesLink != null && !notesLink.isEmpty()) {
                binding.downloadNotes.setVisibility(View.VISIBLE);
                binding.downloadNotes.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notesLink))));
            }
            return;
        }
        if (timeToLive > 0) {
            binding.liveStatusMessage.setText(intent.getStringExtra("PRE_LIVE_MESSAGE") + "\n"
                    + appLevel.getFormattedLocalizedString(R.string.live_class_timer_label, "live_class_timer_label", intent.getStringExtra("START_DATE")));
            binding.liveStatusMessage.setVisibility(View.VISIBLE);
            return;
        }

        // A null title becomes an empty string; the token is passed as given.
        meeting = new FrameBaseBinding(intent.getStringExtra("DYTE_PARTICIPANT_AUTH_TOKEN"), itemTitle == null ? "" : itemTitle);
        meeting.join();
        UiKitProvider.getInstance().setMeeting(meeting);

        PollViewModel pollViewModel = new ViewModelProvider(this).get(PollViewModel.class);
        // The current poll is loaded once up front and again on every polls event, so a
        // participant joining mid-poll still sees it.
        pollViewModel.loadActivePoll(itemId);
        meeting.addPollsEventListener(polls -> pollViewModel.loadActivePoll(itemId));
        // Each shared leaderboard is reloaded with its event and its poll id.
        meeting.getPolls().addLeaderboardListener(shared -> pollViewModel.loadLeaderboard(itemId, shared.getEvent(), shared.getPollId()));

        // Only on first creation. After recreation the fragment manager restores the fragment
        // already there, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.meeting_container, new ActiveSpeakerWebinarFragment())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        // The pre-live and ended screens never create a meeting.
        if (meeting != null) {
            meeting.leave();
        }
        super.onDestroy();
    }
}
