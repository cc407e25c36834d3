/*
 * Checks that opening an item from a course's contents starts the right screen for each item type,
 * and that file and SCORM items are marked complete on the server when the learner moves on. Each
 * test signs in against a fresh backend and opens the contents screen through CourseContentsTest's
 * helpers. It then asks the list fragment to open an item by id. openItem waits for the resulting
 * intent and consumes it, so the next call sees only its own. Completion is confirmed by reading
 * the server's stored progress records, and once also through the contents screen's progress
 * label.
 */
package course;

import static backend.TestApp.waitFor;
import static course.CourseContentsTest.courseIntent;
import static course.CourseContentsTest.fragment;
import static course.CourseContentsTest.item;
import static course.CourseContentsTest.open;
import static course.CourseTestSupport.DATA_SCIENCE;
import static course.CourseTestSupport.USER_ID;
import static course.CourseTestSupport.nextTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.galridex.reader.activity.CourseAssignmentActivity;
import com.galridex.reader.activity.CourseFileDownloaderActivity;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.activity.ScormActivity;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.activity.YouTubePlayerActivity2;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/**
 * Opening each kind of item the contents list routes, then a file item and a SCORM item on their
 * own screens: the file's description and completing it, the SCORM module's page with the session.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseItemsTest {

    /**
     * A new backend for each test, started signed in by setUp and stopped by tearDown; tests read
     * its store directly.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = CourseTestSupport.startSignedIn();
    }

    @After
    public void tearDown() {
        // Closes the contents screens opened through CourseContentsTest before the server is
        // stopped.
        CourseContentsTest.closeAll();
        server.stop();
    }

    /** Opens the item from the contents list and returns the screen it starts. */
    private static Intent openItem(CourseTocActivity2 activity, String itemId) throws InterruptedException {
        // Moves the clock past the tap guard, so back-to-back opens in one test each count as a
        // new tap instead of being dropped.
        nextTap();
        fragment(activity).openItem(item(DATA_SCIENCE, itemId), "");
        // The screen may start only after a server answer, so this polls with peek, which leaves
        // the intent queued. getNext then removes it, so the following openItem call cannot pick
        // up this one again.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Scans the stored courseProgress records for the one with this user and course, and returns
     * that record's completed flag for the item. Returns false when the item has no entry or no
     * record matches. Only the first matching record is consulted.
     */
    private boolean completedOnServer(String itemId) {
        for (JsonElement element : server.store().section("courseProgress")) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("userId").getAsString().equals(USER_ID) && record.get("courseId").getAsString().equals(DATA_SCIENCE)) {
                JsonObject item = record.getAsJsonObject("items").getAsJsonObject(itemId);
                return item != null && item.get("completed").getAsBoolean();
            }
        }
        return false;
    }

    @Test
    public void eachItemTypeOpensItsScreen() throws Exception {
        CourseTocActivity2 activity = open(courseIntent(DATA_SCIENCE));

        Intent article = openItem(activity, "6571a3f2c9e8b4d1a2f3d314");
        assertEquals(WebviewActivity.class.getName(), article.getComponent().getClassName());
        // The session travels as the authToken query parameter; only the path and the parameter
        // name are checked here, not the token value.
        assertTrue(article.getStringExtra("URL").contains("/courses/" + DATA_SCIENCE + "/articles/6571a3f2c9e8b4d1a2f3d314/get?authToken="));

        // These two items are checked only for the class they route to, not for their extras.
        assertEquals(WebviewActivity.class.getName(), openItem(activity, "6571a3f2c9e8b4d1a2f3d322").getComponent().getClassName());
        assertEquals(CourseAssignmentActivity.class.getName(), openItem(activity, "6571a3f2c9e8b4d1a2f3d323").getComponent().getClassName());

        Intent video = openItem(activity, "6571a3f2c9e8b4d1a2f3d312");
        assertEquals(ExoPlayerActivity.class.getName(), video.getComponent().getClassName());
        // Unlike the article, the stream URL is checked against the exact session id held by
        // ApplicationLevel.
        assertTrue(video.getData().toString().contains("/courses/" + DATA_SCIENCE + "/videos/6571a3f2c9e8b4d1a2f3d312/index.m3u8?authToken="
                + com.galridex.applicationlevel.ApplicationLevel.getInstance().getSessionId()));
        // The extra must be exactly 600.0; a missing extra would yield the default 0 and fail.
        assertEquals(600.0, video.getDoubleExtra("ALLOWED_WATCH_TIME", 0), 0);

        Intent youtube = openItem(activity, "6571a3f2c9e8b4d1a2f3d331");
        assertEquals(YouTubePlayerActivity2.class.getName(), youtube.getComponent().getClassName());
        assertEquals("aBcDeFgHiJk", youtube.getStringExtra("VIDEO_ID"));

        Intent quiz = openItem(activity, "6571a3f2c9e8b4d1a2f3a501");
        // The target is compared by its class name string because the class is not imported here.
        assertEquals("com.galridex.reader.activity.QuizOverviewActivity", quiz.getComponent().getClassName());
        assertEquals("Kinematics quiz", quiz.getStringExtra("TITLE"));
    }

    @Test
    public void fileItemShowsItsFileAndCompletes() throws Exception {
        CourseTocActivity2 toc = open(courseIntent(DATA_SCIENCE));
        Intent intent = openItem(toc, "6571a3f2c9e8b4d1a2f3d324");
        assertEquals(CourseFileDownloaderActivity.class.getName(), intent.getComponent().getClassName());

        // The file screen is built from the very intent the contents screen produced, so it
        // receives the same extras.
        CourseFileDownloaderActivity file = Robolectric.buildActivity(CourseFileDownloaderActivity.class, intent).setup().get();
        WebView description = file.findViewById(R.id.description_webview);
        // The description arrives after a fetch, so the test waits until loadDataWithBaseURL has
        // been recorded before reading its data.
        waitFor(() -> shadowOf(description).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("A small table of heights"));

        file.findViewById(R.id.download_button).performClick();
        // The started intent is read straight after the click with no wait, so the download start
        // happens synchronously on the click.
        Intent download = shadowOf(file).getNextStartedActivity();
        assertTrue(download.getDataString().contains("/courses/" + DATA_SCIENCE + "/files/6571a3f2c9e8b4d1a2f3d324/download?authToken="));

        // Moving on marks the file complete and finishes the screen; the server record is checked
        // only after finishing.
        file.findViewById(R.id.next_item_label).performClick();
        waitFor(file::isFinishing);
        assertTrue(completedOnServer("6571a3f2c9e8b4d1a2f3d324"));
        // Runs the main looper so the contents screen, still open underneath, handles the change
        // and refreshes its progress label.
        ShadowLooper.idleMainLooper();
        waitFor(() -> "2 of 14 completed".equals(((android.widget.TextView) toc.findViewById(R.id.txt_course_progress)).getText().toString()));
    }

    @Test
    public void scormItemLoadsItsModuleWithTheSession() throws Exception {
        CourseTocActivity2 toc = open(courseIntent(DATA_SCIENCE));
        Intent intent = openItem(toc, "6571a3f2c9e8b4d1a2f3d321");
        assertEquals(ScormActivity.class.getName(), intent.getComponent().getClassName());

        ScormActivity scorm = Robolectric.buildActivity(ScormActivity.class, intent).setup().get();
        WebView webView = scorm.findViewById(R.id.webview);
        // The WebView must load exactly the URL extra that the contents screen passed in.
        assertEquals(intent.getStringExtra("URL"), shadowOf(webView).getLastLoadedUrl());
        assertTrue(intent.getStringExtra("URL").contains("/courses/" + DATA_SCIENCE + "/scorms/6571a3f2c9e8b4d1a2f3d321/render/index.html"));
        // The session reaches the module through a cookie on the loopback host rather than through
        // the URL, so the cookie store is checked for authToken set to the session id.
        String cookies = CookieManager.getInstance().getCookie("127.0.0.1");
        assertTrue(cookies.contains("authToken=" + com.galridex.applicationlevel.ApplicationLevel.getInstance().getSessionId()));

        // Same completion path as the file item: move on, wait for the finish, then read the
        // server record.
        scorm.findViewById(R.id.next_item_label).performClick();
        waitFor(scorm::isFinishing);
        assertTrue(completedOnServer("6571a3f2c9e8b4d1a2f3d321"));
    }

    @Test
    public void pdfAudioLiveClassAndCertificateItemsOpen() throws Exception {
        // the live class comes after the prerequisite video: with that done, it opens
        java.util.Map<String, String> done = new java.util.HashMap<>();
        // The completion is posted before the contents screen opens, so the list it loads already
        // reflects it. The 200 check stops the test early if the post failed.
        done.put("itemId", "6571a3f2c9e8b4d1a2f3d331");
        assertEquals(200, network.HttpClient.post("courses/" + DATA_SCIENCE + "/completion", done).getStatusCode());
        CourseTocActivity2 activity = open(courseIntent(DATA_SCIENCE));

        Intent audio = openItem(activity, "6571a3f2c9e8b4d1a2f3d313");
        assertEquals(ExoPlayerActivity.class.getName(), audio.getComponent().getClassName());
        assertTrue(audio.getBooleanExtra("IS_AUDIO", false));

        Intent live = openItem(activity, "6571a3f2c9e8b4d1a2f3d341");
        assertEquals("com.galridex.reader.activity.YtLiveActivity", live.getComponent().getClassName());
        assertEquals("https://www.youtube.com/watch?v=LiVeQaNdA01", live.getStringExtra("URL"));

        // the course keeps its PDFs offline: a tap fetches the PDF's details and downloads the file
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // PDF items start a service instead of an activity, so this path waits on started services
        // rather than started activities.
        nextTap();
        fragment(activity).openItem(item(DATA_SCIENCE, "6571a3f2c9e8b4d1a2f3d311"), "");
        waitFor(() -> shadowOf(activity).peekNextStartedService() != null);
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals("6571a3f2c9e8b4d1a2f3d311", download.getStringExtra("ITEM_ID"));
        // The download request names its item type and carries a keyed file URL instead of the
        // authToken parameter used by the other items.
        assertEquals("book.pdf", download.getStringExtra("ITEM_TYPE"));
        assertTrue(download.getStringExtra("DOWNLOAD_URL").contains("/pdfs/6571a3f2c9e8b4d1a2f3d311/file?key="));

        // The last parent in the repository's list for the course is opened, with "last" as the
        // second argument.
        java.util.List<com.galridex.reader.entities.CourseTocParent> parents = app.assessment.CourseRepository.forCourse(DATA_SCIENCE).getParents();
        nextTap();
        fragment(activity).openItem(parents.get(parents.size() - 1).getItem(), "last");
        // The expected outcome is an InfoDialog shown as a fragment rather than a new activity, so
        // this polls the fragment manager.
        waitFor(() -> {
            for (androidx.fragment.app.Fragment shown : activity.getSupportFragmentManager().getFragments()) {
                if (shown instanceof activespeaker.InfoDialog) {
                    return true;
                }
            }
            return false;
        });
    }
}
