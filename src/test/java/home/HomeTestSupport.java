package home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.HomeActivity;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import app.assessment.UserSession2;
import backend.BackendServer;

/**
 * The backend replacement on a free port, the app pointed at it (custom domain) and signed in as
 * a user of its data, with the organisation's settings as the backend holds them (changed first
 * by the test when it needs to).
 */
final class HomeTestSupport {

    private HomeTestSupport() {
    }

    static BackendServer startSignedIn(String email, Consumer<JsonObject> settings) throws Exception {
        BackendServer server = BackendServer.start(0);
        ApplicationLevel app = ApplicationLevel.getInstance();
        UserSession2 session = UserSession2.get(app);
        session.putString("custom_domain", server.domain());
        JsonObject orgSettings = server.store().organisation().getAsJsonObject("settings");
        settings.accept(orgSettings);
        session.saveOrgSettings(orgSettings.toString());
        app.setOrganisationId(server.store().organisationId());
        if (email != null) {
            JsonObject user = server.store().userByEmail(email);
            app.setSessionAuthToken(server.store().newSession(user));
            app.setUserId(user.get("userId").getAsString());
            session.saveUserData(server.store().profile(user).toString());
        }
        return server;
    }

    /** The home screen as the app opens it, with the given extras, once its first tab is shown. */
    static HomeActivity openHome(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                intent.setClass(ApplicationLevel.getInstance(), HomeActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Runs the main looper until the condition holds (background calls post their results to it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Lays the view out at phone size, so lists bind their rows. */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    /** Taps the view, or the nearest of its parents that reacts to taps (a list row, a card). */
    static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The first shown view under root whose text is the given one; null when there is none. */
    static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
