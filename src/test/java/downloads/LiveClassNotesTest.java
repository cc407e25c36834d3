/*
 * Opens the live session landing page for one recording, taps its notes box by its visible text,
 * and then inspects what reached Robolectric's DownloadManager shadow. The queued request must
 * point at the recording's notes endpoint and save to a file named after the video id. The bytes
 * the backend serves at that same address must be a zip whose first entry is the notes PDF.
 */
package downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;

import androidx.compose.ui.platform.ComposeView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.livesessions.LiveSessionsLandingPageActivity;
import com.witbox.courses.R;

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

import backend.BackendServer;
import backend.TestApp;

/**
 * Class notes of a live class recording: tapping the notes box on the session's page asks the
 * backend replacement for the notes link and hands it to Android's DownloadManager (checked here
 * against the backend's file, since Robolectric's DownloadManager does not fetch).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveClassNotesTest {

    private static final String VIDEO = "6571a3f2c9e8b4d1a2f3d001";
    private BackendServer server;

    @After
    public void tearDown() {
        // Runs after the test even when an assertion fails, handing the server started inside the
        // test to Backend.stop.
        Backend.stop(server);
    }

    @Test
    public void notesBoxDownloadsTheRecordingNotes() throws Exception {
        server = Backend.startSignedIn();
        ApplicationLevel app = (ApplicationLevel) RuntimeEnvironment.getApplication();
        // setup() drives the activity through create, start and resume, and the ITEM_ID extra
        // tells the page which recording it shows.
        LiveSessionsLandingPageActivity page = Robolectric.buildActivity(LiveSessionsLandingPageActivity.class,
                new Intent(app, LiveSessionsLandingPageActivity.class).putExtra("ITEM_ID", VIDEO)).setup().get();
        ComposeView box = page.findViewById(R.id.landing_notes);
        // The tap searches the box's semantics tree, so nothing is tapped until the box is shown.
        TestApp.waitFor(() -> box.getVisibility() == View.VISIBLE);

        NotesBox.tap(box, "Class notes");

        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        TestApp.waitFor(() -> downloads.getRequestCount() == 1);
        // The test is not given the request id, so it scans upward from zero; the loop ends
        // because exactly one request was counted just before.
        long id = 0;
        while (downloads.getRequest(id) == null) {
            id++;
        }
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(id));
        assertTrue(request.getUri().toString().endsWith("/readerapi/videos/" + VIDEO + "/recording/notes/file"));
        // The video id and "notes.zip" are joined with no separator, so the expected file name is
        // the id followed directly by that suffix.
        assertTrue(request.getDestination().getPath().endsWith(VIDEO + "notes.zip"));
        // The shadow never fetches, so the same URI is read straight from the backend; if the
        // bytes hold no zip entry, getNextEntry returns null and the name check fails with an
        // exception.
        try (ZipInputStream notes = new ZipInputStream(new ByteArrayInputStream(Backend.fetch(request.getUri().toString())))) {
            assertEquals("notes.pdf", notes.getNextEntry().getName());
        }
    }
}
