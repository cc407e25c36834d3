/*
 * Opens a package's course grid and checks four things: it lists three courses, an expired course
 * answers a tap with the expiry dialog, a valid course opens the contents screen with its id, and
 * the grid comes back with no network. openPackage builds the screen and waits for the adapter to
 * hold three rows. card finds a laid-out row by its title text.
 */
package course;

import static backend.TestApp.waitFor;
import static course.CourseTestSupport.CAREER_PACKAGE;
import static course.CourseTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.MyPackageCoursesActivity;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** A package's course grid: its courses, an expired one, opening one, and the grid kept for offline use. */
@RunWith(RobolectricTestRunner.class)
public class PackageCoursesTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = CourseTestSupport.startSignedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static MyPackageCoursesActivity openPackage() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPackageCoursesActivity.class)
                .putExtra("PACKAGE_ID", CAREER_PACKAGE)
                .putExtra("PACKAGE_TITLE", "Career Track");
        MyPackageCoursesActivity activity = Robolectric.buildActivity(MyPackageCoursesActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.course_items_list);
        // Waits on the adapter count rather than on views, since rows arrive after the server
        // answers; this package must yield exactly three courses.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        return activity;
    }

    /** The card whose title is the given one. */
    private static View card(MyPackageCoursesActivity activity, String title) {
        // Called only for its layout side effect, so the RecyclerView has bound child views to
        // search; the returned text is discarded.
        texts(activity);
        ViewGroup list = activity.findViewById(R.id.course_items_list);
        // Only laid-out children are searched, and a title with no matching card ends in an
        // AssertionError naming it.
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (((android.widget.TextView) card.findViewById(R.id.course_title)).getText().toString().equals(title)) {
                return card;
            }
        }
        throw new AssertionError("no card " + title);
    }

    @Test
    public void showsCoursesOpensOneAndStopsAnExpiredOne() throws Exception {
        MyPackageCoursesActivity activity = openPackage();
        String screen = texts(activity);
        assertTrue(screen.contains("Data Science Basics"));
        assertTrue(screen.contains("Writing Step by Step"));
        assertTrue(screen.contains("Expired"));

        card(activity, "Spreadsheet Skills 2020").performClick();
        // The dialog is read straight after the click with no wait, so the expiry check needs no
        // server call.
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.course_validity_expired_msg), shadowOf(expired).getMessage().toString());

        card(activity, "Data Science Basics").performClick();
        // Read straight after the click, so this course opens without waiting on the network.
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseTocActivity2.class.getName(), course.getComponent().getClassName());
        assertEquals(CourseTestSupport.DATA_SCIENCE, course.getStringExtra("COURSE_ID"));
    }

    @Test
    public void offlineShowsTheGridLastLoaded() throws Exception {
        // The first open loads the grid while online; its activity is not kept, but what it loaded
        // is what the offline open must show.
        openPackage();
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the app see itself as offline for the second open.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // openPackage still waits for three rows, so the offline grid must hold all three courses,
        // not only the one checked below.
        MyPackageCoursesActivity offline = openPackage();
        assertTrue(texts(offline).contains("Writing Step by Step"));
    }
}
