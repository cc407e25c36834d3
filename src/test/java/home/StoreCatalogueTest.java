/*
 * Walks the older store: the catalogue list, then a course's details, and then either the cart or
 * the library. The first test opens home with newStore off, waits for the catalogue to load and
 * taps a course row. It builds the details screen from the captured intent and adds the course to
 * the cart. The second test opens a free ebook's details directly and enrols. It uses the
 * backend's recent-books list as a before and after check.
 */
package home;

import static backend.TestApp.layOut;
import static backend.TestApp.startSignedIn;
import static backend.TestApp.waitFor;
import static home.HomeTestSupport.findText;
import static home.HomeTestSupport.openHome;
import static home.HomeTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galridex.reader.activity.BillingDetailsActivity;
import com.galridex.reader.activity.CourseDetailsActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

import backend.BackendServer;
import network.HttpClient;
import utility.CartDbHelper;

/** The store's catalogue (older store), page by page, to a course's details and into the cart or the library. */
@RunWith(RobolectricTestRunner.class)
public class StoreCatalogueTest {

    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void catalogueToCourseDetailsToCart() throws Exception {
        // newStore false selects the older catalogue that this test reads.
        server = startSignedIn("asha@example.com", settings -> settings.addProperty("newStore", false));
        HomeActivity home = openHome(new Intent());
        View root = home.getWindow().getDecorView();
        // The poll ends once this title is on screen; the row tapped below comes from the same
        // loaded list.
        waitFor(() -> {
            layOut(root);
            return findText(root, "Organic Chemistry Crash Course") != null;
        });

        // tap climbs from the title TextView to the row's click handler. The details intent names
        // the course by its web slug in COURSE_WEB_URL.
        tap(findText(root, "Python for Beginners"));
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("python-for-beginners", details.getStringExtra("COURSE_WEB_URL"));

        CourseDetailsActivity screen = Robolectric.buildActivity(CourseDetailsActivity.class, details).setup().get();
        TextView action = screen.findViewById(R.id.btn_action);
        // The action button stays hidden until the course has loaded from the backend, so its
        // visibility marks the moment when the price and label can be read.
        waitFor(() -> action.getVisibility() == View.VISIBLE);
        assertEquals("₹499", ((TextView) screen.findViewById(R.id.course_price)).getText().toString());
        assertEquals("Add to cart", action.getText().toString());
        // The click starts BillingDetailsActivity without any looper idling, and it has already
        // written the course as the cart database's first item.
        action.performClick();
        Intent checkout = shadowOf(screen).getNextStartedActivity();
        assertNotNull(checkout);
        assertEquals(BillingDetailsActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("Python for Beginners", CartDbHelper.getInstance(screen).getCartItems().get(0).getItemName());
    }

    @Test
    public void freeEbookIsAddedToTheEbookList() throws Exception {
        server = startSignedIn("asha@example.com", settings -> settings.addProperty("newStore", false));
        // The details screen is built straight from an intent naming a book slug, without going
        // through home.
        Intent details = new Intent().putExtra("COURSE_WEB_URL", "kitchen-chemistry").putExtra("ITEM_TYPE", "book");
        CourseDetailsActivity screen = Robolectric.buildActivity(CourseDetailsActivity.class, details).setup().get();
        TextView action = screen.findViewById(R.id.btn_action);
        waitFor(() -> action.getVisibility() == View.VISIBLE);
        assertEquals("Enrol for free", action.getText().toString());
        // This baseline proves that the later presence of the title in books/recent comes from the
        // enrolment.
        assertFalse(HttpClient.get("books/recent", new HashMap<>()).getBody().contains("Kitchen Chemistry"));
        action.performClick();
        // ProgressDialog is itself an AlertDialog, so a progress dialog shown during the request
        // would also be the latest one; the wait holds out for a non-progress dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // Confirming the dialog and idling the looper leads to HomeActivity being started with
        // GO_TO_SUB_TAB set to "All eBooks".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent library = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), library.getComponent().getClassName());
        assertEquals("All eBooks", library.getStringExtra("GO_TO_SUB_TAB"));
        assertTrue(HttpClient.get("books/recent", new HashMap<>()).getBody().contains("Kitchen Chemistry"));
    }
}
