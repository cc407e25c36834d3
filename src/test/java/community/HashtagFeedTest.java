/*
 * Checks that a hashtag deep link resolves through the package manager to the trending-feeds
 * screen. It then builds that screen with the same link and waits for the two posts carrying the
 * hashtag, with the action bar titled with a leading #.
 */
package community;

import static backend.TestApp.startSignedIn;
import static backend.TestApp.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.TrendingFeedsActivity;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** A hashtag's feed opened from its deep link shows the posts carrying that hashtag. */
@RunWith(RobolectricTestRunner.class)
public class HashtagFeedTest {

    private BackendServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void deepLinkOpensHashtagFeed() throws Exception {
        server = startSignedIn("asha@example.com", settings -> { });
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("com.witbox.courses://hashtag/maths"));
        // Resolution goes through the manifest's intent filters, so this fails if no screen
        // declares the link's scheme and host.
        ResolveInfo target = ApplicationLevel.getInstance().getPackageManager().resolveActivity(link, 0);
        assertEquals(TrendingFeedsActivity.class.getName(), target.activityInfo.name);

        // setClassName makes the intent explicit for Robolectric while keeping the data URI, the
        // only place the hashtag is carried.
        TrendingFeedsActivity activity = Robolectric.buildActivity(TrendingFeedsActivity.class,
                link.setClassName(target.activityInfo.packageName, target.activityInfo.name)).setup().get();
        RecyclerView list = activity.findViewById(R.id.discussion_vertical_list);
        // Two is the number of seeded posts tagged maths.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("#maths", activity.getSupportActionBar().getTitle().toString());
    }
}
