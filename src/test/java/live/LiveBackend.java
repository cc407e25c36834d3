/*
 * Shared setup for the live tests: it starts the backend on a free port, signs the test learner in
 * and saves the user record as the app does. It also builds the intents that the course contents
 * screen and a live session card would build from backend replies. start must run first.
 * youtubeLive and webinar call through HttpClient with the session it set up, and courseReport
 * reads the signed-in user's id. participantToken uses its own OkHttpClient, so a second user can
 * join the webinar without replacing the app's login.
 */
package live;

import android.content.Intent;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.DyteLiveClassActivity;
import com.galridex.reader.activity.YtLiveActivity;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import app.assessment.AppUtils;
import app.assessment.UserSession2;
import backend.BackendServer;
import backend.TestApp;
import network.HttpClient;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The backend replacement on a free port with the app pointed at it and a learner signed in. */
final class LiveBackend {

    /**
     * Session id of the webinar; webinar(), participantToken and the poll and session tests all
     * look it up by this id.
     */
    static final String WEBINAR = "6571a3f2c9e8b4d1a2f3e001";
    /**
     * Course under which youtubeLive fetches live classes and whose report the watch-time test
     * reads.
     */
    static final String COURSE = "6571a3f2c9e8b4d1a2f3e202";

    /**
     * Only static helpers; never instantiated.
     */
    private LiveBackend() {
    }

    /** Starts the server and signs asha in, keeping what the sign-in screens keep. */
    static BackendServer start() throws Exception {
        // Port 0 asks for any free port, so the test never depends on a fixed one being open.
        BackendServer server = BackendServer.start(0);
        TestApp.logIn(server, "asha@example.com", "asha-pass-1");
        // Saves the freshly fetched user record into UserSession2, so screens that read the stored
        // user data see the signed-in learner rather than an empty session.
        UserSession2.get(RuntimeEnvironment.getApplication()).saveUserData(HttpClient.get("user/getById", null).getBody());
        return server;
    }

    /** The signed-in user's course report kept by the server. */
    static JsonObject courseReport(BackendServer server, String courseId) {
        // Reads the report straight from the server's store instead of over HTTP, so it sees what
        // the app has actually sent.
        String userId = ApplicationLevel.getInstance().getUserId();
        JsonObject reports = server.store().userById(userId).getAsJsonObject("courseReports");
        // Returns an empty object when the user has no courseReports or none for courseId, so
        // callers can poll with has(...) before the first report arrives without null checks.
        return reports == null || !reports.has(courseId) ? new JsonObject() : reports.getAsJsonObject(courseId);
    }

    /**
     * A course's live class opened as the course contents screen opens it: its details from the
     * backend, then the YouTube live player with them.
     */
    static Intent youtubeLive(String itemId) throws Exception {
        Map<String, String> params = new HashMap<>();
        // Asks the backend to include a chatToken in the reply, which is read into CHAT_TOKEN
        // below; without it the getString call would throw.
        params.put("chatToken", "true");
        JSONObject liveClass = new JSONObject(HttpClient.get("v1/courses/" + COURSE + "/liveclasses/" + itemId + "/get", params, true).getBody());
        JSONObject resource = liveClass.getJSONObject("galridex:resource");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YtLiveActivity.class);
        intent.putExtra("COURSE_ID", COURSE);
        intent.putExtra("ITEM_ID", itemId);
        // The title, link, stream state and messages come from the galridex:resource object, while
        // the chat token and seconds till live sit at the top level of the reply.
        intent.putExtra("ITEM_TITLE", resource.getString("galridex:title"));
        intent.putExtra("URL", resource.getString("galridex:link"));
        intent.putExtra("CHAT_TOKEN", liveClass.getString("chatToken"));
        intent.putExtra("IS_LIVE_CHAT", true);
        intent.putExtra("IS_STREAM_ENDED", resource.getBoolean("galridex:streamEnded"));
        // secondsTillLive drives the activity's countdown; an upcoming class gets a positive
        // value.
        intent.putExtra("TIME_TO_LIVE", liveClass.getLong("secondsTillLive"));
        intent.putExtra("PRE_LIVE_MESSAGE", resource.getString("galridex:preClassMessage"));
        intent.putExtra("POST_LIVE_MESSAGE", resource.getString("galridex:postClassMessage"));
        // The start time goes through the same formatter the screen uses, giving day, full month
        // name, year and 24-hour time.
        intent.putExtra("START_DATE", AppUtils.formatDate(resource.getLong("galridex:startTime"), "dd MMMM yyyy HH:mm"));
        return intent;
    }

    /**
     * The webinar's meeting opened as a live session card opens it: the join details from the
     * backend, then the webinar screen with them.
     */
    static Intent webinar() throws Exception {
        // Uses the app's own session, so the returned Dyte token belongs to the signed-in learner.
        JSONObject join = new JSONObject(HttpClient.get("livesession/" + WEBINAR + "/join", null, true).getBody());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DyteLiveClassActivity.class);
        intent.putExtra("ITEM_ID", WEBINAR);
        // The title is fixed rather than fetched; the webinar test asserts exactly this string.
        intent.putExtra("ITEM_TITLE", "Thermodynamics doubt clearing webinar");
        // A zero wait and a stream that has not ended open the screen straight into the live
        // meeting.
        intent.putExtra("TIME_TO_LIVE", 0);
        intent.putExtra("IS_STREAM_ENDED", false);
        intent.putExtra("DYTE_PARTICIPANT_AUTH_TOKEN", join.getString("dyteAuthToken"));
        intent.putExtra("IS_LIVE", true);
        return intent;
    }

    /** Another participant's token for the webinar, from the backend, without touching the app's session. */
    static String participantToken(BackendServer server, String email, String password) throws Exception {
        // A separate client that shares nothing with HttpClient, so logging in here leaves the
        // app's stored session untouched.
        OkHttpClient client = new OkHttpClient();
        String base = "https://" + server.domain() + "/readerapi/";
        String token;
        // try-with-resources closes each response body once it has been read.
        try (Response login = client.newCall(new Request.Builder().url(base + "login")
                .post(new FormBody.Builder().add("email", email).add("password", password).build()).build()).execute()) {
            token = new JSONObject(login.body().string()).getString("authToken");
        }
        try (Response join = client.newCall(new Request.Builder().url(base + "livesession/" + WEBINAR + "/join")
                .header("Authorization", token).build()).execute()) {
            return new JSONObject(join.body().string()).getString("dyteAuthToken");
        }
    }
}
