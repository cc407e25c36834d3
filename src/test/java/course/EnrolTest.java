/*
 * Runs the add-to-library task twice for a paid course. With no purchase on record, it expects the
 * failure toast and a 403 for the course contents. After a purchase is inserted straight into the
 * server store, it expects the success dialog and a 200. The guide activity serves only as the
 * host context for the task and its dialogs.
 */
package course;

import static backend.TestApp.waitFor;
import static course.CourseTestSupport.PAID_COURSE;
import static course.CourseTestSupport.USER_ID;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.galridex.reader.activity.CourseGuideActivity;
import com.galridex.reader.entities.BookEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.witbox.courses.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import app.assessment.AddItemTask;
import app.assessment.AppUtils;
import app.assessment.UserSession2;
import backend.BackendServer;
import network.HttpClient;

/** Adding a paid course to the library: refused (and the course stays locked) until it is bought. */
@RunWith(RobolectricTestRunner.class)
public class EnrolTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = CourseTestSupport.startSignedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns only the status code of the contents request, so access is judged by 403 versus 200.
     */
    private static int contentsStatus() throws Exception {
        return HttpClient.get("courses/" + PAID_COURSE + "/get", new HashMap<>(), true).getStatusCode();
    }

    @Test
    public void paidCourseNeedsAPurchase() throws Exception {
        CourseGuideActivity host = Robolectric.buildActivity(CourseGuideActivity.class).setup().get();
        // The course entity is built from a minimal JSON holding only id, title and price, with an
        // empty string as the last argument.
        BookEntity course = AppUtils.parseBookEntity(UserSession2.get(host),
                new JSONObject().put("id", PAID_COURSE).put("title", "Python for Beginners").put("price", "499"), "");

        new AddItemTask(host, false, course, "addCourse").execute();
        String failed = host.getString(R.string.somethingwentwrong);
        // The refusal shows only as a toast carrying the generic error string; the task runs
        // asynchronously, so the test polls for it.
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(403, contentsStatus());

        JsonObject item = new JsonObject();
        item.addProperty("id", PAID_COURSE);
        item.addProperty("type", "course");
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject purchase = new JsonObject();
        purchase.addProperty("userId", USER_ID);
        purchase.addProperty("ORDERID", "order_test_1");
        purchase.add("items", items);
        // The purchase goes into the store's purchases section directly instead of through a
        // payment flow. It ties the user id to an items array holding this course with type
        // course.
        server.store().section("purchases").add(purchase);

        new AddItemTask(host, false, course, "addCourse").execute();
        // The task first shows a ProgressDialog, which is itself an AlertDialog, so the wait
        // ignores it and holds until the latest dialog is a plain AlertDialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // The expected message is the library string formatted with the course label.
        assertEquals(host.getString(R.string.adding_item_to_library_msg, host.getString(R.string.course_label)),
                shadowOf(done).getMessage().toString());
        assertEquals(200, contentsStatus());
    }
}
