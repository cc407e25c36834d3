/*
 * Two Robolectric tests of bookmark lists filled from a signed-in BackendServer; each test starts
 * the server itself, and tearDown stops it. firstRow waits until the list's adapter has items,
 * then lays the RecyclerView out at a fixed 1080 by 1920 size so it creates child views, and
 * returns the first one. One test taps a book bookmark in AnnotationsActivity2 and checks the
 * result the activity finishes with. The other finds QuestionBookmarksFragment among
 * BookmarksActivity's fragments and reads its first row.
 */
package downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.AnnotationsActivity2;
import com.galridex.reader.fragments.BookmarksActivity;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import activespeaker.QuestionBookmarksFragment;
import backend.BackendServer;
import backend.TestApp;

/**
 * Bookmarks against the backend replacement: a book's bookmarks take the reader to the chapter
 * picked; the Bookmarks screen lists the bookmarked quiz questions.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    private final ApplicationLevel app = (ApplicationLevel) RuntimeEnvironment.getApplication();
    private BackendServer server;

    @After
    public void tearDown() {
        Backend.stop(server);
    }

    private static View firstRow(RecyclerView list) throws InterruptedException {
        TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Robolectric does not run layout passes on its own, so without this measure and layout
        // the RecyclerView would have no children and getChildAt(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    @Test
    public void bookBookmarkReturnsItsChapterToTheReader() throws Exception {
        server = Backend.startSignedIn();
        AnnotationsActivity2 activity = Robolectric.buildActivity(AnnotationsActivity2.class,
                new Intent(app, AnnotationsActivity2.class).putExtra("BOOK_ID_EXIST", "6571a3f2c9e8b4d1a2f3b001")).setup().get();

        View row = firstRow(activity.findViewById(R.id.annotations_recycler_view));
        assertEquals("A force changes motion.", ((TextView) row.findViewById(R.id.bookmark_text)).getText().toString());
        // Tapping the row should set result code 1 with GO_TO_PAGE naming the bookmark's chapter,
        // ch2, and finish the activity.
        row.performClick();

        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("ch2", shadowOf(activity).getResultIntent().getStringExtra("GO_TO_PAGE"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bookmarksScreenListsBookmarkedQuestions() throws Exception {
        server = Backend.startSignedIn();
        BookmarksActivity activity = Robolectric.buildActivity(BookmarksActivity.class).setup().get();

        Fragment questions = null;
        // The last matching fragment is kept. If none matches, questions stays null and the lookup
        // below fails the test with a NullPointerException.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QuestionBookmarksFragment) {
                questions = fragment;
            }
        }
        View row = firstRow(questions.requireView().findViewById(R.id.annotations_recycler_view));
        assertEquals("What is the SI unit of acceleration?", ((TextView) row.findViewById(R.id.bookmark_text)).getText().toString());
    }
}
