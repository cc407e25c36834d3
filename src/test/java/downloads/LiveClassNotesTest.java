package downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;

import androidx.activity.ComponentActivity;

import com.galridex.applicationlevel.ApplicationLevel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipInputStream;

import app.viewmodels.LiveNotesDownloadViewModel;
import backend.BackendServer;

/**
 * Class notes of a live class recording: tapping the notes box asks the backend replacement for
 * the notes link and hands it to Android's DownloadManager (checked here against the backend's
 * file, since Robolectric's DownloadManager does not fetch).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveClassNotesTest {

    private static final String VIDEO = "6571a3f2c9e8b4d1a2f3d001";
    private BackendServer server;

    @After
    public void tearDown() {
        Backend.stop(server);
    }

    @Test
    public void notesBoxDownloadsTheRecordingNotes() throws Exception {
        server = Backend.startSignedIn();
        ApplicationLevel app = (ApplicationLevel) RuntimeEnvironment.getApplication();
        LiveNotesDownloadViewModel model = new LiveNotesDownloadViewModel(app);
        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        NotesBox.show(activity, () -> model.downloadLiveClassNotes("true", VIDEO));

        NotesBox.tap(activity, "Class notes");

        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        Backend.waitUntil(() -> downloads.getRequestCount() == 1);
        long id = 0;
        while (downloads.getRequest(id) == null) {
            id++;
        }
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(id));
        assertTrue(request.getUri().toString().endsWith("/readerapi/videos/" + VIDEO + "/recording/notes/file"));
        assertTrue(request.getDestination().getPath().endsWith(VIDEO + "notes.zip"));
        try (ZipInputStream notes = new ZipInputStream(new ByteArrayInputStream(Backend.fetch(request.getUri().toString())))) {
            assertEquals("notes.pdf", notes.getNextEntry().getName());
        }
    }
}
