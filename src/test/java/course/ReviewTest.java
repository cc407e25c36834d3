/*
 * Robolectric tests that rate and review a course from its contents screen and check the result on
 * the backend and on the review detail screen. setUp signs in against a fresh BackendServer, and
 * tearDown closes the course screens and then stops that server. The first test opens the review
 * bottom sheet, sets a rating with a touch on the star bar, enters text and posts it. It then
 * reads the rating back from the backend store and finds the text on ReviewDetailActivity. The
 * second test recreates the activity while the sheet is open and expects the sheet to come back.
 * sheet and ratingOnServer are lookups that return null or 0 until there is something to find.
 */
package course;

import static backend.TestApp.waitFor;
import static course.CourseContentsTest.courseIntent;
import static course.CourseContentsTest.open;
import static course.CourseTestSupport.DATA_SCIENCE;
import static course.CourseTestSupport.USER_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.activity.ReviewDetailActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.idlestar.ratingstar.RatingStarView;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import activespeaker.ReviewBottomSheet;
import backend.BackendServer;

/** Rating and reviewing a course from its contents, then seeing the review on the course's reviews. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    /**
     * Replaced in each setUp, so every test talks to its own signed-in backend.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = CourseTestSupport.startSignedIn();
    }

    @After
    public void tearDown() {
        // Course screens opened through CourseContentsTest.open are closed before the backend they
        // were started against stops.
        CourseContentsTest.closeAll();
        server.stop();
    }

    /**
     * Returns the first ReviewBottomSheet among the activity's fragments, or null while none is
     * attached; callers poll it inside waitFor, so null means "not shown yet" rather than a
     * failure.
     */
    private static ReviewBottomSheet sheet(CourseTocActivity2 activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ReviewBottomSheet) {
                return (ReviewBottomSheet) fragment;
            }
        }
        return null;
    }

    /**
     * Scans the store's courseReviews section for the first review whose userId is USER_ID and
     * returns its rating; 0 when there is no such review, which fails the assertion that expects
     * 4.
     */
    private int ratingOnServer() {
        for (JsonElement element : server.store().section("courseReviews")) {
            JsonObject review = element.getAsJsonObject();
            if (review.get("userId").getAsString().equals(USER_ID)) {
                return review.get("rating").getAsInt();
            }
        }
        return 0;
    }

    @Test
    public void reviewIsPostedAndShownOnTheCourse() throws Exception {
        CourseTocActivity2 activity = open(courseIntent(DATA_SCIENCE));
        View addReview = activity.findViewById(R.id.ib_add_review);
        assertEquals(View.VISIBLE, addReview.getVisibility());
        // The button can be visible before its listener is set, and a click before then would do
        // nothing.
        waitFor(addReview::hasOnClickListeners);
        addReview.performClick();
        // The fragment can be attached before its view exists, so both are checked before the view
        // is used below.
        waitFor(() -> sheet(activity) != null && sheet(activity).getView() != null);
        View sheetView = sheet(activity).getView();

        RatingStarView stars = sheetView.findViewById(R.id.add_user_rating_bar);
        // Gives the star bar a 500 by 100 px frame; without a layout it has no width for a touch
        // position to fall in.
        stars.layout(0, 0, 500, 100);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at x=350 (70% of the 500 px width) and y=50 (the vertical middle) is
        // the touch this test expects to give 4 stars, as checked after posting.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 350, 50, 0));
        // Runs what the touch posted to the main looper before the text is entered and the review
        // is posted.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ((android.widget.EditText) sheetView.findViewById(R.id.add_review_edit_text)).setText("Clear examples, good pace.");
        sheetView.findViewById(R.id.post_review_button).performClick();

        // The "rating submitted" panel is the sign that the post has finished, so the backend is
        // read only after it shows.
        waitFor(() -> sheetView.findViewById(R.id.ll_rating_submitted).getVisibility() == View.VISIBLE);
        assertEquals(4, ratingOnServer());

        // The detail screen is built directly with the course id and IS_MY_REVIEW set, instead of
        // being reached through the UI.
        Intent reviews = new Intent(activity, ReviewDetailActivity.class)
                .putExtra("COURSE_ID", DATA_SCIENCE)
                .putExtra("IS_MY_REVIEW", true);
        ReviewDetailActivity detail = Robolectric.buildActivity(ReviewDetailActivity.class, reviews).setup().get();
        waitFor(() -> CourseTestSupport.texts(detail).contains("Clear examples, good pace."));
        assertTrue(CourseTestSupport.texts(detail).contains("Your review"));
        // The 4-star rating is expected to be shown as "4.0".
        assertTrue(CourseTestSupport.texts(detail).contains("4.0"));
    }

    @Test
    public void theReviewSheetIsShownAgainWhenTheCourseIsRecreated() throws Exception {
        // The controller is kept, unlike with open, because recreate needs it.
        ActivityController<CourseTocActivity2> controller =
                Robolectric.buildActivity(CourseTocActivity2.class, courseIntent(DATA_SCIENCE)).setup();
        CourseTocActivity2 activity = controller.get();
        View addReview = activity.findViewById(R.id.ib_add_review);
        waitFor(addReview::hasOnClickListeners);
        addReview.performClick();
        waitFor(() -> sheet(activity) != null && sheet(activity).getView() != null);

        // recreate gives a new activity instance, so the sheet is looked up again on the new
        // instance and not on the old one.
        CourseTocActivity2 rotated = controller.recreate().get();
        waitFor(() -> sheet(rotated) != null && sheet(rotated).getView() != null);
        assertNotNull(sheet(rotated).getView().findViewById(R.id.post_review_button));
        // Destroyed here because this controller was built directly rather than through open.
        controller.destroy();
    }
}
