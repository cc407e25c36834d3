/*
 * Sends blocking HTTP calls through one shared OkHttpClient and returns the status and body text.
 * get and post build the request from a path and a parameter map, and resolve turns relative paths
 * into backend URLs. execute adds the session token when asked, runs the call on the calling
 * thread and reads the whole body, so callers must stay off the main thread.
 */
package network;

import com.galridex.applicationlevel.ApplicationLevel;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import app.assessment.ApiEndpoint;
import app.assessment.ApiUrlProvider;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking calls to the app's backend. A path that is not a full URL is resolved against the
 * BASE_URL of ApiUrlProvider. GET sends its parameters in the query string, POST as a form.
 * An authenticated call sends the session token in the Authorization header.
 */
public class HttpClient {

    /**
     * A single client for all calls, so they share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static HttpResponse get(String path, Map<String, String> params) throws IOException {
        return get(path, params, true);
    }

    public static HttpResponse get(String path, Map<String, String> params, boolean authenticated)
            throws IOException {
        HttpUrl.Builder url = HttpUrl.get(resolve(path)).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                url.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return execute(new Request.Builder().url(url.build()), authenticated);
    }

    public static HttpResponse post(String path, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // A null value is sent as an empty field rather than dropped, so {"a": null} posts
                // "a=".
                form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
        }
        return execute(new Request.Builder().url(resolve(path)).post(form.build()), true);
    }

    public static InputStream openStream(URL url) throws IOException {
        // Sends no Authorization header and uses the URL as given. The returned stream reads the
        // body as it arrives, and closing it is left to the caller.
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        return response.body().byteStream();
    }

    static String resolve(String path) {
        // Full URLs pass through unchanged. Otherwise one leading slash is dropped, so "/users"
        // and "users" resolve to the same URL under the base.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = ApiUrlProvider.INSTANCE.getApiUrl(ApiEndpoint.BASE_URL.name());
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }

    private static HttpResponse execute(Request.Builder request, boolean authenticated)
            throws IOException {
        if (authenticated) {
            // The session id goes into the header exactly as stored, with no scheme prefix.
            request.header("Authorization", ApplicationLevel.getInstance().getSessionId());
        }
        // try-with-resources closes the response once the body has been read into a string. An
        // HTTP error status is returned in the HttpResponse rather than thrown, so callers must
        // check getStatusCode.
        try (Response response = client.newCall(request.build()).execute()) {
            return new HttpResponse(response.body().string(), response.code());
        }
    }
}
