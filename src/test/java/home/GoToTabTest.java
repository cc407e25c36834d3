/*
 * Opens a fresh home screen for each HomeTab value, passing the constant's name in the GO_TO_TAB
 * extra, and checks where it lands. STORE and LIBRARY only change the selected bottom navigation
 * item. The other values start a screen, or a view intent for the social links set in the footer
 * settings, and some of those intents carry flag extras. LOGOUT is checked last; it sends the user
 * to login and leaves the stored session token empty.
 */
package home;

import static backend.TestApp.startSignedIn;
import static home.HomeTestSupport.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.community.activities.MessageActivity;
import com.galridex.reader.activity.OrderDetailsActivity;
import com.galridex.reader.fragments.ReferNEarnActivity;
import com.galridex.reader.home.activities.AboutUsActivity;
import com.galridex.reader.home.activities.AffiliateActivity;
import com.galridex.reader.home.activities.BlogActivity;
import com.galridex.reader.home.activities.ContactUsActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.onboarding.activities.LoginActivity;
import com.google.gson.JsonObject;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.assessment.UserSession2;
import backend.BackendServer;
import tabs.HomeTab;

/** GO_TO_TAB: each HomeTab value opens its place from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class GoToTabTest {

    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void eachTabOpensItsPlace() throws Exception {
        // Chat and messaging are switched on for the two community values, and the footer supplies
        // the three social links checked below.
        server = startSignedIn("asha@example.com", settings -> {
            settings.addProperty("userMobileVerify", false);
            settings.addProperty("chat", true);
            settings.addProperty("messaging", true);
            JsonObject footer = new JsonObject();
            footer.addProperty("fbPage", "https://facebook.example/acme");
            footer.addProperty("instaPage", "https://instagram.example/acme");
            footer.addProperty("twitterPage", "https://twitter.example/acme");
            settings.add("footerOptions", footer);
        });

        // STORE selects the home item of the bottom navigation.
        assertEquals(R.id.home, go(HomeTab.STORE).binding.bottomNavigation.getSelectedItemId());
        assertEquals(R.id.library, go(HomeTab.LIBRARY).binding.bottomNavigation.getSelectedItemId());
        assertStarted(go(HomeTab.ABOUT), AboutUsActivity.class);
        assertStarted(go(HomeTab.BLOGS), BlogActivity.class);
        assertStarted(go(HomeTab.HELP), ContactUsActivity.class);
        assertLink(go(HomeTab.FACEBOOK), "https://facebook.example/acme");
        assertLink(go(HomeTab.INSTAGRAM), "https://instagram.example/acme");
        assertLink(go(HomeTab.TWITTER), "https://twitter.example/acme");
        assertStarted(go(HomeTab.COMMUNITY), MessageActivity.class);
        // COMMUNITY_CHAT opens the same MessageActivity as COMMUNITY, but its intent is marked as
        // coming from a notification.
        Intent chat = assertStarted(go(HomeTab.COMMUNITY_CHAT), MessageActivity.class);
        assertTrue(chat.getBooleanExtra("IS_NOTIFICATION", false));
        Intent order = assertStarted(go(HomeTab.ORDER_DETAILS), OrderDetailsActivity.class);
        assertTrue(order.getBooleanExtra("is_login", false));
        assertStarted(go(HomeTab.AFFILIATE), AffiliateActivity.class);
        assertStarted(go(HomeTab.REFERRERS), ReferNEarnActivity.class);

        // Kept last, because every earlier call opens home with the session created by
        // startSignedIn, and LOGOUT empties it.
        assertStarted(go(HomeTab.LOGOUT), LoginActivity.class);
        assertTrue(UserSession2.get(RuntimeEnvironment.getApplication()).getString("session_auth_tocken").isEmpty());
    }

    private static HomeActivity go(HomeTab tab) {
        // Each call builds its own HomeActivity, so intents started by earlier calls never mix
        // into this one's checks.
        return openHome(new Intent().putExtra("GO_TO_TAB", tab.name()));
    }

    private static Intent assertStarted(Activity from, Class<?> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // The message names the expected screen, so a failure shows which value opened nothing.
        assertNotNull(screen.getSimpleName() + " was not opened", started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Links leave the app as view intents; a value that starts nothing fails here with an
     * exception.
     */
    private static void assertLink(Activity from, String url) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }
}
