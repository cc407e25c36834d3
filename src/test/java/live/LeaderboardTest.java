/*
 * Tests the poll leaderboard shown over a live webinar, against the live test backend. Each test
 * builds the live class activity from the webinar intent and waits until the poll's four options
 * are bound. The first test answers the poll and publishes the leaderboard through the meeting
 * host room. It then reads the Compose dialog's text through its semantics tree and checks the
 * rank order. The second test blanks one answer's name in the store before starting, and checks
 * that the board still renders. tearDown destroys the activity and then stops the server.
 */
package live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.platform.ComposeView;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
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

import java.util.ArrayList;
import java.util.List;

import app.viewmodels.PollViewModel;
import backend.BackendServer;
import backend.TestApp;
import io.dyte.core.MeetingHost;

/**
 * The leaderboard of a webinar's poll: when the presenter shares it, it opens over the meeting
 * with the ranks the backend keeps, the fastest right answer first.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardTest {

    private BackendServer server;
    /**
     * The controller is kept so that tearDown can destroy the activity before the backend it talks
     * to is stopped.
     */
    private ActivityController<DyteLiveClassActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    @Test
    public void sharedPollLeaderboardOpensOverTheMeeting() throws Exception {
        server = LiveBackend.start();
        controller = Robolectric.buildActivity(DyteLiveClassActivity.class, LiveBackend.webinar()).setup();
        DyteLiveClassActivity activity = controller.get();
        // The options list fills from the backend, so polling continues until its adapter holds
        // all four options.
        TestApp.waitFor(() -> activity.findViewById(R.id.options_rv) != null
                && ((RecyclerView) activity.findViewById(R.id.options_rv)).getAdapter().getItemCount() == 4);
        RecyclerView options = activity.findViewById(R.id.options_rv);
        // A MeasureSpec of 0 is UNSPECIFIED, so the list is measured at an exact 1080 px width
        // with free height; laying it out creates the rows, and the second row is then clicked.
        options.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        options.layout(0, 0, 1080, options.getMeasuredHeight());
        options.getChildAt(1).performClick();
        activity.findViewById(R.id.submit_btn).performClick();
        // A provider scoped to the activity returns the activity's existing PollViewModel, so its
        // answer stats and poll detail are the ones the screen uses.
        PollViewModel model = new ViewModelProvider(activity).get(PollViewModel.class);
        TestApp.waitFor(() -> model.getPollAnswerStats().getValue() != null);

        // The leaderboard is published for the id of the poll just answered, as a presenter
        // sharing it would do.
        MeetingHost.Companion.room(LiveBackend.WEBINAR).publishLeaderboard("POLL_LEADERBOARD", model.getPollDetail().getValue().getId());
        ComposeView board = activity.findViewById(R.id.leaderboardDialog);
        TestApp.waitFor(() -> board.getVisibility() == View.VISIBLE && texts(board).contains("Neha Das"));

        List<String> shown = texts(board);
        // The title must come first. Each expected name must then appear at a later index than the
        // one before; starting from 0 makes the first name come after the title, and a missing
        // name's index of -1 fails.
        assertEquals("Poll leaderboard", shown.get(0));
        int previous = 0;
        for (String name : new String[]{"Asha Rao", "Ravi Kumar", "Meera Iyer", "Neha Das"}) {
            assertTrue(shown.toString(), shown.indexOf(name) > previous);
            previous = shown.indexOf(name);
        }
        assertTrue(shown.contains("in 4.2s"));
        // The transparent overlay shown beside the board is how the board opens over the meeting.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.transparent_overlay).getVisibility());
    }

    @Test
    public void entryWithoutNameOrPhotoIsShown() throws Exception {
        server = LiveBackend.start();
        JsonObject poll = server.store().find("livePolls", "_id", "6571a3f2c9e8b4d1a2f3f001");
        // The fourth answer's name is blanked in the backend store before the activity starts, so
        // the poll is loaded with it already empty.
        poll.getAsJsonArray("answers").get(3).getAsJsonObject().addProperty("name", "");
        controller = Robolectric.buildActivity(DyteLiveClassActivity.class, LiveBackend.webinar()).setup();
        DyteLiveClassActivity activity = controller.get();
        TestApp.waitFor(() -> activity.findViewById(R.id.options_rv) != null
                && ((RecyclerView) activity.findViewById(R.id.options_rv)).getAdapter().getItemCount() == 4);

        // The board is published by poll id without answering first, so it shows only the ranks
        // the backend already keeps.
        MeetingHost.Companion.room(LiveBackend.WEBINAR).publishLeaderboard("POLL_LEADERBOARD", "6571a3f2c9e8b4d1a2f3f001");
        ComposeView board = activity.findViewById(R.id.leaderboardDialog);
        // The poll waits for a name and a time string from the stored answers, so the board must
        // render in full around the blanked entry.
        TestApp.waitFor(() -> board.getVisibility() == View.VISIBLE && texts(board).contains("Meera Iyer"));
        assertTrue(texts(board).contains("in 9.5s"));
    }

    private static List<String> texts(ComposeView view) {
        List<String> found = new ArrayList<>();
        // The ComposeView's first child is the composition's owner, which implements RootForTest;
        // before anything is composed the list comes back empty.
        if (view.getChildCount() > 0 && view.getChildAt(0) instanceof RootForTest) {
            collect(((RootForTest) view.getChildAt(0)).getSemanticsOwner().getUnmergedRootSemanticsNode(), found);
        }
        return found;
    }

    private static void collect(SemanticsNode node, List<String> found) {
        // Nodes are read from the unmerged tree, so each Text node reports its own lines.
        // getOrNull gives null for nodes with no text, and the pre-order walk keeps the lines in
        // tree order, which the rank check relies on.
        List<AnnotatedString> text = SemanticsConfigurationKt.getOrNull(node.getConfig(), SemanticsProperties.INSTANCE.getText());
        if (text != null) {
            for (AnnotatedString line : text) {
                found.add(line.getText());
            }
        }
        for (SemanticsNode child : node.getChildren()) {
            collect(child, found);
        }
    }
}
