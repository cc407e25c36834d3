package downloads;

import static org.junit.Assert.fail;

import android.provider.Settings;

import com.galridex.applicationlevel.ApplicationLevel;
import com.tonyodev.fetch2.Fetch;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.assessment.DownloadNotifier;
import app.assessment.UserSession2;
import backend.BackendServer;
import network.HttpClient;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The backend replacement on a free port with the app pointed at it and asha signed in. */
final class Backend {

    static final String USER_EMAIL = "asha@example.com";

    private Backend() {
    }

    static BackendServer startSignedIn() throws Exception {
        return signIn(BackendServer.start(0));
    }

    /** Signs asha in on the running server, keeping what the sign-in screens keep. */
    static BackendServer signIn(BackendServer server) throws Exception {
        ApplicationLevel app = (ApplicationLevel) RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c3d9b7f2e41");
        UserSession2.get(app).putString("custom_domain", server.domain());
        Map<String, String> params = new HashMap<>();
        params.put("email", USER_EMAIL);
        params.put("password", "asha-pass-1");
        JSONObject login = new JSONObject(HttpClient.post("login", params).getBody());
        app.setSessionAuthToken(login.getString("authToken"));
        app.setUserId(login.getString("userId"));
        UserSession2.get(app).saveOrgSettings(login.getJSONObject("orgSettings").toString());
        if (login.has("downloadedBooks")) {
            UserSession2.get(app).setDownloadedBooks(login.getJSONArray("downloadedBooks").toString());
        }
        return server;
    }

    /** Stops the server and the app-wide download state a test left behind. */
    static void stop(BackendServer server) {
        Fetch.Impl.getDefaultInstance().close();
        DownloadNotifier.getInstance(RuntimeEnvironment.getApplication()).reset();
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    static byte[] fetch(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }
}
