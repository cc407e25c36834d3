/*
 * Opens the wishlist for the first user, waits for its two rows, and taps the second row to check
 * which course screen it starts.
 */
package purchases;

import static backend.TestApp.layOut;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static purchases.PurchasesTestSupport.startSignedIn;
import static purchases.PurchasesTestSupport.waitFor;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.CourseDetailsActivity;
import com.galridex.reader.activity.MyWishListActivity;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The wishlist shows the user's wished courses; tapping one opens that course. */
@RunWith(RobolectricTestRunner.class)
public class WishListTest {

    private BackendServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tapOpensCourse() throws Exception {
        server = startSignedIn("asha@example.com");
        MyWishListActivity activity = Robolectric.buildActivity(MyWishListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Rows load asynchronously, and the list is laid out so that position 1 has a view holder
        // to click.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        layOut(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Robolectric records the started intent instead of launching it; the course is passed by
        // its web slug in COURSE_WEB_URL.
        Intent course = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("organic-chemistry-crash-course", course.getStringExtra("COURSE_WEB_URL"));
    }
}
