/*
 * Drives the store home feed and its view-all screen against the backend's seeded catalogue. The
 * first test waits for category, course and package cards and checks the counts on them. It then
 * opens a category, narrows its list with a sub-category chip and opens a course. The second test
 * empties one category's course list in the store before home loads, and checks that the card
 * still appears with a zero count.
 */
package home;

import static backend.TestApp.layOut;
import static backend.TestApp.startSignedIn;
import static backend.TestApp.waitFor;
import static home.HomeTestSupport.findText;
import static home.HomeTestSupport.openHome;
import static home.HomeTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galridex.reader.activity.CourseDetailsActivity;
import com.galridex.reader.entities.StoreCategoryEntity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.home.torvobex.TorvoBexCourseViewAllActivity;
import com.google.gson.JsonArray;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.assessment.IntentKeys;
import backend.BackendServer;

/**
 * The home feed (new store): category cards and course rows from the backend; a category opens
 * all its courses, narrowed by its sub-category chips; a package card counts its courses; a course
 * card opens the course.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void feedCategoryChipsAndCourse() throws Exception {
        server = startSignedIn("asha@example.com", settings -> { });
        HomeActivity home = openHome(new Intent());
        View root = home.getWindow().getDecorView();
        waitFor(() -> {
            layOut(root);
            return findText(root, "Programming") != null && findText(root, "Python for Beginners") != null
                    && findText(root, "Career Track") != null;
        });
        // "2 courses" is a category card's plural count label; compare "0 course" for the empty
        // category in the second test.
        assertNotNull(findText(root, "2 courses"));
        // the package card counts the package's three courses: two covers, then "+1 more"
        assertEquals("3", ((TextView) root.findViewById(R.id.courses_count_text)).getText().toString());
        assertNotNull(findText(root, "+1 more"));

        tap(findText(root, "Programming"));
        Intent all = shadowOf(home).getNextStartedActivity();
        assertEquals(TorvoBexCourseViewAllActivity.class.getName(), all.getComponent().getClassName());
        // The category is passed as a serializable entity under IntentKeys.categoryEntity.
        StoreCategoryEntity category = (StoreCategoryEntity) all.getSerializableExtra(IntentKeys.categoryEntity);
        assertEquals("Programming", category.getTitle());

        // Built from the started intent, so it shows the category chosen on home.
        TorvoBexCourseViewAllActivity viewAll = Robolectric.buildActivity(TorvoBexCourseViewAllActivity.class, all)
                .setup().get();
        View allRoot = viewAll.getWindow().getDecorView();
        waitFor(() -> {
            layOut(allRoot);
            return findText(allRoot, "Java") != null && findText(allRoot, "Python for Beginners") != null;
        });
        // A course from outside the chosen category is not listed.
        assertNull(findText(allRoot, "Organic Chemistry Crash Course"));

        tap(findText(allRoot, "Java"));
        // Choosing the Java chip narrows the list, and the wait ends only once Python for
        // Beginners is gone and Data Structures in Java remains.
        waitFor(() -> {
            layOut(allRoot);
            return findText(allRoot, "Python for Beginners") == null && findText(allRoot, "Data Structures in Java") != null;
        });
        tap(findText(allRoot, "Data Structures in Java"));
        Intent course = shadowOf(viewAll).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), course.getComponent().getClassName());
        // The course is identified by its web slug in COURSE_WEB_URL.
        assertEquals("data-structures-in-java", course.getStringExtra("COURSE_WEB_URL"));
    }

    @Test
    public void categoryWithoutCoursesShowsItsCard() throws Exception {
        server = startSignedIn("asha@example.com", settings -> { });
        // Gson's add replaces the category's existing courseIds with an empty array, and it is
        // done before home opens so the feed is loaded after the change.
        server.store().find("storeCategories", "title", "Science").add("courseIds", new JsonArray());
        HomeActivity home = openHome(new Intent());
        View root = home.getWindow().getDecorView();
        waitFor(() -> {
            layOut(root);
            return findText(root, "Science") != null;
        });
        // With zero courses the label stays singular, "0 course", unlike "2 courses".
        assertNotNull(findText(root, "0 course"));
    }
}
