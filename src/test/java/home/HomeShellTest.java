/*
 * Drives the home activity's tab shell against a signed-in test backend. The test waits for the
 * store feed to render, opens and closes the side drawer, switches bottom tabs, and then unwinds
 * back presses through the tab history. Every step that depends on the network or an animation is
 * polled with waitFor, and each poll lays the decor view out again so newly bound rows become
 * searchable. The visible helper finds the current tab by container id and hidden flag. That only
 * works while tabs share frame_container and are hidden rather than removed. The server field is
 * set at the start of the test and stopped after it.
 */
package home;

import static backend.TestApp.layOut;
import static backend.TestApp.startSignedIn;
import static backend.TestApp.waitFor;
import static home.HomeTestSupport.findText;
import static home.HomeTestSupport.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.home.fragments.StoreFragment;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import app.fragments.LibraryFragment;
import backend.BackendServer;
import screens.AccountFragment;

/** The tab shell: the store's feed from the backend, the other tabs, the drawer and back history. */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {

    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void tabsDrawerAndBackHistory() throws Exception {
        // The backend for this user has userMobileVerify turned off. PostLoginChecksTest leaves it
        // on, and there the library tab starts a phone check.
        server = startSignedIn("asha@example.com", settings -> settings.addProperty("userMobileVerify", false));
        HomeActivity home = openHome(new Intent());
        View root = home.getWindow().getDecorView();
        // Lists only create their rows during layout, so each poll lays the tree out before
        // searching for the course title that the backend's feed supplies.
        waitFor(() -> {
            layOut(root);
            return findText(root, "Python for Beginners") != null;
        });
        assertEquals(R.id.home, home.binding.bottomNavigation.getSelectedItemId());
        assertTrue(visible(home) instanceof StoreFragment);
        assertNotNull(findText(root, "Popular courses"));

        // idleFor advances the main looper clock by 100 ms and computeScroll steps the drawer's
        // settle animation, so every poll moves the slide on until isDrawerOpen reports true.
        home.findViewById(R.id.ib_menu).performClick();
        waitFor(() -> {
            layOut(root);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            home.binding.drawerLayout.computeScroll();
            return home.binding.drawerLayout.isDrawerOpen(GravityCompat.START);
        });
        // The drawer header was off-screen until the drawer opened, so it is laid out again before
        // its text is searched.
        layOut(root);
        assertNotNull(findText(root, "Asha Rao"));
        // Back while the drawer is open only closes the drawer; the same polling runs the closing
        // slide to its end before any tab is touched.
        home.onBackPressed();
        waitFor(() -> {
            layOut(root);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            home.binding.drawerLayout.computeScroll();
            return !home.binding.drawerLayout.isDrawerOpen(GravityCompat.START);
        });

        // setSelectedItemId fires the navigation listener, and idling the main looper runs the
        // fragment transaction that shows the chosen tab.
        home.binding.bottomNavigation.setSelectedItemId(R.id.library);
        ShadowLooper.idleMainLooper();
        assertTrue(visible(home) instanceof LibraryFragment);
        home.binding.bottomNavigation.setSelectedItemId(R.id.account);
        ShadowLooper.idleMainLooper();
        assertTrue(visible(home) instanceof AccountFragment);
        layOut(root);
        assertNotNull(findText(root, "asha@example.com"));

        // Back presses replay the tab history in reverse, account to library to home, and each one
        // restores both the selected bottom item and the shown fragment.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.library, home.binding.bottomNavigation.getSelectedItemId());
        assertTrue(visible(home) instanceof LibraryFragment);
        home.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.home, home.binding.bottomNavigation.getSelectedItemId());
        assertTrue(visible(home) instanceof StoreFragment);
    }

    /** The tab fragment shown in the main frame. */
    static Fragment visible(HomeActivity home) {
        // getFragments lists the added fragments, and the first one in frame_container that is not
        // hidden is returned. Null when every tab there is hidden, which makes the instanceof
        // assertions fail.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.frame_container && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }
}
