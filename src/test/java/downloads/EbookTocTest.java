/*
 * Robolectric tests of reader tables of contents, run against a signed-in BackendServer. Each test
 * keeps its reader controller in reader, so tearDown can destroy it before stopping the server.
 * tap clicks a ListView entry through the view its adapter builds for that position. One test
 * opens a fixed-format book online without a purchase and checks which chapters open. The other
 * stores a book list holding only PDF books, as the downloaded list would, and opens the PDF
 * reader with it.
 */
package downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.FixedFormatReaderActivity;
import com.galridex.reader.activity.MainPdfReaderActivity;
import com.witbox.courses.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import backend.BackendServer;
import backend.TestApp;
import network.HttpClient;
import offline.OfflineCourseStore;

/**
 * Tables of contents of e-books against the backend replacement: a fixed-format book read online
 * without a purchase opens its sample chapter only; a downloaded PDF book shows the contents kept
 * with it.
 */
@RunWith(RobolectricTestRunner.class)
public class EbookTocTest {

    private final ApplicationLevel app = (ApplicationLevel) RuntimeEnvironment.getApplication();
    private BackendServer server;
    private ActivityController<?> reader;

    @After
    public void tearDown() {
        reader.destroy();
        Backend.stop(server);
    }

    private static void tap(ListView list, int position) {
        // getView(position, null, list) builds the row on demand, so no layout pass is needed. The
        // position is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void unboughtBookOpensOnlyItsSampleChapter() throws Exception {
        server = Backend.startSignedIn();
        Intent intent = new Intent(app, FixedFormatReaderActivity.class)
                .putExtra("BOOK_ID_EXIST", "6571a3f2c9e8b4d1a2f3b003")
                .putExtra("BOOK_WEB_URL", "world-history-atlas")
                .putExtra("TITLE", "World History Atlas");
        reader = Robolectric.buildActivity(FixedFormatReaderActivity.class, intent).setup();
        FixedFormatReaderActivity activity = (FixedFormatReaderActivity) reader.get();
        ListView toc = activity.findViewById(R.id.mainTreeView);
        TestApp.waitFor(() -> toc.getAdapter() != null);
        // The contents have two entries, and only wh1, the sample chapter, is available.
        assertEquals(2, toc.getAdapter().getCount());
        assertTrue(activity.isChapterAvailable("wh1"));
        assertFalse(activity.isChapterAvailable("wh2"));

        // Tapping the locked wh2 must show the buy toast and keep the chapter view hidden. The
        // server's 403 for the same chapter shows it is refused there as well.
        tap(toc, 1);
        assertEquals("Buy this book to read this chapter.", ShadowToast.getTextOfLatestToast());
        WebView chapter = activity.findViewById(R.id.chapter_view);
        assertEquals(View.GONE, chapter.getVisibility());
        assertEquals(403, HttpClient.get("books/6571a3f2c9e8b4d1a2f3b003/chapters/wh2", new HashMap<>()).getStatusCode());

        tap(toc, 0);
        // Tapping wh1 makes the chapter view visible, with the sample's text loaded into it.
        TestApp.waitFor(() -> chapter.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(chapter).getLastLoadDataWithBaseURL().data.contains("Ancient empires"));
    }

    @Test
    public void downloadedPdfBookShowsItsContents() throws Exception {
        server = Backend.startSignedIn();
        // what the book list keeps once the PDF book is downloaded: its entry from the backend
        JSONArray books = new JSONObject(HttpClient.get("books", new HashMap<>()).getBody()).getJSONArray("data");
        JSONArray kept = new JSONArray();
        // Keeps only the entries whose galridex:resource type is pdf, then wraps them in a data
        // object shaped like the server's reply.
        for (int i = 0; i < books.length(); i++) {
            if (books.getJSONObject(i).getJSONObject("galridex:resource").getString("type").equals("pdf")) {
                kept.put(books.getJSONObject(i));
            }
        }
        OfflineCourseStore.storeBookList(app.getUserId(), app, new JSONObject().put("data", kept).toString());

        Intent intent = new Intent(app, MainPdfReaderActivity.class)
                .putExtra("BOOK_ID_EXIST", "6571a3f2c9e8b4d1a2f3b002")
                .putExtra("TITLE", "Organic Chemistry Notes");
        reader = Robolectric.buildActivity(MainPdfReaderActivity.class, intent).setup();
        ListView toc = reader.get().findViewById(R.id.mainTreeView);
        TestApp.waitFor(() -> toc.getAdapter() != null);

        // Three entries at the top level. Tapping the second grows the list to four, so that entry
        // expands to show one child.
        assertEquals(3, toc.getAdapter().getCount());
        tap(toc, 1);
        assertEquals(4, toc.getAdapter().getCount());
    }
}
