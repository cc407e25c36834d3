/*
 * Exercises the library tab's four buttons against a signed-in backend. Each button click is
 * followed by next, which drains the looper and takes the one intent the home activity started.
 * That keeps the recorded queue of started activities in step with the clicks. Since Robolectric
 * records starts without launching them, the redeem, archive and search screens are built from
 * those captured intents. Each screen's backend work is then polled until its result appears.
 */
package home;

import static backend.TestApp.layOut;
import static backend.TestApp.startSignedIn;
import static backend.TestApp.waitFor;
import static home.HomeTestSupport.findText;
import static home.HomeTestSupport.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galridex.reader.activity.ArchiveCoursesActivity;
import com.galridex.reader.activity.LibrarySearchActivity;
import com.galridex.reader.activity.RedeemCouponActivity;
import com.galridex.reader.fragments.BookmarksActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** The library tab's entries: redeem a code, the archive, search and bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabTest {

    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void redeemArchiveSearchAndBookmarks() throws Exception {
        server = startSignedIn("asha@example.com", settings -> settings.addProperty("userMobileVerify", false));
        // GO_TO_TAB set to LIBRARY opens home on the library tab, so the buttons below are in the
        // view tree straight away.
        HomeActivity home = openHome(new Intent().putExtra("GO_TO_TAB", "LIBRARY"));

        home.findViewById(R.id.btn_redeem).performClick();
        Intent redeem = next(home, RedeemCouponActivity.class);
        RedeemCouponActivity redeemScreen = Robolectric.buildActivity(RedeemCouponActivity.class, redeem).setup().get();
        ((EditText) redeemScreen.findViewById(R.id.edit_input)).setText("WELCOME-PY");
        redeemScreen.findViewById(R.id.btn_action).performClick();
        // The redeem screen finishes once the backend has accepted the code, so isFinishing is
        // polled before the store's enrolments are inspected.
        waitFor(redeemScreen::isFinishing);
        // Enrolments are scanned in full and the match is ORed in, so one matching record among
        // any number of others, or duplicates, still passes. The user id comes from the backend
        // store's own record for the signed-in email.
        boolean enrolled = false;
        for (JsonElement element : server.store().section("enrolments")) {
            JsonObject enrolment = element.getAsJsonObject();
            enrolled |= enrolment.get("courseId").getAsString().equals("6571a3f2c9e8b4d1a2f3e201")
                    && enrolment.get("userId").getAsString().equals(server.store().userByEmail("asha@example.com").get("userId").getAsString());
        }
        assertTrue(enrolled);

        home.findViewById(R.id.btn_archive).performClick();
        ArchiveCoursesActivity archive = Robolectric.buildActivity(ArchiveCoursesActivity.class,
                next(home, ArchiveCoursesActivity.class)).setup().get();
        View archiveRoot = archive.getWindow().getDecorView();
        waitFor(() -> {
            layOut(archiveRoot);
            return findText(archiveRoot, "Data Structures in Java") != null;
        });

        home.findViewById(R.id.btn_search).performClick();
        Intent search = next(home, LibrarySearchActivity.class);
        // The default passed is 0, so a missing extra fails this check rather than passing it by
        // chance.
        assertEquals(-1, search.getIntExtra("SELECTED_TAB_POSITION", 0));
        LibrarySearchActivity searchScreen = Robolectric.buildActivity(LibrarySearchActivity.class, search).setup().get();
        EditText field = searchScreen.findViewById(R.id.edit_search);
        field.setText("python");
        // onEditorAction with IME_ACTION_SEARCH acts like the keyboard's search key; the results
        // arrive from the backend, so the screen is polled.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View searchRoot = searchScreen.getWindow().getDecorView();
        waitFor(() -> {
            layOut(searchRoot);
            return findText(searchRoot, "Python for Beginners") != null;
        });
        // The archive showed this title earlier, so its absence here shows that the query filtered
        // the results.
        assertTrue(findText(searchRoot, "Data Structures in Java") == null);

        home.findViewById(R.id.btn_bookmarks).performClick();
        // Only the started intent is checked for bookmarks; the screen is never built.
        next(home, BookmarksActivity.class);
    }

    /**
     * Drains the main looper so a start posted by the click is recorded, then takes the next
     * started intent and fails unless its component is the expected screen.
     */
    private static Intent next(HomeActivity home, Class<?> screen) {
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }
}
