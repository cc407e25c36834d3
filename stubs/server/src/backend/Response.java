package backend;

import java.util.HashMap;
import java.util.Map;

/**
 * Backend replacement for the app's server: a reply other than plain JSON with status 200 (an
 * HTML page, a redirect, another status).
 */
public record Response(int status, String contentType, String body, Map<String, String> headers, byte[] bytes) {

    /** A text reply; bytes (a binary body, such as a file) is null. */
    public Response(int status, String contentType, String body, Map<String, String> headers) {
        this(status, contentType, body, headers, null);
    }

    /** A file: its bytes as they are. */
    public static Response file(String contentType, byte[] bytes) {
        return new Response(200, contentType, "", new HashMap<>(), bytes);
    }

    public static Response json(int status, String body) {
        return new Response(status, "application/json; charset=utf-8", body, new HashMap<>());
    }

    public static Response html(int status, String body) {
        return new Response(status, "text/html; charset=utf-8", body, new HashMap<>());
    }

    public static Response redirect(String location) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Location", location);
        return new Response(302, "text/plain; charset=utf-8", "", headers);
    }
}
