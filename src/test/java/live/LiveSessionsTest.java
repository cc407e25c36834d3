/*
 * Covers the live sessions list search and a session's landing page against the backend. The
 * search test hosts WebinarSearchFragment in a BaseActivity, narrows it by query, checks the cards
 * and records the page a card starts. The page test opens three sessions in turn (upcoming, live,
 * ended) and drives the single action button, whose label and effect depend on the session's
 * state. Started activities are only recorded by Robolectric's shadows, so each test reads them
 * back instead of running them.
 */
package live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.DyteLiveClassActivity;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.home.activities.BaseActivity;
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity;
import com.google.android.material.button.MaterialButton;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import activespeaker.WebinarSearchFragment;
import app.assessment.IntentKeys;
import backend.BackendServer;
import backend.TestApp;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Live sessions: the list and its search with their cards, and a session's page with
 * registration, joining its meeting while live and its HLS recording once over.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSessionsTest {

    private BackendServer server;

    /**
     * No activity controllers are kept, so only the server is stopped.
     */
    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchShowsMatchingSessionCards() throws Exception {
        server = LiveBackend.start();
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        WebinarSearchFragment search = new WebinarSearchFragment();
        Bundle args = new Bundle();
        // An empty query lists every session, five in the backend's data.
        args.putString(IntentKeys.SEARCH_QUERY, "");
        search.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();
        TestApp.waitFor(() -> search.getAdapter() != null && search.getAdapter().getItemCount() == 5);

        // The lowercase query still matches the capitalised titles; two sessions are left.
        search.searchSessions("thermodynamics");
        TestApp.waitFor(() -> search.getAdapter() != null && search.getAdapter().getItemCount() == 2);
        RecyclerView list = host.findViewById(R.id.recycler_view);
        // The list is measured and laid out so that both cards exist as child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());

        View live = list.getChildAt(0);
        assertEquals("Thermodynamics doubt clearing webinar", text(live, R.id.heading));
        assertEquals("Live now", text(live, R.id.generic_chip));
        // The chip shows the learner is already registered for the live webinar.
        assertEquals(View.VISIBLE, live.findViewById(R.id.registered_chip).getVisibility());
        assertEquals("Recording available", text(list.getChildAt(1), R.id.generic_chip));

        live.performClick();
        // The shadow records the started intent instead of launching it.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveSessionsLandingPageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(LiveBackend.WEBINAR, opened.getStringExtra("ITEM_ID"));
    }

    @Test
    public void sessionPageRegistersJoinsAndPlaysTheRecording() throws Exception {
        server = LiveBackend.start();

        LiveSessionsLandingPageActivity upcoming = open("6571a3f2c9e8b4d1a2f3e005");
        assertEquals("Register now", action(upcoming).getText().toString());
        action(upcoming).performClick();
        // Registration completes over the network, so the test waits for the label to change.
        TestApp.waitFor(() -> "Registered".contentEquals(action(upcoming).getText()));
        // After registering, the button is disabled, so it cannot register a second time.
        assertFalse(action(upcoming).isEnabled());

        LiveSessionsLandingPageActivity live = open(LiveBackend.WEBINAR);
        assertEquals("Join now", action(live).getText().toString());
        action(live).performClick();
        Intent[] started = new Intent[1];
        // Joining fetches a participant token first, so the started intent appears only later; the
        // array lets the lambda store it.
        TestApp.waitFor(() -> (started[0] = shadowOf(live).getNextStartedActivity()) != null);
        assertEquals(DyteLiveClassActivity.class.getName(), started[0].getComponent().getClassName());
        // Only checks that the token has dot-separated parts, not its content.
        assertTrue(started[0].getStringExtra("DYTE_PARTICIPANT_AUTH_TOKEN").contains("."));

        LiveSessionsLandingPageActivity ended = open("6571a3f2c9e8b4d1a2f3d001");
        assertEquals("View recording", action(ended).getText().toString());
        action(ended).performClick();
        Intent player = shadowOf(ended).getNextStartedActivity();
        // An ended session plays its recording in ExoPlayerActivity, with the playlist URL as the
        // intent's data.
        assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        try (Response playlist = new OkHttpClient().newCall(new Request.Builder().url(player.getData().toString()).build()).execute()) {
            // Fetching the URL directly shows that it serves an HLS playlist, which starts with
            // #EXTM3U.
            assertTrue(playlist.body().string().startsWith("#EXTM3U"));
        }
    }

    private static LiveSessionsLandingPageActivity open(String sessionId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveSessionsLandingPageActivity.class);
        intent.putExtra("ITEM_ID", sessionId);
        LiveSessionsLandingPageActivity page = Robolectric.buildActivity(LiveSessionsLandingPageActivity.class, intent).setup().get();
        // The label stays empty until the session's details load, so a non-empty label means the
        // page is ready.
        TestApp.waitFor(() -> action(page).getText().length() > 0);
        return page;
    }

    private static MaterialButton action(LiveSessionsLandingPageActivity page) {
        return page.findViewById(R.id.landing_action);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
