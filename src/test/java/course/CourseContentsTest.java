/*
 * Runs the course contents screen against the test backend for several courses named by
 * CourseTestSupport constants. It covers the online load with its progress text, the three lock
 * kinds and the toast each one shows, a reload on resume and the certificate gate. It also covers
 * the cached copy read offline, sample mode, expiry, a rejected session, item broadcasts and an
 * encrypted downloaded package. Every screen goes through build, which records its controller in a
 * static list that tearDown destroys before stopping the server. Items are looked up through
 * CourseRepository.forCourse, and nextTap is called before each openItem that expects a toast.
 */
package course;

import static backend.TestApp.waitFor;
import static course.CourseTestSupport.DATA_SCIENCE;
import static course.CourseTestSupport.DRIP;
import static course.CourseTestSupport.EXPIRED;
import static course.CourseTestSupport.SEQUENTIAL;
import static course.CourseTestSupport.USER_ID;
import static course.CourseTestSupport.nextTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.entities.CourseTocItem;
import com.galridex.reader.entities.CourseTocParent;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import activespeaker.CourseTocFragment;
import app.assessment.AppUtils;
import app.assessment.CourseRepository;
import app.assessment.UserSession2;
import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Course contents: loaded online with progress, locks (prerequisite, sequential, drip) and the
 * reason shown, the "happening soon" card, the certificate row and the certificate once every item
 * is done, the cached copy offline, sample
 * mode, an expired course, a dead session, and the item broadcasts that move progress on.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseContentsTest {

    /**
     * Each test gets a new root folder, which downloadFolder uses as the download location.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started before each test; readsTheCachedContentsOffline stops it and then starts a
     * replacement, so tearDown always has a server to stop.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = CourseTestSupport.startSignedIn();
    }

    @After
    public void tearDown() {
        closeAll();
        server.stop();
    }

    static Intent courseIntent(String courseId) {
        return new Intent(RuntimeEnvironment.getApplication(), CourseTocActivity2.class)
                .putExtra("COURSE_ID", courseId)
                .putExtra("TITLE", "")
                .putExtra("COURSE_TYPE", "normal");
    }

    /** Opens the course and waits for its list. */
    private static final List<ActivityController<CourseTocActivity2>> OPENED = new ArrayList<>();

    /**
     * Sets the screen up without waiting for its contents; the expiry and session checks use it
     * directly because they wait on a toast or a started login screen instead.
     */
    static CourseTocActivity2 build(Intent intent) {
        ActivityController<CourseTocActivity2> controller = Robolectric.buildActivity(CourseTocActivity2.class, intent).setup();
        // Recorded so closeAll can destroy it; a controller left out of this list keeps its
        // receivers registered.
        OPENED.add(controller);
        return controller.get();
    }

    /** Destroys the screens a test opened, so that their item receivers don't answer a later test's broadcasts. */
    static void closeAll() {
        for (ActivityController<CourseTocActivity2> controller : OPENED) {
            controller.destroy();
        }
        // The list is static, so without clearing it would carry destroyed controllers into the
        // next test.
        OPENED.clear();
    }

    static CourseTocActivity2 open(Intent intent) throws InterruptedException {
        CourseTocActivity2 activity = build(intent);
        // The contents are a fragment in toc_frame; isAdded rules out one that exists but is not
        // yet attached.
        waitFor(() -> fragment(activity) != null && fragment(activity).isAdded());
        return activity;
    }

    static CourseTocFragment fragment(CourseTocActivity2 activity) {
        // Returns null until the fragment is placed in toc_frame.
        return (CourseTocFragment) activity.getSupportFragmentManager().findFragmentById(R.id.toc_frame);
    }

    /**
     * Searches each top-level parent, then that parent's direct children only; an id found nowhere
     * fails the test with an AssertionError.
     */
    static CourseTocItem item(String courseId, String itemId) {
        for (CourseTocParent parent : CourseRepository.forCourse(courseId).getParents()) {
            if (parent.getItem().getId().equals(itemId)) {
                return parent.getItem();
            }
            for (CourseTocItem child : parent.getChildList()) {
                if (child.getId().equals(itemId)) {
                    return child;
                }
            }
        }
        throw new AssertionError("no item " + itemId);
    }

    /** A download folder for the course's cached contents (the screen keeps only a ".Download" folder). */
    private File downloadFolder() {
        // Cached contents go under .Download/<user id>/<course id>, so the user folder is created
        // up front.
        File downloads = new File(folder.getRoot(), ".Download");
        new File(downloads, USER_ID).mkdirs();
        UserSession2 session = UserSession2.get(RuntimeEnvironment.getApplication());
        // Points the session's download path at the temporary folder, where the screen then writes
        // its cached copy.
        session.setDownloadPath(downloads.getAbsolutePath(), "");
        return downloads;
    }

    private static String progressText(CourseTocActivity2 activity) {
        return ((TextView) activity.findViewById(R.id.txt_course_progress)).getText().toString();
    }

    @Test
    public void loadsOnlineWithProgressLiveCardCertificateAndLockReason() throws Exception {
        File downloads = downloadFolder();
        CourseTocActivity2 activity = open(courseIntent(DATA_SCIENCE));

        assertEquals("Data Science Basics", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        // Seeded progress marks one of the course's 14 items done.
        assertEquals("1 of 14 completed", progressText(activity));
        // One live class is counted, matching the happening-soon first parent checked below.
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_live_class_count)).getText().toString());
        List<CourseTocParent> parents = CourseRepository.forCourse(DATA_SCIENCE).getParents();
        assertTrue(parents.get(0).getItem().isHappeningSoon());
        // The certificate row is the last parent in the list.
        assertEquals("certificate", parents.get(parents.size() - 1).getItem().getType());
        // The online load leaves course_toc.json in the user's course folder;
        // readsTheCachedContentsOffline depends on that cached file.
        assertTrue(new File(downloads, USER_ID + "/" + DATA_SCIENCE + "/course_toc.json").exists());

        // the item after the unfinished prerequisite is locked, and says why
        CourseTocItem locked = item(DATA_SCIENCE, "6571a3f2c9e8b4d1a2f3d332");
        assertTrue(locked.isLocked2());
        assertFalse(item(DATA_SCIENCE, "6571a3f2c9e8b4d1a2f3d331").isLocked2());
        nextTap();
        fragment(activity).openItem(locked, "");
        // Opening the locked item shows the prerequisite message instead of opening it.
        assertEquals(activity.getString(R.string.prerequisite_item_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reloadOnResumeKeepsTheSameProgress() throws Exception {
        CourseTocActivity2 activity = open(courseIntent(DATA_SCIENCE));
        CourseTocFragment first = fragment(activity);

        // The static flag makes the next resume reload the contents by replacing the fragment.
        CourseTocActivity2.reloadOnResume = true;
        // Index 0 is this test's only controller, because closeAll emptied the list after the
        // previous test.
        OPENED.get(0).pause().resume();
        // A different fragment instance shows the reload happened, and the progress must read the
        // same afterwards.
        waitFor(() -> fragment(activity) != first && fragment(activity).isAdded());
        assertEquals("1 of 14 completed", progressText(activity));
    }

    @Test
    public void certificateOpensOnlyOnceEveryItemIsDone() throws Exception {
        CourseTocActivity2 activity = open(courseIntent(DATA_SCIENCE));
        // done by the window manager on a device: the screen's window is shown, so its animation can play
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        List<CourseTocParent> parents = CourseRepository.forCourse(DATA_SCIENCE).getParents();
        CourseTocItem certificate = parents.get(parents.size() - 1).getItem();
        fragment(activity).openItem(certificate, "");
        // With progress incomplete, the first attempt shows a dialog with the explanation instead
        // of opening anything.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Complete every item of the course to get its certificate.", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());

        // The server's stored progress object for the course is edited in place, so the next
        // request returns every item done.
        JsonObject done = server.store().find("courseProgress", "courseId", DATA_SCIENCE).getAsJsonObject("items");
        complete(server.store().find("courses", "_id", DATA_SCIENCE).getAsJsonArray("items"), done);
        nextTap();
        fragment(activity).openItem(certificate, "");
        // the animation plays to its end, then the certificate opens
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(activity).peekNextStartedActivity() == null) {
            assertTrue("the certificate did not open", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        String url = shadowOf(activity).getNextStartedActivity().getDataString();
        // The started screen's data is the certificate URL on the session's custom domain.
        assertTrue(url, url.startsWith("https://" + UserSession2.get(activity).getCustomDomain() + "/readerapi/courses/" + DATA_SCIENCE + "/certificate?"));
        // The URL is fetched directly to check that the server answers 200 and renders the
        // completion text for this user and course.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, page.code());
            assertTrue(page.body().string().contains("Asha Rao completed Data Science Basics."));
        }
    }

    /**
     * Recursive: every item gets a completed entry keyed by its _id, and any item with an items
     * array is walked too, so sections and their children are all marked; an existing entry for
     * the same id is replaced.
     */
    private static void complete(JsonArray items, JsonObject progress) {
        for (JsonElement element : items) {
            JsonObject item = element.getAsJsonObject();
            JsonObject done = new JsonObject();
            done.addProperty("completed", true);
            done.addProperty("totalTime", 60);
            done.addProperty("seekTime", 0);
            progress.add(item.get("_id").getAsString(), done);
            if (item.has("items")) {
                complete(item.getAsJsonArray("items"), progress);
            }
        }
    }

    @Test
    public void sequentialAndDripLocksShowTheirReason() throws Exception {
        // In the sequential course the second item stays locked while the first is unfinished, and
        // opening it shows the locked-item message.
        CourseTocActivity2 sequential = open(courseIntent(SEQUENTIAL));
        CourseTocItem second = item(SEQUENTIAL, "6571a3f2c9e8b4d1a2f3d352");
        assertTrue(second.isLocked2());
        nextTap();
        fragment(sequential).openItem(second, "");
        assertEquals(sequential.getString(R.string.locked_item_msg), ShadowToast.getTextOfLatestToast());

        CourseTocActivity2 drip = open(courseIntent(DRIP));
        CourseTocItem later = item(DRIP, "6571a3f2c9e8b4d1a2f3d362");
        // Drip locks are read through isLocked rather than isLocked2: the first item is open and
        // the later one is scheduled.
        assertTrue(later.isLocked());
        assertFalse(item(DRIP, "6571a3f2c9e8b4d1a2f3d361").isLocked());
        nextTap();
        fragment(drip).openItem(later, "");
        // The expected text formats the same timestamp with the same pattern through AppUtils, so
        // it matches the toast whatever the machine's time zone.
        assertEquals(drip.getString(R.string.content_scheuling_toast, AppUtils.formatDate(4102444800000L, "dd MMMM yyyy HH:mm")),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readsTheCachedContentsOffline() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        downloadFolder();
        // An online load first, to write the cached copy into the download folder.
        open(courseIntent(DATA_SCIENCE));
        // Clearing the repository's saved parents means the next screen cannot reuse the copy held
        // in memory.
        CourseRepository.forCourse(DATA_SCIENCE).saveParents(null);
        server.stop();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the device report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        CourseTocActivity2 offline = open(courseIntent(DATA_SCIENCE));
        // The same progress and titles come back from the cache while the server is stopped.
        assertEquals("1 of 14 completed", progressText(offline));
        assertEquals("Course handbook", item(DATA_SCIENCE, "6571a3f2c9e8b4d1a2f3d311").getTitle());
        // Port 0 lets the system pick a free port; this server only exists so tearDown has one to
        // stop.
        server = BackendServer.start(0);
    }

    @Test
    public void sampleModeOpensOnlyItsSampleItems() throws Exception {
        Intent intent = courseIntent(DATA_SCIENCE)
                .putExtra("IS_SAMPLE", true)
                .putExtra("SAMPLE_SECTIONS", "[\"6571a3f2c9e8b4d1a2f3d314\"]");
        CourseTocActivity2 activity = open(intent);
        CourseTocItem notSample = item(DATA_SCIENCE, "6571a3f2c9e8b4d1a2f3d321");
        nextTap();
        // An item outside that list gives the no-preview message.
        fragment(activity).openItem(notSample, "");
        assertEquals(activity.getString(R.string.no_preview_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredCourseAndDeadSessionAreHandled() throws Exception {
        CourseTocActivity2 expired = build(courseIntent(EXPIRED));
        String expiredMessage = expired.getString(R.string.course_expired_msg);
        // The expired course is reported only through this toast, which is why build is used and
        // no fragment is awaited.
        waitFor(() -> expiredMessage.equals(ShadowToast.getTextOfLatestToast()));

        // With a token the server does not know, the screen starts the login screen and leaves the
        // session signed out, as the wait and the assert below check.
        com.galridex.applicationlevel.ApplicationLevel.getInstance().setSessionAuthToken("not-a-session");
        CourseTocActivity2 stale = build(courseIntent(DATA_SCIENCE));
        waitFor(() -> {
            Intent next = shadowOf(stale).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertFalse(UserSession2.get(stale).isLoggedIn());
    }

    @Test
    public void itemBroadcastsRefreshAndMoveProgressOn() throws Exception {
        CourseTocActivity2 activity = open(courseIntent(DATA_SCIENCE));
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);

        // The refresh action marks the current item completed without moving to another item.
        broadcasts.sendBroadcast(new Intent("OPEN_COURSE_ITEM")
                .putExtra("CURRENT_ITEM_ID", "6571a3f2c9e8b4d1a2f3d314")
                .putExtra("ACTION", "refresh"));
        // LocalBroadcastManager delivers through the main looper, so the looper is idled before
        // the check.
        ShadowLooper.idleMainLooper();
        assertTrue(item(DATA_SCIENCE, "6571a3f2c9e8b4d1a2f3d314").isCompleted());

        nextTap();
        // next with ENABLE_NEXT_ITEM marks this item completed, moving progress from 1 to 2 of 14,
        // and then opens the following item.
        broadcasts.sendBroadcast(new Intent("OPEN_COURSE_ITEM")
                .putExtra("CURRENT_ITEM_ID", "6571a3f2c9e8b4d1a2f3d312")
                .putExtra("ACTION", "next")
                .putExtra("ENABLE_NEXT_ITEM", true));
        waitFor(() -> "2 of 14 completed".equals(progressText(activity)));
        assertTrue(item(DATA_SCIENCE, "6571a3f2c9e8b4d1a2f3d312").isCompleted());
        // "next" opens the item after it, the audio.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The following item is audio, so it opens in the player screen.
        assertEquals(ExoPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadedCourseOpensFromItsEncryptedPackage() throws Exception {
        File downloads = downloadFolder();
        File courseDir = new File(downloads, USER_ID + "/" + DATA_SCIENCE);
        // The package endpoint is authenticated by the session id passed in the query string.
        String url = "https://" + server.domain() + "/readerapi/offline/courses/" + DATA_SCIENCE + "/package?authToken="
                + com.galridex.applicationlevel.ApplicationLevel.getInstance().getSessionId();
        // Each zip entry is copied to the same relative path under the course folder, creating
        // parent folders as needed; Files.copy reads only the current entry from the zip stream.
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(network.HttpClient.openStream(new java.net.URL(url)))) {
            for (java.util.zip.ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File out = new File(courseDir, entry.getName());
                out.getParentFile().mkdirs();
                java.nio.file.Files.copy(zip, out.toPath());
            }
        }
        // The course title must not appear in the raw bytes of the .enc file, which shows the
        // packaged contents are not stored as plain text.
        assertFalse(new String(java.nio.file.Files.readAllBytes(new File(courseDir, DATA_SCIENCE + ".enc").toPath()))
                .contains("Data Science Basics"));

        // With IS_DOWNLOADED set, the contents load from the unpacked files and the item titles
        // are still readable.
        open(courseIntent(DATA_SCIENCE).putExtra("IS_DOWNLOADED", true));
        assertEquals("Course handbook", item(DATA_SCIENCE, "6571a3f2c9e8b4d1a2f3d311").getTitle());
        // The PDF item's details, taken through the decrypt manager, must include the watermark
        // flag.
        assertTrue(com.galridex.reader.utility.CourseDecryptManager.instance
                .getPdfItemDetails("6571a3f2c9e8b4d1a2f3d311").contains("allowWatermark"));
    }
}
