/*
 * Shared setup for the course tests. startSignedIn brings up the backend and leaves the app
 * holding an organisation id and the saved user data. nextTap moves the clock past the screens'
 * tap throttling. texts flattens a screen's visible text into one string for substring checks. The
 * id constants name records the tests expect the backend store to hold.
 */
package course;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galridex.applicationlevel.ApplicationLevel;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;

import app.assessment.UserSession2;
import backend.BackendServer;
import backend.TestApp;
import network.HttpClient;

/** The backend replacement on a free port, the app pointed at it and asha signed in. */
final class CourseTestSupport {

    static final String USER_ID = "6571a3f2c9e8b4d1a2f31001";
    static final String DATA_SCIENCE = "6571a3f2c9e8b4d1a2f3c301";
    static final String SEQUENTIAL = "6571a3f2c9e8b4d1a2f3c302";
    static final String DRIP = "6571a3f2c9e8b4d1a2f3c303";
    static final String EXPIRED = "6571a3f2c9e8b4d1a2f3c304";
    static final String CAREER_PACKAGE = "6571a3f2c9e8b4d1a2f3c310";
    static final String PAID_COURSE = "6571a3f2c9e8b4d1a2f3e201";

    private CourseTestSupport() {
    }

    /** Starts the server and signs asha in through the login path, keeping what sign-in keeps. */
    static BackendServer startSignedIn() throws Exception {
        // Port 0 lets the system pick a free port, so repeated runs do not collide.
        BackendServer server = BackendServer.start(0);
        JSONObject login = TestApp.logIn(server, "asha@example.com", "asha-pass-1");
        // The login response's _id becomes the organisation id. The user record is then fetched
        // with the session the login left, and its raw body is saved as the user data.
        ApplicationLevel.getInstance().setOrganisationId(login.getString("_id"));
        UserSession2.get(ApplicationLevel.getInstance()).saveUserData(HttpClient.get("user/getById", new HashMap<>()).getBody());
        return server;
    }

    /** Lets the screens' one-second tap guard pass. */
    static void nextTap() {
        // Two seconds clears the one-second guard with a margin.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
    }

    /** Every text on the screen, one string. */
    static String texts(Activity activity) {
        // The decor view is laid out first so list views create and bind their rows; an unlaid
        // RecyclerView has no child views to read.
        View root = activity.getWindow().getDecorView();
        TestApp.layOut(root);
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    /**
     * Depth-first walk. A view that is not VISIBLE is skipped together with its whole subtree.
     * Each TextView, buttons and edit fields included, adds its text followed by a newline, which
     * lets tests match an author line directly followed by a body line.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
