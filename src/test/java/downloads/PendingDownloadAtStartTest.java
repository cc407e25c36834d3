/*
 * Simulates an app restart with a download already queued. The test application's onCreate signs a
 * user in against a local backend, enqueues a course video zip with Fetch while no network is
 * reported, restores the network, and only then lets ApplicationLevel start up. The test takes the
 * service intent that start-up produced, runs DownloadService with it by hand, and follows the
 * service's progress broadcasts until the status reads DOWNLOADED. The server sits in a static
 * field because RestartedApp.onCreate reads it while the application is being created.
 */
package downloads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.reciever.DownloadService;
import com.google.gson.JsonObject;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.Extras;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.assessment.DownloadNotifier;
import app.assessment.DownloadUtils;
import app.assessment.UserSession2;
import backend.BackendServer;
import backend.TestApp;

/**
 * A course video left queued by the previous run (the network was down) is resumed when the app
 * starts: ApplicationLevel sees it and starts DownloadService with RESUME_DOWNLOAD, which
 * downloads and unpacks it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PendingDownloadAtStartTest.RestartedApp.class)
public class PendingDownloadAtStartTest {

    private static final String COURSE = "6571a3f2c9e8b4d1a2f3e001";
    private static final String ITEM = "6571a3f2c9e8b4d1a2f3e102";
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app as it starts again after a run that queued a download while offline. */
    public static class RestartedApp extends ApplicationLevel {
        @Override
        public void onCreate() {
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c3d9b7f2e41");
            JsonObject user = server.store().userByEmail(Backend.USER_EMAIL);
            // Points the stored custom domain at the test backend, and the next lines sign the
            // seeded user in with a fresh session, all before super.onCreate reads them.
            UserSession2.get(this).putString("custom_domain", server.domain());
            setSessionAuthToken(server.store().newSession(user));
            setUserId(user.get("userId").getAsString());

            ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
            // The current network is kept so it can be put back after the enqueue; reporting no
            // active network in between leaves the request queued instead of downloading at once.
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            shadowOf(connectivity).setActiveNetworkInfo(null);
            // The default Fetch configuration must be set before getDefaultInstance is called.
            Fetch.Impl.setDefaultInstanceConfiguration(new FetchConfiguration.Builder(this).build());
            Fetch fetch = Fetch.Impl.getDefaultInstance();
            // The zip is saved under the download dir, then the user id, then the course id, and
            // named by the item id; the test later expects the unpacked video in a folder named by
            // the item id in that same course folder.
            Request request = new Request("https://" + server.domain() + "/readerapi/courses/" + COURSE + "/videos/" + ITEM
                    + "/download/v1?authToken=" + getSessionId(), DownloadUtils.getDownloadDir(this) + "/" + getUserId()
                    + "/" + COURSE + "/" + ITEM + ".zip");
            request.setTag(COURSE + "-" + ITEM);
            Map<String, String> extras = new HashMap<>();
            extras.put("ITEM_TYPE", "video");
            extras.put("TITLE", "Circular motion");
            extras.put("ALLOW_DISCUSSION", "false");
            extras.put("QUALITY", "");
            extras.put("RECORDING_ID", "");
            request.setExtras(new Extras(extras));
            fetch.enqueue(request, null, null);
            // The instance is closed and the network restored before super.onCreate, so the app's
            // own start-up code is what finds and acts on the queued request.
            fetch.close();
            shadowOf(connectivity).setActiveNetworkInfo(network);

            super.onCreate();
        }
    }

    @Test
    public void queuedDownloadResumesWhenTheAppStarts() throws Exception {
        ApplicationLevel app = (ApplicationLevel) RuntimeEnvironment.getApplication();
        StringBuilder status = new StringBuilder();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the latest STATUS is kept, because the builder is cleared on every
                // broadcast, so the wait below ends only once the last reported status is
                // DOWNLOADED.
                status.setLength(0);
                status.append(intent.getStringExtra("STATUS"));
            }
        }, new IntentFilter("PUBLISH_DOWNLOAD_PROGRESS"));

        // Robolectric records started services instead of running them; the first one recorded
        // must carry RESUME_DOWNLOAD, and a missing intent fails here with an exception.
        Intent started = shadowOf(app).getNextStartedService();
        assertTrue(started.getBooleanExtra("RESUME_DOWNLOAD", false));
        // The service is therefore created and given its start command by hand, with flags 0 and
        // start id 1.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        try {
            TestApp.waitFor(() -> status.toString().equals("DOWNLOADED"));
        } finally {
            // Done in finally so the Fetch instance is closed and the notifier reset even when the
            // wait times out.
            Fetch.Impl.getDefaultInstance().close();
            DownloadNotifier.getInstance(app).reset();
        }

        // The downloaded zip has been unpacked into a folder named by the item id, which holds the
        // item's mp4.
        assertTrue(new File(DownloadUtils.getDownloadDir(app) + "/" + app.getUserId() + "/" + COURSE + "/" + ITEM + "/" + ITEM + ".mp4").isFile());
    }
}
