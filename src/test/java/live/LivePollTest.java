/*
 * Tests the poll screen, mostly by hosting PollFragment alone in a bare FragmentActivity. show()
 * adds the fragment, asks the activity-scoped PollViewModel to load a session's active poll, then
 * waits until the options and the mm:ss timer appear. answer() builds on show() to pick an option,
 * submit it and wait for the answer statistics. The webinar's poll is counted in the leaderboard
 * and returns a verdict; the other session's poll returns statistics. The mid-class test edits the
 * server's stored poll to hide it and then release it while the full webinar screen is open.
 */
package live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.DyteLiveClassActivity;
import com.google.gson.JsonObject;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import activespeaker.PollFragment;
import app.viewmodels.PollViewModel;
import backend.BackendServer;
import backend.TestApp;
import io.dyte.core.MeetingHost;

/**
 * A live session's poll: its options with the countdown, the answer sent, the verdict with the
 * right answer (polls counted in the leaderboard) or the answer statistics (other polls); a poll
 * the presenter launches mid-class reaches the webinar's open polls panel.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePollTest {

    private BackendServer server;
    /**
     * Set only by the mid-class test, hence the null check in tearDown.
     */
    private ActivityController<DyteLiveClassActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        server.stop();
    }

    @Test
    public void leaderboardPollGivesTheVerdict() throws Exception {
        server = LiveBackend.start();
        // The webinar's poll has four options; position 1 is the second one, which the verdict
        // names as the correct answer B.
        View poll = answer(LiveBackend.WEBINAR, 4, 1);

        assertEquals("Poll 2", text(poll, R.id.poll_number));
        assertEquals("Well done!", text(poll, R.id.poll_status));
        assertEquals("Correct answer: B", text(poll, R.id.poll_explanation));
        // Leaderboard polls give a verdict and keep the statistics hidden.
        assertEquals(View.GONE, poll.findViewById(R.id.answer_stats_container).getVisibility());
    }

    @Test
    public void otherPollShowsTheAnswerStatistics() throws Exception {
        server = LiveBackend.start();
        // This session's poll has two options; position 1 is "False".
        View poll = answer("6571a3f2c9e8b4d1a2f3c102", 2, 1);

        // The statistics container becomes visible only after answer() returns, so the test waits
        // again.
        TestApp.waitFor(() -> poll.findViewById(R.id.answer_stats_container).getVisibility() == View.VISIBLE);
        RecyclerView stats = poll.findViewById(R.id.answers_rv);
        layout(stats);
        assertEquals(2, stats.getAdapter().getItemCount());
        assertEquals("True", text(stats.getChildAt(0), R.id.answer_option));
        // The percentages are those the server returns for this poll after the answer.
        assertEquals("25%", text(stats.getChildAt(0), R.id.answer_percent));
        assertEquals("False", text(stats.getChildAt(1), R.id.answer_option));
        assertEquals("75%", text(stats.getChildAt(1), R.id.answer_percent));
    }

    @Test
    public void pollLaunchedMidClassReachesTheOpenPanel() throws Exception {
        server = LiveBackend.start();
        // The poll is edited in the store itself, and startsAfterSeconds 3600 keeps it from being
        // active when the screen opens.
        JsonObject poll = server.store().find("livePolls", "_id", "6571a3f2c9e8b4d1a2f3f001");
        poll.addProperty("startsAfterSeconds", 3600);
        controller = Robolectric.buildActivity(DyteLiveClassActivity.class, LiveBackend.webinar()).setup();
        DyteLiveClassActivity activity = controller.get();
        activity.findViewById(R.id.button_polls_toggle).performClick();
        // The panel first shows the empty-state message, which proves no poll was running before
        // the launch.
        TestApp.waitFor(() -> activity.findViewById(R.id.poll_explanation) != null
                && "There is no active poll right now".equals(text(activity.getWindow().getDecorView(), R.id.poll_explanation)));

        // the presenter launches it
        poll.addProperty("startsAfterSeconds", 0);
        // The meeting host for the webinar room pushes the launch to the connected screen.
        MeetingHost.Companion.room(LiveBackend.WEBINAR).launchPoll("6571a3f2c9e8b4d1a2f3f001");
        RecyclerView options = activity.findViewById(R.id.options_rv);
        // The launched poll has four options, the same as in the leaderboard test.
        TestApp.waitFor(() -> options.getAdapter().getItemCount() == 4);
        assertEquals("Poll 2", text(activity.getWindow().getDecorView(), R.id.poll_number));
    }

    @Test
    public void singleChoiceOptionCanBePickedAgainAfterClearingIt() throws Exception {
        server = LiveBackend.start();
        FragmentActivity activity = show(LiveBackend.WEBINAR, 4);
        View option = ((RecyclerView) activity.findViewById(R.id.options_rv)).getChildAt(1);
        View submit = activity.findViewById(R.id.submit_btn);

        // The first click selects the option and the second clears it, which disables submit; the
        // third picks it again.
        option.performClick();
        option.performClick();
        assertFalse(submit.isEnabled());
        option.performClick();
        assertTrue(submit.isEnabled());
        // The selection holds exactly one entry, the label of position 1, with no duplicate left
        // from the earlier clicks.
        assertEquals(Collections.singletonList("B"),
                new ViewModelProvider(activity).get(PollViewModel.class).getSelectedOptions());
    }

    /** Shows the session's running poll, picks the option at position and submits it. */
    private View answer(String sessionId, int options, int position) throws Exception {
        FragmentActivity activity = show(sessionId, options);
        PollViewModel model = new ViewModelProvider(activity).get(PollViewModel.class);
        // The fragment was added into android.R.id.content, so all lookups start from there.
        View poll = activity.findViewById(android.R.id.content);
        RecyclerView optionList = poll.findViewById(R.id.options_rv);
        optionList.getChildAt(position).performClick();
        // Submit is enabled only once an option is picked.
        assertTrue(poll.findViewById(R.id.submit_btn).isEnabled());
        poll.findViewById(R.id.submit_btn).performClick();
        // Non-null stats mean the server's reply to the submitted answer has been handled.
        TestApp.waitFor(() -> model.getPollAnswerStats().getValue() != null);
        return poll;
    }

    /** Shows the session's running poll with its options laid out. */
    private FragmentActivity show(String sessionId, int options) throws Exception {
        // A plain FragmentActivity isolates the fragment from any meeting screen.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // ViewModelProvider returns one instance per activity, so this and the later lookups in
        // answer() and the selection test see the same model.
        PollViewModel model = new ViewModelProvider(activity).get(PollViewModel.class);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PollFragment()).commitNow();
        model.loadActivePoll(sessionId);

        View poll = activity.findViewById(android.R.id.content);
        RecyclerView optionList = poll.findViewById(R.id.options_rv);
        // The timer shows mm:ss from the poll's first tick.
        TestApp.waitFor(() -> optionList.getAdapter().getItemCount() == options
                && text(poll, R.id.timer).matches("\\d\\d:\\d\\d"));
        layout(optionList);
        return activity;
    }

    /**
     * An exact width and a height capped at 1920 let the list create its child views so getChildAt
     * works.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    /**
     * Casts to TextView, so it throws if the id is missing or names another kind of view.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
