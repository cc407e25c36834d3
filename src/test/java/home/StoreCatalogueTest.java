package home;

import static home.HomeTestSupport.findText;
import static home.HomeTestSupport.layOut;
import static home.HomeTestSupport.openHome;
import static home.HomeTestSupport.startSignedIn;
import static home.HomeTestSupport.tap;
import static home.HomeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import backend.BackendServer;
import utility.CartDbHelper;

/** The store's catalogue (older store), page by page, to a course's details and into the cart. */
@RunWith(RobolectricTestRunner.class)
public class StoreCatalogueTest {

    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void catalogueToCourseDetailsToCart() throws Exception {
        server = startSignedIn("asha@example.com", settings -> settings.addProperty("newStore", false));
        HomeActivity home = openHome(new Intent());
        View root = home.getWindow().getDecorView();
        waitFor(() -> {
            layOut(root);
            return findText(root, "Organic Chemistry Crash Course") != null;
        });

        tap(findText(root, "Python for Beginners"));
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("python-for-beginners", details.getStringExtra("COURSE_WEB_URL"));

        CourseDetailsActivity screen = Robolectric.buildActivity(CourseDetailsActivity.class, details).setup().get();
        TextView action = screen.findViewById(R.id.btn_action);
        waitFor(() -> action.getVisibility() == View.VISIBLE);
        assertEquals("₹499", ((TextView) screen.findViewById(R.id.course_price)).getText().toString());
        assertEquals("Add to cart", action.getText().toString());
        action.performClick();
        Intent checkout = shadowOf(screen).getNextStartedActivity();
        assertNotNull(checkout);
        assertEquals(BillingDetailsActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("Python for Beginners", CartDbHelper.getInstance(screen).getCartItems().get(0).getItemName());
    }
}
