/*
 * Robolectric tests that start DownloadService with the intent that downloadIntent builds and
 * follow its work through PUBLISH_DOWNLOAD_PROGRESS local broadcasts. The progress receiver
 * records, in order, the STATUS of each broadcast about ITEM. setUp starts a signed-in backend and
 * registers the receiver; tearDown unregisters the receiver and stops the backend. Because the
 * service works off the test thread, each test waits with lastStatus for its final status. It then
 * checks the files under courseDir, the download status stored in UserSession2 and the user record
 * on the backend. Other cases cover resuming after the task is removed, the quality picker, the
 * device limit and cancelling a download while no network is available.
 */
package downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.ExoPlayerActivity;
import com.galridex.reader.reciever.DownloadService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import activespeaker.DownloadQualityBottomSheet;

import app.assessment.ApiEndpoint;
import app.assessment.ApiUrlProvider;
import app.assessment.AppUtils;
import app.assessment.DownloadUtils;
import app.assessment.UserSession2;
import backend.BackendServer;
import backend.TestApp;
import download.DownloadManager2;

/**
 * Course item downloads through DownloadService against the backend replacement: the package is
 * fetched with progress, unpacked, registered for the device, and then opens offline; a video in
 * the quality picked; the per-course device limit, and cancelling a queued download from the
 * course page.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseItemDownloadTest {

    /**
     * These ids go into the download URL and intent extras; the receiver also uses ITEM to ignore
     * broadcasts about other items.
     */
    private static final String COURSE = "6571a3f2c9e8b4d1a2f3e001";
    private static final String ITEM = "6571a3f2c9e8b4d1a2f3e101";

    private final ApplicationLevel app = (ApplicationLevel) RuntimeEnvironment.getApplication();
    /**
     * Filled on the main thread by the receiver in arrival order; lastStatus reads the latest
     * entry.
     */
    private final List<String> statuses = new ArrayList<>();
    private BackendServer server;

    private final BroadcastReceiver progress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose ITEM_ID matches are kept, so progress of any other item cannot
            // satisfy a wait.
            if (ITEM.equals(intent.getStringExtra("ITEM_ID"))) {
                statuses.add(intent.getStringExtra("STATUS"));
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        server = Backend.startSignedIn();
        // Registered before any service starts, so the first QUEUED broadcast is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(progress, new IntentFilter("PUBLISH_DOWNLOAD_PROGRESS"));
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(progress);
        Backend.stop(server);
    }

    private File courseDir() {
        // Download dir, then user id, then course id; the zip and the unpacked item folder both
        // sit under this path.
        return new File(DownloadUtils.getDownloadDir(app) + "/" + app.getUserId() + "/" + COURSE);
    }

    /** The intent CourseTocAdapter.startDownload sends for a video picked without a quality. */
    private Intent downloadIntent() {
        // An empty quality leaves the quality parameter out of the URL.
        return downloadIntent("");
    }

    /** The intent CourseTocAdapter.startDownload sends for a video in the quality picked ("": none). */
    private Intent downloadIntent(String quality) {
        // Builds BASE_URL + "courses/<COURSE>/videos/<ITEM>/download/v1" with deviceId, then
        // "&quality=<q>" only for a non-empty q (for "720p" that is "&quality=720p"), then orgId,
        // userId, the session id as authToken, mobile and apiVersion=2.
        String url = ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name()) + "courses/" + COURSE + "/videos/" + ITEM
                + "/download/v1?deviceId=" + AppUtils.getDeviceId(app) + (quality.isEmpty() ? "" : "&quality=" + quality)
                + "&orgId=" + app.getOrganisationId()
                + "&userId=" + app.getUserId() + "&authToken=" + app.getSessionId() + "&mobile=mobile&apiVersion=2";
        // COURSE_PATH names the zip inside courseDir; after unpacking, the tests expect the zip to
        // be gone and an ITEM folder in its place.
        return new Intent(app, DownloadService.class)
                .putExtra("COURSE_ID", COURSE)
                .putExtra("ITEM_ID", ITEM)
                .putExtra("COURSE_PATH", courseDir() + "/" + ITEM + ".zip")
                .putExtra("DOWNLOAD_URL", url)
                .putExtra("COURSE_TYPE", "normal")
                .putExtra("ITEM_TITLE", "Projectile motion")
                .putExtra("ITEM_TYPE", "video")
                .putExtra("QUALITY", quality)
                .putExtra("ALLOW_DISCUSSION", false);
    }

    private String lastStatus() {
        // Gives "" before any broadcast, so the equals checks in the waits stay false until one
        // arrives.
        return statuses.isEmpty() ? "" : statuses.get(statuses.size() - 1);
    }

    private JsonObject user() {
        // The store's own user object; changes made to it are seen by the backend, which the
        // device-limit test relies on.
        return server.store().userById(app.getUserId());
    }

    @Test
    public void downloadsUnpacksRegistersAndOpensOffline() throws Exception {
        // create then startCommand(flags 0, startId 1) runs the service as a real start would; the
        // work goes on in the background, hence the wait.
        Robolectric.buildService(DownloadService.class, downloadIntent()).create().startCommand(0, 1);
        TestApp.waitFor(() -> lastStatus().equals("DOWNLOADED"));

        // The wait only sees the last status, so the earlier steps are checked in the full list.
        assertTrue(statuses.contains("QUEUED"));
        assertTrue(statuses.contains("DOWNLOADING"));
        assertTrue(new File(courseDir(), ITEM + "/" + ITEM + ".mp4").isFile());
        // The zip is removed once its contents are unpacked.
        assertFalse(new File(courseDir(), ITEM + ".zip").exists());
        assertEquals("DOWNLOADED", DownloadUtils.getDownloadStatus(UserSession2.get(app), COURSE, ITEM));
        // The backend keeps the download under the user's downloadedCourses, with this device's id
        // as the first device.
        JsonObject record = user().getAsJsonArray("downloadedCourses").get(0).getAsJsonObject();
        assertEquals(COURSE, record.get("courseId").getAsString());
        assertEquals(AppUtils.getDeviceId(app), record.getAsJsonArray("deviceIds").get(0).getAsString());

        // the completed notification opens the unpacked video in the player, offline
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The content intent of the first notification, whose saved intent shows where a tap
        // leads.
        PendingIntent tap = shadowOf(notifications).getAllNotifications().get(0).contentIntent;
        Intent open = shadowOf(tap).getSavedIntent();
        assertEquals(ExoPlayerActivity.class.getName(), open.getComponent().getClassName());
        // The data URI is a local path to an existing file, so the player opens the unpacked video
        // without the network.
        assertTrue(new File(open.getData().getPath()).isFile());

        // and its small icon is a drawable of the app
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        // Resources.getDrawable throws for an id it cannot resolve, so getting a non-null drawable
        // shows that the icon id names a drawable of the app.
        assertNotNull(app.getResources().getDrawable(done.getSmallIcon().getResId(), null));
    }

    @Test
    public void downloadsLeftWhenTheTaskIsRemovedResumeAtTheNextStart() {
        // Only create runs, with no startCommand, before the task is removed; app.onCreate then
        // plays the next start of the app, which should start the service again with
        // RESUME_DOWNLOAD set.
        Robolectric.buildService(DownloadService.class, downloadIntent()).create().get().onTaskRemoved(null);
        app.onCreate();
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("RESUME_DOWNLOAD", false));
    }

    @Test
    public void qualityPickerDownloadsTheChosenQuality() throws Exception {
        // Mounts external storage and registers StatFs figures for it (1 << 20 total blocks, 1 <<
        // 19 free and available), so a free-space check in the sheet has numbers to read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        List<String> picked = new ArrayList<>();
        DownloadQualityBottomSheet sheet = new DownloadQualityBottomSheet();
        Bundle args = new Bundle();
        args.putString("ITEM_ID", ITEM);
        args.putString("ITEM_TITLE", "Projectile motion");
        args.putString("ITEM_TYPE", "video");
        // Per-quality sizes in the shape the sheet reads: 360p has 1048576 (1 << 20) and 720p has
        // 4194304 (1 << 22).
        args.putString("QUERY_DATA", "{\"360p\": {\"size\": 1048576}, \"720p\": {\"size\": 4194304}}");
        // 720p is preselected, so pressing Download without choosing another quality should report
        // 720p.
        args.putString("QUALITY", "720p");
        sheet.setArguments(args);
        sheet.setListener(new DownloadQualityBottomSheet.DownloadQualityListener() {
            @Override
            public void onQualitySelected(String itemId, String itemTitle, String downloadStatus, String resolution, boolean isOnceDownload) {
                picked.add(resolution);
            }

            @Override
            public void onLowMemory(String itemId) {
                picked.add("low memory");
            }
        });
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        sheet.show(activity.getSupportFragmentManager(), "DownloadQualityBottomSheet");
        // Lets the show transaction run so that requireView has a view.
        ShadowLooper.idleMainLooper();

        sheet.requireView().findViewById(R.id.download_button).performClick();
        // Exactly one callback, with 720p; an onLowMemory call would have added "low memory" and
        // failed this.
        assertEquals(Collections.singletonList("720p"), picked);

        // The chosen quality goes into the intent, which adds "&quality=720p" to the URL.
        Robolectric.buildService(DownloadService.class, downloadIntent(picked.get(0))).create().startCommand(0, 1);
        TestApp.waitFor(() -> lastStatus().equals("DOWNLOADED"));
        String video = new String(Files.readAllBytes(new File(courseDir(), ITEM + "/" + ITEM + ".mp4").toPath()), StandardCharsets.UTF_8);
        // The backend's file for this item begins with the item id and the quality, so its content
        // shows which quality was served.
        assertTrue(video.startsWith("placeholder videos " + ITEM + " 720p"));
    }

    @Test
    public void deviceLimitRefusesAnotherDevice() throws Exception {
        // Seeds the user's downloadedCourses with a record for COURSE that already lists five
        // other devices; the test expects this device to be refused with ERROR412.
        JsonObject record = new JsonObject();
        record.addProperty("courseId", COURSE);
        JsonArray devices = new JsonArray();
        for (int i = 0; i < 5; i++) {
            devices.add("other-device-" + i);
        }
        record.add("deviceIds", devices);
        record.add("items", new JsonArray());
        JsonArray records = new JsonArray();
        records.add(record);
        user().add("downloadedCourses", records);

        Robolectric.buildService(DownloadService.class, downloadIntent()).create().startCommand(0, 1);
        TestApp.waitFor(() -> lastStatus().equals("ERROR412"));

        // A refused download leaves no stored status behind.
        assertEquals("NONE", DownloadUtils.getDownloadStatus(UserSession2.get(app), COURSE, ITEM));
    }

    @Test
    public void cancelStopsAQueuedDownload() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the test expects the service to queue the download without
        // starting it; the original network is restored in finally even when a wait fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            Robolectric.buildService(DownloadService.class, downloadIntent()).create().startCommand(0, 1);
            // Waits for both the QUEUED status and a stored download id (-1 means none yet),
            // because cancel needs that id.
            TestApp.waitFor(() -> lastStatus().equals("QUEUED")
                    && DownloadUtils.getDownloadId(UserSession2.get(app), COURSE, ITEM) != -1);

            // Cancels through DownloadManager2 using the id the service stored for this course and
            // item.
            DownloadManager2.INSTANCE.get().cancel(DownloadUtils.getDownloadId(UserSession2.get(app), COURSE, ITEM));
            TestApp.waitFor(() -> lastStatus().equals("CANCELLED"));
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }

        assertEquals("NONE", DownloadUtils.getDownloadStatus(UserSession2.get(app), COURSE, ITEM));
        // A cancelled download leaves no unpacked item folder.
        assertFalse(new File(courseDir(), ITEM).exists());
    }
}
