/*
 * Static helpers shared by test classes: two ways to sign the app in against a running
 * BackendServer, a looper-driven wait and a fixed-size layout pass. One way writes the session
 * directly, the other goes through the login call. Both write into the same ApplicationLevel and
 * UserSession2 singletons, so a sign-in stays until another helper overwrites it.
 */
package backend;

import static org.junit.Assert.fail;

import android.view.View;

import com.galridex.applicationlevel.ApplicationLevel;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.assessment.UserSession2;
import network.HttpClient;

/** What the tests of every area share: the app signed in against the backend replacement, the main looper, a layout. */
public final class TestApp {

    private TestApp() {
    }

    /**
     * Starts the server, points the app at it (custom domain) and signs the user in as the backend
     * holds them, with the organisation's settings there (changed first by the test when it needs to).
     */
    public static BackendServer startSignedIn(String email, Consumer<JsonObject> settings) throws Exception {
        BackendServer server = BackendServer.start(0);
        ApplicationLevel app = ApplicationLevel.getInstance();
        UserSession2 session = UserSession2.get(app);
        // Set before anything else, so every call made afterwards reaches this server.
        session.putString("custom_domain", server.domain());
        JsonObject orgSettings = server.store().organisation().getAsJsonObject("settings");
        // The test's changes are applied before saving, so the app sees the edited settings;
        // changes made after this line would reach only the server's copy.
        settings.accept(orgSettings);
        session.saveOrgSettings(orgSettings.toString());
        app.setOrganisationId(server.store().organisationId());
        JsonObject user = server.store().userByEmail(email);
        // No login request is made: the server mints a session for the user directly, and its
        // token becomes the app's auth token.
        app.setSessionAuthToken(server.store().newSession(user));
        app.setUserId(user.get("userId").getAsString());
        // The profile saved is the one the server builds for the user, so screens read the same
        // data the server holds.
        session.saveUserData(server.store().profile(user).toString());
        return server;
    }

    /**
     * Points the app at the running server and signs in through the login call, keeping the token,
     * user id and organisation settings as sign-in does; the reply is returned for what else a test keeps.
     */
    public static JSONObject logIn(BackendServer server, String email, String password) throws Exception {
        ApplicationLevel app = ApplicationLevel.getInstance();
        UserSession2 session = UserSession2.get(app);
        session.putString("custom_domain", server.domain());
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        // A failed login has no authToken, so getString below throws JSONException and the test
        // fails there.
        JSONObject login = new JSONObject(HttpClient.post("login", params).getBody());
        app.setSessionAuthToken(login.getString("authToken"));
        app.setUserId(login.getString("userId"));
        session.saveOrgSettings(login.getJSONObject("orgSettings").toString());
        return login;
    }

    /** Runs the main looper until the condition holds (background calls post their results to it); fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This is a wall-clock deadline, independent of the looper's own clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            // Sleeping first gives background threads time to post their results; idling then runs
            // whatever they posted.
            ShadowLooper.idleMainLooper();
        }
    }

    /** Lays the view out at phone size, so lists bind their rows. */
    public static void layOut(View view) {
        // EXACTLY specs force the view to 1080 by 4000 pixels, whatever its layout params ask.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }
}
