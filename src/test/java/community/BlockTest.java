/*
 * Drives the community tab of the home screen against the test backend. A post is blocked from its
 * menu dialog, which shrinks the feed. The started blocked-members screen is then built from the
 * captured intent. Unblocking there empties both its list and the server's userBlocks section. The
 * server field is assigned inside the test and stopped by the @After method.
 */
package community;

import static backend.TestApp.layOut;
import static backend.TestApp.startSignedIn;
import static backend.TestApp.waitFor;
import static community.CommunityTestSupport.nextStarted;
import static community.CommunityTestSupport.root;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.BlockedUsersActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import backend.BackendServer;

/** From the home screen's community tab: blocking a member from the feed, seeing the member in the blocked list, and unblocking. */
@RunWith(RobolectricTestRunner.class)
public class BlockTest {

    /**
     * Set by the test's first call and stopped after each test; every check on stored data reads
     * this server's store.
     */
    private BackendServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void blocksListsAndUnblocksMember() throws Exception {
        // The settings lambda adds nothing, so the organisation keeps its seeded settings; other
        // tests add properties here to switch features on.
        server = startSignedIn("asha@example.com", settings -> { });
        // From the app's home screen: the community tab shows the community feed.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the work queued during setup before the tab is switched.
        ShadowLooper.idleMainLooper();
        home.binding.bottomNavigation.setSelectedItemId(R.id.community);
        // Advances the paused main looper by 300 ms so delayed work from the tab switch runs; the
        // feed view may still be missing afterwards, hence the wait that follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> home.findViewById(R.id.rv_feed) != null);
        RecyclerView feed = home.findViewById(R.id.rv_feed);
        // The later count of 4 depends on this starting count of 5 seeded posts.
        waitFor(() -> feed.getAdapter().getItemCount() == 5);
        // Without a layout pass the RecyclerView has bound no rows, and
        // findViewHolderForAdapterPosition would return null for position 2.
        layOut(root(home));

        // The third post is Ravi's: blocking him takes his post out of the feed.
        feed.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.ib_more).performClick();
        // The latest dialog is the one the more button just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_block_member).performClick();
        // 5 posts minus the blocked member's single post leaves 4.
        waitFor(() -> feed.getAdapter().getItemCount() == 4);

        home.findViewById(R.id.txt_blocked_users).performClick();
        // Robolectric only records the start, so the intent is taken from home's queue and the
        // screen is built from it explicitly.
        Intent blockedIntent = nextStarted(home, BlockedUsersActivity.class);
        BlockedUsersActivity blocked = Robolectric.buildActivity(BlockedUsersActivity.class, blockedIntent).setup().get();
        RecyclerView list = blocked.findViewById(R.id.rv_blocked_users);
        // The adapter may not be set until the load finishes, so null is checked before the count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        layOut(root(blocked));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Ravi Kumar", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());

        row.findViewById(R.id.btn_unblock).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, blocked.findViewById(R.id.ll_empty).getVisibility());
        // An empty userBlocks section shows the unblock reached the server and not only the local
        // list.
        assertEquals(0, server.store().section("userBlocks").size());
    }
}
