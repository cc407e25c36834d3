/*
 * With a scenes key set on the backend, checks that the community tab is opened as a web fragment.
 * Home is opened on the COMMUNITY_CHAT tab with a waiting link. The test polls the fragment
 * manager until a CommunityWebFragment is added, since its address comes back from the backend. It
 * then checks the URL argument against the server's domain and the passed link, and checks that
 * the community token matches the session id.
 */
package home;

import static backend.TestApp.startSignedIn;
import static backend.TestApp.waitFor;
import static home.HomeTestSupport.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import screens.CommunityWebFragment;

/**
 * With a scene key the community is a web screen: HomeViewModel asks the backend for its address
 * (and the community token), and a community link waiting from a notification is passed on.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneCommunityTest {

    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void communityTabOpensTheScenesAddress() throws Exception {
        // The scenesKey setting is what makes the community tab load a web address rather than
        // another screen.
        server = startSignedIn("asha@example.com", settings -> settings.addProperty("scenesKey", "acme-scenes"));
        HomeActivity home = openHome(new Intent().putExtra("GO_TO_TAB", "COMMUNITY_CHAT").putExtra("link", "/posts/7"));

        // The one-element array lets the polling lambda hand back the fragment, since locals
        // captured by a lambda must stay effectively final.
        CommunityWebFragment[] web = new CommunityWebFragment[1];
        waitFor(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof CommunityWebFragment) web[0] = (CommunityWebFragment) fragment;
            }
            return web[0] != null;
        });
        String url = web[0].requireArguments().getString("URL");
        // The prefix ties the address to this test server's domain. The suffix shows the link
        // extra passed through as redirect_uri exactly as given.
        assertTrue(url, url.startsWith("https://" + server.domain() + "/community/scenes?space="));
        assertTrue(url, url.endsWith("&redirect_uri=/posts/7"));
        assertEquals(ApplicationLevel.getInstance().getSessionId(), ApplicationLevel.getInstance().getCommunityToken());
    }
}
