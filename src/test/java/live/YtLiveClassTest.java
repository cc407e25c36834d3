/*
 * Opens a course's YouTube live class as the course screen would and checks two states. An
 * upcoming class shows its status panel, the pre-class message and a countdown that ticks as the
 * main looper advances. A live class shows the learner's name as a static watermark over the
 * player when org settings ask for one. On pause, the server's course report records watch time
 * and completion for it.
 */
package live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galridex.reader.activity.YtLiveActivity;
import com.galridex.reader.customviews.CustomDiagonalTextView;
import com.google.gson.JsonObject;
import com.witbox.courses.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.assessment.UserSession2;
import backend.BackendServer;
import backend.TestApp;

/** A course's YouTube live class: the countdown before it, watch time, completion and watermark. */
@RunWith(RobolectricTestRunner.class)
public class YtLiveClassTest {

    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void upcomingClassCountsDownToItsStart() throws Exception {
        server = LiveBackend.start();
        YtLiveActivity activity = Robolectric.buildActivity(YtLiveActivity.class,
                LiveBackend.youtubeLive("6571a3f2c9e8b4d1a2f3c101")).setup().get();
        // Advancing the main looper one second lets the countdown render its first tick.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        TextView timer = activity.findViewById(R.id.timer_text);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clLiveClassStatus).getVisibility());
        assertEquals("Time to go live", ((TextView) activity.findViewById(R.id.timer_label)).getText().toString());
        assertEquals("The class starts soon. Keep your notebook ready.",
                ((TextView) activity.findViewById(R.id.message_text)).getText().toString());
        String shown = timer.getText().toString();
        // The class starts about half an hour away, and a second may already have passed, so the
        // minutes can read 29 or 30, as in "00h:29m:59s".
        assertTrue(shown, shown.matches("00h:(29|30)m:\\d\\ds"));

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Three more seconds must change the shown time, which proves the countdown keeps running.
        assertNotEquals(shown, timer.getText().toString());
    }

    @Test
    public void liveClassReportsWatchTimeAndCompletionUnderAStaticWatermark() throws Exception {
        server = LiveBackend.start();
        UserSession2 session = UserSession2.get(RuntimeEnvironment.getApplication());
        // The stored org settings may be empty; it starts from an empty object then, and put
        // returns that object for chaining.
        JSONObject settings = new JSONObject(session.getString("org_settings").isEmpty() ? "{}" : session.getString("org_settings"));
        // The setting is saved before the activity starts, so the screen sees it when it builds
        // the player.
        session.saveOrgSettings(settings.put("showStaticWaterMark", "true").toString());
        String item = "6571a3f2c9e8b4d1a2f3c104";

        ActivityController<YtLiveActivity> controller = Robolectric.buildActivity(YtLiveActivity.class,
                LiveBackend.youtubeLive(item)).setup();
        FrameLayout player = controller.get().findViewById(R.id.player_container);
        // The watermark is the last child, drawn on top of the player.
        View watermark = player.getChildAt(player.getChildCount() - 1);
        assertTrue(watermark instanceof CustomDiagonalTextView);
        assertEquals("Asha Rao", ((TextView) watermark).getText().toString());

        // Pausing makes the screen report progress, and the report reaches the server after a
        // delay, so the test waits for timeSpent.
        controller.pause();
        TestApp.waitFor(() -> LiveBackend.courseReport(server, LiveBackend.COURSE).has("timeSpent"));
        JsonObject report = LiveBackend.courseReport(server, LiveBackend.COURSE);
        // The class is listed as completed as well as timed.
        assertTrue(report.getAsJsonArray("completedItems").toString().contains(item));
        assertTrue(report.getAsJsonObject("timeSpent").has(item));
    }
}
