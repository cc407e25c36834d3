package live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import activespeaker.PollFragment;
import app.viewmodels.PollViewModel;
import backend.BackendServer;
import backend.TestApp;

/**
 * A live session's poll: its options with the countdown, the answer sent, the verdict with the
 * right answer (polls counted in the leaderboard) or the answer statistics (other polls).
 */
@RunWith(RobolectricTestRunner.class)
public class LivePollTest {

    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void leaderboardPollGivesTheVerdict() throws Exception {
        server = LiveBackend.start();
        View poll = answer(LiveBackend.WEBINAR, 4, 1);

        assertEquals("Poll 2", text(poll, R.id.poll_number));
        assertEquals("Well done!", text(poll, R.id.poll_status));
        assertEquals("Correct answer: B", text(poll, R.id.poll_explanation));
        assertEquals(View.GONE, poll.findViewById(R.id.answer_stats_container).getVisibility());
    }

    @Test
    public void otherPollShowsTheAnswerStatistics() throws Exception {
        server = LiveBackend.start();
        View poll = answer("6571a3f2c9e8b4d1a2f3c102", 2, 1);

        TestApp.waitFor(() -> poll.findViewById(R.id.answer_stats_container).getVisibility() == View.VISIBLE);
        RecyclerView stats = poll.findViewById(R.id.answers_rv);
        layout(stats);
        assertEquals(2, stats.getAdapter().getItemCount());
        assertEquals("True", text(stats.getChildAt(0), R.id.answer_option));
        assertEquals("25%", text(stats.getChildAt(0), R.id.answer_percent));
        assertEquals("False", text(stats.getChildAt(1), R.id.answer_option));
        assertEquals("75%", text(stats.getChildAt(1), R.id.answer_percent));
    }

    /** Shows the session's running poll, picks the option at position and submits it. */
    private View answer(String sessionId, int options, int position) throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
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
        optionList.getChildAt(position).performClick();
        assertTrue(poll.findViewById(R.id.submit_btn).isEnabled());
        poll.findViewById(R.id.submit_btn).performClick();
        TestApp.waitFor(() -> model.getPollAnswerStats().getValue() != null);
        return poll;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
