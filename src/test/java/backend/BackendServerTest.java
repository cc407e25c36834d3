/*
 * Starts the backend replacement, stores its domain as the session's custom domain and logs in
 * through HttpClient.post. The reply is then checked against the server's own store: the
 * organisation id, a token that maps to the user, and the matching user id.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galridex.applicationlevel.ApplicationLevel;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.assessment.UserSession2;
import network.HttpClient;
import network.HttpResponse;

/**
 * A call made through the app's own HttpClient, with the session's custom domain pointed at the
 * backend replacement, reaches it and is answered from its data.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendServerTest {

    @Test
    public void loginThroughHttpClientReachesTheServer() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            UserSession2.get(ApplicationLevel.getInstance()).putString("custom_domain", server.domain());
            Map<String, String> params = new HashMap<>();
            // The app prefixes sign-in emails with the organisation id; calling HttpClient
            // directly, the test adds the prefix by hand. The stored user's email has no prefix,
            // as the check below shows.
            params.put("email", server.store().organisationId() + "-asha@example.com");
            params.put("password", "asha-pass-1");

            HttpResponse response = HttpClient.post("login", params);

            assertEquals(200, response.getStatusCode());
            JSONObject body = new JSONObject(response.getBody());
            assertEquals(server.store().organisationId(), body.getString("_id"));
            JsonObject user = server.store().userForToken(body.getString("authToken"));
            assertNotNull(user);
            assertEquals("asha@example.com", user.get("email").getAsString());
            assertEquals(user.get("userId").getAsString(), body.getString("userId"));
        } finally {
            // The server is stopped even when an assertion fails, so no server outlives the test.
            server.stop();
        }
    }
}
