/*
 * Shared helpers for the downloads tests. They start a BackendServer on a free port and sign asha
 * in, tear down the server together with the app-wide download state, and fetch raw bytes from a
 * URL. startSignedIn is simply start(0) followed by signIn; a test that must seed the store before
 * the login reply is built calls the two steps separately.
 */
package downloads;

import android.provider.Settings;

import com.galridex.applicationlevel.ApplicationLevel;
import com.tonyodev.fetch2.Fetch;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import app.assessment.DownloadNotifier;
import app.assessment.UserSession2;
import backend.BackendServer;
import backend.TestApp;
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
        // Fixes ANDROID_ID before signing in, so anything the app derives from it stays the same
        // for the whole test.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c3d9b7f2e41");
        JSONObject login = TestApp.logIn(server, USER_EMAIL, "asha-pass-1");
        // The login reply's downloadedBooks is saved into the session only when the reply has that
        // key.
        if (login.has("downloadedBooks")) {
            UserSession2.get(app).setDownloadedBooks(login.getJSONArray("downloadedBooks").toString());
        }
        return server;
    }

    /** Stops the server and the app-wide download state a test left behind. */
    static void stop(BackendServer server) {
        // Fetch's default instance and DownloadNotifier are app-wide and outlive a test, so they
        // are closed and reset here so that one test's downloads do not reach the next.
        Fetch.Impl.getDefaultInstance().close();
        DownloadNotifier.getInstance(RuntimeEnvironment.getApplication()).reset();
        server.stop();
    }

    static byte[] fetch(String url) throws Exception {
        // try-with-resources closes the response. The status code is not checked, so the body of
        // any reply is returned as it is.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }
}
