package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend replacement for the app's server: routing by method and path pattern. A pattern's
 * segment written {name} matches any one segment and is handed to the handler as a path parameter.
 */
public class Router {

    /** Prefix of the app's base URL (ApiUrlProvider.BASE_URL), the one its served paths use. */
    public static final String BASE = "/readerapi/";

    /** Answers one request; returns a JsonElement, a Response, null ("{}") or any object Gson can write. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public record Match(Handler handler, Map<String, String> params) {
    }

    private record Route(String method, String[] segments, Handler handler) {
    }

    private final List<Route> routes = new ArrayList<>();

    public void get(String pattern, Handler handler) {
        add("GET", pattern, handler);
    }

    public void post(String pattern, Handler handler) {
        add("POST", pattern, handler);
    }

    public void add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, split(pattern), handler));
    }

    Match find(String method, String path) {
        String[] segments = split(path);
        for (Route route : routes) {
            if (!route.method.equals(method) || route.segments.length != segments.length) {
                continue;
            }
            Map<String, String> params = new HashMap<>();
            boolean matches = true;
            for (int i = 0; i < segments.length && matches; i++) {
                String expected = route.segments[i];
                if (expected.startsWith("{") && expected.endsWith("}")) {
                    params.put(expected.substring(1, expected.length() - 1), segments[i]);
                } else {
                    matches = expected.equals(segments[i]);
                }
            }
            if (matches) {
                return new Match(route.handler, params);
            }
        }
        return null;
    }

    private static String[] split(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }
}
