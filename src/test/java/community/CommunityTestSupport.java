package community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.galridex.applicationlevel.ApplicationLevel;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.assessment.UserSession2;
import backend.BackendServer;

/** The backend replacement on a free port with the app pointed at it and signed in as a member. */
final class CommunityTestSupport {

    private CommunityTestSupport() {
    }

    static BackendServer startSignedIn(String email) throws Exception {
        BackendServer server = BackendServer.start(0);
        ApplicationLevel app = ApplicationLevel.getInstance();
        UserSession2 session = UserSession2.get(app);
        session.putString("custom_domain", server.domain());
        session.saveOrgSettings(server.store().organisation().getAsJsonObject("settings").toString());
        app.setOrganisationId(server.store().organisationId());
        JsonObject user = server.store().userByEmail(email);
        app.setSessionAuthToken(server.store().newSession(user));
        app.setUserId(user.get("userId").getAsString());
        session.saveUserData(server.store().profile(user).toString());
        return server;
    }

    /** The next screen the activity started of the given class (others it started are passed over). */
    static Intent nextStarted(Activity activity, Class<? extends Activity> screen) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && !screen.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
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

    /** Lays the view out at phone size, so a list binds its rows. */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }

    static ViewGroup root(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
