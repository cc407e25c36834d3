/*
 * Opens the discussion screen for a course and waits for the seeded posts to appear. It then posts
 * a new one through the input and button, and checks it both on screen under the signed-in user's
 * name and in the server's courseDiscussions section.
 */
package course;

import static backend.TestApp.waitFor;
import static course.CourseTestSupport.DATA_SCIENCE;
import static course.CourseTestSupport.texts;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.galridex.reader.activity.CourseItemDiscussionActivity;
import com.google.gson.JsonElement;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** A course's discussion: its posts, and a new one started from the screen. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = CourseTestSupport.startSignedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsPostsAndStartsANewOne() throws Exception {
        // ITEM_ID is an empty string, so only COURSE_ID identifies the discussion to load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseItemDiscussionActivity.class)
                .putExtra("ITEM_ID", "")
                .putExtra("ITEM_TITLE", "Discussions")
                .putExtra("COURSE_ID", DATA_SCIENCE);
        CourseItemDiscussionActivity activity = Robolectric.buildActivity(CourseItemDiscussionActivity.class, intent).setup().get();
        waitFor(() -> texts(activity).contains("Which tool do you use for charts?"));
        assertTrue(texts(activity).contains("Ravi Kumar"));

        ((EditText) activity.findViewById(R.id.post_input)).setText("Is there a chart cheat sheet?");
        activity.findViewById(R.id.post_button).performClick();
        // The name and text are joined by a newline because texts ends every TextView with one, so
        // this matches the author line directly followed by the new post's body.
        waitFor(() -> texts(activity).contains("Asha Rao\nIs there a chart cheat sheet?"));
        // Any stored post with exactly this text counts; the flag is OR-ed over the whole section
        // instead of stopping at the first match.
        boolean stored = false;
        for (JsonElement post : server.store().section("courseDiscussions")) {
            stored |= post.getAsJsonObject().get("text").getAsString().equals("Is there a chart cheat sheet?");
        }
        assertTrue(stored);
    }
}
