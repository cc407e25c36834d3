/*
 * Walks the blog from the category list to a post. Each screen is built with Robolectric and
 * polled until the expected text appears. The text is then tapped and the intent the screen
 * started is checked. The category list screen is built from the very intent the blog screen
 * started, so it receives the same category extra.
 */
package home;

import static backend.TestApp.layOut;
import static backend.TestApp.startSignedIn;
import static backend.TestApp.waitFor;
import static home.HomeTestSupport.findText;
import static home.HomeTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.galridex.reader.activity.BlogsCategoryListActivity;
import com.galridex.reader.activity.LoginLogoutWebViewActivity;
import com.galridex.reader.home.activities.BlogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The blog: its categories from the backend, a category's posts, a post in the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {

    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void categoriesToPostsToPage() throws Exception {
        // The settings callback leaves the backend's default settings unchanged.
        server = startSignedIn("asha@example.com", settings -> { });
        BlogActivity blog = Robolectric.buildActivity(BlogActivity.class).setup().get();
        View root = blog.getWindow().getDecorView();
        waitFor(() -> {
            // Layout is redone on every poll, so rows that arrive after the backend answers are
            // laid out before the search.
            layOut(root);
            return findText(root, "Study tips") != null;
        });
        tap(findText(root, "Study tips"));
        Intent list = shadowOf(blog).getNextStartedActivity();
        assertEquals(BlogsCategoryListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Study tips", list.getStringExtra("category"));

        BlogsCategoryListActivity posts = Robolectric.buildActivity(BlogsCategoryListActivity.class, list).setup().get();
        View postsRoot = posts.getWindow().getDecorView();
        waitFor(() -> {
            layOut(postsRoot);
            return findText(postsRoot, "Taking better notes") != null;
        });
        tap(findText(postsRoot, "Taking better notes"));
        // A post opens the in-app browser activity, with the post's address passed in the URL
        // extra.
        Intent page = shadowOf(posts).getNextStartedActivity();
        assertEquals(LoginLogoutWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://blog.acmelearn.example/better-notes", page.getStringExtra("URL"));
    }
}
