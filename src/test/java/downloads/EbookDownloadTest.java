/*
 * Robolectric tests that host ActiveSpeakerFragment for "All eBooks" in a bare AppCompatActivity,
 * find the book's row by title in the RecyclerView and press its buttons. Download enqueues a
 * request with the shadow DownloadManager and saves pending JSON in UserSession2 whose download_id
 * names that request. To complete a download, a test writes the destination file itself, marks the
 * request successful and broadcasts ACTION_DOWNLOAD_COMPLETE; downloadBook does all of this. Each
 * test starts its own backend because one of them seeds the user before sign-in. tearDown clears
 * DownloadState.downloadInProgress and stops the backend, since that static flag would otherwise
 * carry into the next test.
 */
package downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.FixedFormatReaderActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;

import activespeaker.ActiveSpeakerFragment;
import activespeaker.DownloadState;
import app.assessment.UserSession2;
import backend.BackendServer;
import backend.TestApp;
import offline.OfflineCourseStore;

/**
 * The e-book list ("All eBooks") against the backend replacement: a bought book is downloaded
 * through Android's DownloadManager (completed here from the backend's file, since Robolectric's
 * DownloadManager does not fetch), unpacked and registered, read offline, and removed; a book
 * already on as many devices as allowed is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class EbookDownloadTest {

    private static final String BOOK = "6571a3f2c9e8b4d1a2f3b001";
    /**
     * Rows are found by this title, so it has to match the title the backend lists for BOOK.
     */
    private static final String TITLE = "Foundations of Physics";

    private final ApplicationLevel app = (ApplicationLevel) RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Set by openList; row and button read these fields, so openList must run first.
     */
    private AppCompatActivity activity;
    private RecyclerView list;

    @After
    public void tearDown() {
        // A static flag, so a download left in progress by one test would otherwise still be set
        // in the next.
        DownloadState.downloadInProgress = false;
        Backend.stop(server);
    }

    private void openList() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment right away, so book_list can be found on the next line.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ActiveSpeakerFragment.newInstance("All eBooks")).commitNow();
        list = activity.findViewById(R.id.book_list);
        // Rows appear only once the list has loaded from the backend, so this waits for the
        // title's row to be bound.
        TestApp.waitFor(() -> row(TITLE) != null);
    }

    private View row(String title) {
        // Measures and lays out the list at a fixed 1080 by 1920 on every call, so newly bound
        // rows become children; only rows inside that height are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // contentEquals compares against the CharSequence the TextView holds, with no toString
            // needed.
            if (title.contentEquals(((TextView) row.findViewById(R.id.library_book_title)).getText())) {
                return row;
            }
        }
        return null;
    }

    private Button button(int id) {
        // Looks in the TITLE row; this fails when that row is not on screen.
        return row(TITLE).findViewById(id);
    }

    /**
     * Clicks Download and completes the queued download, its file holding the backend's book or
     * junk, then waits until the list has handled it.
     */
    private void downloadBook(boolean junk) throws Exception {
        button(R.id.library_button_download).performClick();
        // The list saves the request id in the pending JSON; that id is the key for the shadow
        // request.
        long id = new org.json.JSONObject(UserSession2.get(app).getPendingDownloadData()).getLong("download_id");
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(id));
        File file = new File(request.getDestination().getPath());
        // The destination folder may not exist yet, because the shadow DownloadManager does not
        // write files.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Junk bytes give an archive that cannot be unpacked; otherwise the file is the one
            // the backend serves at the requested URI.
            out.write(junk ? "not a book archive".getBytes() : Backend.fetch(request.getUri().toString()));
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Waits until the button leaves "Downloading", whether the download ended as success or
        // failure.
        TestApp.waitFor(() -> !button(R.id.library_button_download).getText().toString().equals("Downloading"));
    }

    @Test
    public void downloadsReadsOfflineAndRemovesABook() throws Exception {
        server = Backend.startSignedIn();
        openList();
        assertEquals("Download", button(R.id.library_button_download).getText().toString());

        button(R.id.library_button_download).performClick();
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        // One click queues exactly one request.
        assertEquals(1, shadowDownloads.getRequestCount());

        // Robolectric's DownloadManager does not fetch: fetch the file it was asked for, then complete it
        long id = new org.json.JSONObject(UserSession2.get(app).getPendingDownloadData()).getLong("download_id");
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowDownloads.getRequest(id));
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Backend.fetch(request.getUri().toString()));
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // "Remove" shows once the book has been unpacked and registered.
        TestApp.waitFor(() -> button(R.id.library_button_download).getText().toString().equals("Remove"));

        // The unpacked folder is the archive path with ".spk" removed, e.g. ".../<id>.spk" becomes
        // ".../<id>".
        File bookFolder = new File(file.getPath().replace(".spk", ""));
        assertTrue(new File(bookFolder, "toc.json").isFile());
        assertTrue(new File(bookFolder, "ch1.html").isFile());
        // The archive is deleted once it has been unpacked.
        assertFalse(file.exists());
        assertTrue(OfflineCourseStore.getBookList(app.getUserId(), app).contains(BOOK));
        JsonObject record = server.store().userById(app.getUserId()).getAsJsonArray("downloadedBooks").get(0).getAsJsonObject();
        assertEquals(BOOK, record.get("bookId").getAsString());

        // read it offline: the reader gets its contents from the unpacked book
        button(R.id.library_button_read).performClick();
        // Read starts the reader with IS_OFFLINE set, and the same intent is used to build the
        // reader.
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(FixedFormatReaderActivity.class.getName(), read.getComponent().getClassName());
        assertTrue(read.getBooleanExtra("IS_OFFLINE", false));
        ActivityController<FixedFormatReaderActivity> reader = Robolectric.buildActivity(FixedFormatReaderActivity.class, read).setup();
        ListView toc = reader.get().findViewById(R.id.mainTreeView);
        TestApp.waitFor(() -> toc.getAdapter() != null);
        // The test expects three entries from the unpacked table of contents.
        assertEquals(3, toc.getAdapter().getCount());
        // Clicking the first entry should load its chapter into the WebView through
        // loadDataWithBaseURL.
        toc.performItemClick(toc.getAdapter().getView(0, null, toc), 0, 0);
        WebView chapter = reader.get().findViewById(R.id.chapter_view);
        assertTrue(shadowOf(chapter).getLastLoadDataWithBaseURL().data.contains("Speed is distance over time."));
        reader.destroy();

        // remove it from the device
        button(R.id.library_button_download).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // In this dialog the neutral button is the one that confirms removal.
        confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestApp.waitFor(() -> button(R.id.library_button_download).getText().toString().equals("Download"));

        assertFalse(new File(bookFolder, "toc.json").exists());
        // Removing the book also deletes its record on the backend.
        assertEquals(0, server.store().userById(app.getUserId()).getAsJsonArray("downloadedBooks").size());
    }

    @Test
    public void refusesABookOnTooManyDevices() throws Exception {
        // Started without signing in, so that the user's record can be seeded with two devices
        // before the app signs in and loads the list.
        server = BackendServer.start(0);
        JsonObject record = new JsonObject();
        record.addProperty("bookId", BOOK);
        JsonArray devices = new JsonArray();
        devices.add("tablet-1");
        devices.add("phone-2");
        record.add("deviceIds", devices);
        JsonArray records = new JsonArray();
        records.add(record);
        server.store().userByEmail(Backend.USER_EMAIL).add("downloadedBooks", records);
        Backend.signIn(server);
        openList();

        button(R.id.library_button_download).performClick();

        // No request reaches DownloadManager; the refusal is shown only as a dialog naming the
        // device limit.
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("device limit"));
    }

    @Test
    public void aBookThatCannotBeUnpackedIsAFailedDownload() throws Exception {
        server = Backend.startSignedIn();
        openList();

        downloadBook(true);

        assertEquals("Download", button(R.id.library_button_download).getText().toString());
        // A book that cannot be unpacked is never registered, so the user has no downloadedBooks
        // at all.
        assertFalse(server.store().userById(app.getUserId()).has("downloadedBooks"));
    }

    @Test
    public void aDownloadLeftByTheLastRunThatFailsLetsTheBookBeDownloadedAgain() throws Exception {
        server = Backend.startSignedIn();
        // the last run queued the book and kept its record, as the list does when it starts one
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // Plays what a previous run leaves behind: a running request for the book's download URL
        // on this backend, plus the pending JSON the list saves when it starts a download.
        long id = downloads.enqueue(new DownloadManager.Request(Uri.parse("https://" + server.domain() + "/readerapi/v3/offline/book/" + BOOK + "/download")));
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(downloads).getRequest(id));
        request.setStatus(DownloadManager.STATUS_RUNNING);
        UserSession2.get(app).setPendingDownloadData(new org.json.JSONObject()
                .put("book_id_exist", BOOK).put("download_id", "" + id).put("book_json", "").toString());
        openList();
        // At start the list shows the leftover download as still in progress.
        assertEquals("Downloading", button(R.id.library_button_download).getText().toString());

        request.setStatus(DownloadManager.STATUS_FAILED);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestApp.waitFor(() -> button(R.id.library_button_download).getText().toString().equals("Download"));
        button(R.id.library_button_download).performClick();

        // Two requests, the leftover and the new one, show that the failure cleared the way for a
        // fresh download.
        assertEquals(2, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void keepsTheBookBesideAStoredBookThatNamesIt() throws Exception {
        server = Backend.startSignedIn();
        // Seeds the stored book list with another book whose relatedBooks names BOOK; after the
        // download the list should hold both, with BOOK second.
        OfflineCourseStore.storeBookList(app.getUserId(), app, "{\"data\":[{\"galridex:resource\":{\"id\":\"6571a3f2c9e8b4d1a2f3b003\","
                + "\"type\":\"fixed\",\"title\":\"World History Atlas\",\"relatedBooks\":[\"" + BOOK + "\"]}}]}");
        openList();

        downloadBook(false);

        assertEquals("Remove", button(R.id.library_button_download).getText().toString());
        org.json.JSONArray stored = new org.json.JSONObject(OfflineCourseStore.getBookList(app.getUserId(), app)).getJSONArray("data");
        assertEquals(2, stored.length());
        assertEquals(BOOK, stored.getJSONObject(1).getJSONObject("galridex:resource").getString("id"));
    }

    @Test
    public void showsNoAuthorForAnEmptyAuthorObject() throws Exception {
        server = Backend.startSignedIn();
        // The backend's author for the book becomes the string "{}", and the row is expected to
        // show no author for it.
        server.store().find("ebooks", "id", BOOK).addProperty("author", "{}");
        openList();

        assertEquals("", ((TextView) row(TITLE).findViewById(R.id.library_book_author)).getText().toString());
    }
}
