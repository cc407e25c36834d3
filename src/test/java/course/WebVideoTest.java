/*
 * Robolectric tests of YouTubePlayerActivity playing a Vimeo course item, run against a
 * BackendServer that is started signed in before each test and stopped after it. vimeo() builds
 * the launch intent that both tests use. progress() searches the server's courseProgress section
 * for the signed-in user's record on DATA_SCIENCE. One test turns on the static watermark in the
 * saved organisation settings and checks the player page and the watermark view; it then pauses
 * the player and waits for the server to mark the item completed. The other test leaves 30 seconds
 * of course time, runs the player's minute task by hand and checks that the course ends.
 */
package course;

import static backend.TestApp.waitFor;
import static course.CourseTestSupport.DATA_SCIENCE;
import static course.CourseTestSupport.USER_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galridex.reader.activity.YouTubePlayerActivity;
import com.galridex.reader.customviews.CustomDiagonalTextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.witbox.courses.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.assessment.UserSession2;
import backend.BackendServer;

/**
 * A Vimeo, YouTube or SproutVideo course video in the web player: the player page, the viewer's
 * watermark, the watch time sent to the server, and the end of a time-limited course's time.
 */
@RunWith(RobolectricTestRunner.class)
public class WebVideoTest {

    /**
     * Id of the item whose entry under items in the progress record the first test waits on.
     */
    private static final String VIMEO_ITEM = "6571a3f2c9e8b4d1a2f3d332";

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server and a fresh signed-in session, so store edits made by one
        // test do not reach the next.
        server = CourseTestSupport.startSignedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent vimeo() {
        // The extras name the course, the item, its player type and the Vimeo video id that the
        // loaded page must embed. IS_COMPLETED false opens the item as not yet watched.
        return new Intent(RuntimeEnvironment.getApplication(), YouTubePlayerActivity.class)
                .putExtra("COURSE_ID", DATA_SCIENCE)
                .putExtra("ITEM_ID", VIMEO_ITEM)
                .putExtra("ITEM_TYPE", "vimeo")
                .putExtra("VIDEO_ID", "76979871")
                .putExtra("IS_COMPLETED", false);
    }

    /**
     * Returns the first courseProgress record whose userId and courseId both match, or null while
     * the server has none. Callers must test for null before reading items, as the waitFor
     * condition below does.
     */
    private JsonObject progress() {
        for (JsonElement element : server.store().section("courseProgress")) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("userId").getAsString().equals(USER_ID) && record.get("courseId").getAsString().equals(DATA_SCIENCE)) {
                return record;
            }
        }
        return null;
    }

    @Test
    public void playsVimeoWithWatermarkAndReportsWatchTime() throws Exception {
        UserSession2 session = UserSession2.get(RuntimeEnvironment.getApplication());
        // The organisation settings are copied from the server's store into an org.json object, so
        // that one flag can be added and the whole set saved into the session the player reads.
        JSONObject settings = new JSONObject(server.store().organisation().getAsJsonObject("settings").toString());
        session.saveOrgSettings(settings.put("showStaticWaterMark", "true").toString());

        // setup() runs create, start and resume, so the WebView page and the watermark view
        // already exist when the asserts run.
        ActivityController<YouTubePlayerActivity> controller = Robolectric.buildActivity(YouTubePlayerActivity.class, vimeo()).setup();
        YouTubePlayerActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.secondary_webview);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("player.vimeo.com/video/76979871"));
        ViewGroup frame = activity.findViewById(R.id.frame_layout);
        // Every child of the frame is checked; if there were several diagonal text views, the last
        // one would decide the result.
        boolean watermarked = false;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof CustomDiagonalTextView) {
                watermarked = ((CustomDiagonalTextView) frame.getChildAt(i)).getText().toString().contains("Asha");
            }
        }
        assertTrue(watermarked);

        // Pausing is what makes the player report watch time. waitFor re-reads progress() on every
        // poll, because the record may be null or lack the item at first.
        controller.pause();
        waitFor(() -> progress() != null && progress().getAsJsonObject("items").has(VIMEO_ITEM)
                && progress().getAsJsonObject("items").getAsJsonObject(VIMEO_ITEM).get("completed").getAsBoolean());
    }

    @Test
    public void timeLimitedCourseEndsWhenItsTimeIsUsedUp() throws Exception {
        for (JsonElement element : server.store().section("courses")) {
            if (element.getAsJsonObject().get("_id").getAsString().equals(DATA_SCIENCE)) {
                element.getAsJsonObject().addProperty("watchTimeLimitSeconds", 0);
            }
        }
        // Only 30 seconds are left locally, so the single reported minute uses all of it. The
        // session is expected to store 0 rather than a negative count.
        UserSession2.get(RuntimeEnvironment.getApplication()).saveCourseTimeRemaining(DATA_SCIENCE, 30, false);

        YouTubePlayerActivity activity = Robolectric.buildActivity(YouTubePlayerActivity.class, vimeo()).setup().get();
        // a minute of watching passes: the player's minute task reports it
        java.lang.reflect.Field task = com.galridex.reader.activity.SecondaryWebViewActivity.class.getDeclaredField("progressTask");
        task.setAccessible(true);
        ((java.util.TimerTask) task.get(activity)).run();
        String expired = activity.getString(R.string.course_expired_msg);
        // Waits until the latest toast shows the course-expired text. After that the activity must
        // be finishing, must have started HomeActivity, and the stored remaining time must read 0.
        waitFor(() -> expired.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        assertEquals("com.galridex.reader.home.activities.HomeActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Integer.valueOf(0), UserSession2.get(activity).getCourseTimeRemaining(DATA_SCIENCE));
    }
}
