/*
 * Robolectric tests that sign in against a backend whose settings each test adjusts, open
 * HomeActivity as after a sign-up, and go through the checks that follow. Dialogs are located as
 * fragments by find, which first lets the main looper run. acceptConsent completes the marketing
 * consent dialog and waits until the backend's user record holds the consent. The first test
 * expects this order: terms of use, consent, checkout of the pending membership, the required
 * profile field, then phone verification. The second recreates the activity while consent is
 * showing and checks the sign_up event that the middleware from trackedEvents captured.
 */
package home;

import static backend.TestApp.startSignedIn;
import static backend.TestApp.waitFor;
import static home.HomeTestSupport.openHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.OrderDetailsActivity;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.home.fragments.MarketingConsentDialog;
import com.galridex.reader.onboarding.activities.CustomFieldsActivity;
import com.galridex.reader.onboarding.activities.EmailPhoneLoginActivity;
import com.google.gson.JsonObject;
import com.segment.analytics.Analytics;
import com.segment.analytics.integrations.TrackPayload;
import com.witbox.courses.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.assessment.UserSession2;
import backend.BackendServer;
import screens.TermsOfUseDialog;
import utility.PendingState;

/** The checks after a sign-in: terms of use, marketing consent, a pending membership, the profile. */
@RunWith(RobolectricTestRunner.class)
public class PostLoginChecksTest {

    /**
     * Set by startSignedIn in each test; stop shuts it down after the test.
     */
    private BackendServer server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void termsConsentMembershipAndProfile() throws Exception {
        // Requires terms version 2 and marketing consent, and defines one required custom field,
        // "city", given as a JSON string.
        server = startSignedIn("asha@example.com", settings -> {
            settings.addProperty("termsOfUseVersion", 2);
            settings.addProperty("marketingConsentRequired", true);
            settings.addProperty("customFields", "[{\"key\":\"city\",\"label\":\"City\",\"required\":true}]");
        });
        // The store's live user object, so the waits below see the backend's writes to it.
        JsonObject asha = server.store().userByEmail("asha@example.com");

        // Set before home opens, so home is expected to start checkout for it once the checks
        // before it are done.
        PendingState.INSTANCE.setPendingMembership("monthly");
        HomeActivity home = openHome(new Intent().putExtra("IS_SIGN_UP", true).putExtra("IS_SOCIAL_LOGIN", true)
                .putExtra("group", "google"));

        TermsOfUseDialog terms = find(home, TermsOfUseDialog.class);
        assertNotNull(terms);
        ((AlertDialog) terms.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting writes the terms version to the backend first; the local session is checked
        // afterwards.
        waitFor(() -> asha.has("termsOfUseVersion"));
        assertEquals(2, asha.get("termsOfUseVersion").getAsInt());
        waitFor(() -> UserSession2.get(home).getUserInt("termsOfUseVersion", 0) == 2);

        acceptConsent(home, asha);

        // The pending membership is cleared when checkout starts; the item id is the one the test
        // expects for the monthly membership.
        waitFor(() -> PendingState.INSTANCE.getPendingMembership() == null);
        Intent checkout = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("6571a3f2c9e8b4d1a2f3e402", checkout.getStringExtra("ITEM_ID"));

        // With the required city missing, opening the library sends the user to
        // CustomFieldsActivity.
        home.binding.bottomNavigation.setSelectedItemId(R.id.library);
        ShadowLooper.idleMainLooper();
        assertEquals(CustomFieldsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        UserSession2.get(RuntimeEnvironment.getApplication()).updateUserField("city", "Pune");
        // Selecting home first makes the next library selection a change again, so the checks run
        // once more now that the city is set.
        home.binding.bottomNavigation.setSelectedItemId(R.id.home);
        home.binding.bottomNavigation.setSelectedItemId(R.id.library);
        ShadowLooper.idleMainLooper();
        Intent verify = shadowOf(home).getNextStartedActivity();
        assertEquals(EmailPhoneLoginActivity.class.getName(), verify.getComponent().getClassName());
        assertTrue(verify.getBooleanExtra("IS_VERIFY_PHONE", false));
        // getNextStartedActivity consumes each intent, so null means nothing was started after
        // phone verification.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void consentAskedAgainAfterARecreateLogsTheSignUpWithItsLoginTypeAndReferral() throws Exception {
        // Only consent is required here, so the consent dialog is the first check shown.
        server = startSignedIn("asha@example.com", settings -> settings.addProperty("marketingConsentRequired", true));
        JsonObject asha = server.store().userByEmail("asha@example.com");
        List<TrackPayload> tracked = trackedEvents();

        Intent signUp = new Intent(ApplicationLevel.getInstance(), HomeActivity.class).putExtra("IS_SIGN_UP", true)
                .putExtra("IS_SOCIAL_LOGIN", true).putExtra("group", "google").putExtra("REFERRAL_CODE", "ASHA10");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, signUp).setup();
        // Consent is showing before the recreate; acceptConsent then expects it again on the new
        // instance.
        assertNotNull(find(controller.get(), MarketingConsentDialog.class));
        HomeActivity home = controller.recreate().get();

        acceptConsent(home, asha);
        // Events reach the middleware asynchronously, so the test polls the list until sign_up
        // arrives.
        waitFor(() -> tracked.stream().anyMatch(event -> event.event().equals("sign_up")));
        TrackPayload logged = tracked.stream().filter(event -> event.event().equals("sign_up")).findFirst().get();
        // The login type comes from the "group" extra and the referral code from REFERRAL_CODE.
        assertEquals("google", logged.properties().getString("method"));
        assertEquals("ASHA10", logged.properties().getString("referral_code"));
        controller.destroy();
    }

    /**
     * The app's analytics client (one per process: an earlier test's is dropped) with a middleware
     * that keeps each event the app tracks, analytics switched on.
     */
    private static List<TrackPayload> trackedEvents() throws Exception {
        ApplicationLevel app = ApplicationLevel.getInstance();
        // The analytics builder needs the INTERNET permission to be granted.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        Field singleton = Analytics.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // Clears the library's static client so that setSingletonInstance can install this test's
        // one.
        singleton.set(null, null);
        // Copy-on-write, because the middleware adds events while the test thread reads the list.
        List<TrackPayload> tracked = new CopyOnWriteArrayList<>();
        Analytics.setSingletonInstance(new Analytics.Builder(app, "consent-write-key").useSourceMiddleware(chain -> {
            // The middleware sees every payload; only track events are kept, and the chain is not
            // continued, so nothing is sent on.
            if (chain.payload() instanceof TrackPayload) {
                tracked.add((TrackPayload) chain.payload());
            }
        }).build());
        // Turned on so that the app sends its events to the client.
        app.setAnalyticsEnabled(true);
        return tracked;
    }

    /** Ticks the marketing consent dialog's box, continues, and waits for the backend to keep the consent. */
    private static void acceptConsent(HomeActivity home, JsonObject user) throws InterruptedException {
        MarketingConsentDialog consent = find(home, MarketingConsentDialog.class);
        assertNotNull(consent);
        Dialog consentDialog = consent.getDialog();
        ((CheckBox) consentDialog.findViewById(R.id.cb_consent)).setChecked(true);
        consentDialog.findViewById(R.id.btn_continue).performClick();
        waitFor(() -> user.has("marketingConsent"));
        assertTrue(user.get("marketingConsent").getAsBoolean());
    }

    private static <T extends Fragment> T find(HomeActivity home, Class<T> type) {
        // Lets pending fragment transactions run first; returns the first fragment of the given
        // type, or null.
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }
}
