package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Backend replacement for the app's server: one call as the app sent it. Parameters come from the
 * query string (GET, and Retrofit's @Query on POST), a form body (HttpClient's POST) or the top
 * level of a JSON body (Retrofit's @Body); path parameters from the route's {name} segments.
 */
public class Request {

    private final String method;
    private final String path;
    private final String token;
    private final String remoteAddress;
    private final String host;
    private final String cookieHeader;
    private final Map<String, String> query;
    private final Map<String, String> form;
    private final JsonElement json;
    private final DataStore store;
    private Map<String, String> pathParams = new HashMap<>();
    private byte[] bodyBytes = new byte[0];

    private Request(HttpExchange exchange, DataStore store, String body) {
        this.store = store;
        method = exchange.getRequestMethod();
        path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        token = authorization == null ? "" : authorization.replaceFirst("^Bearer ", "").trim();
        remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
        host = exchange.getRequestHeaders().getFirst("Host");
        cookieHeader = exchange.getRequestHeaders().getFirst("Cookie");
        query = parseForm(exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        boolean isJson = contentType != null && contentType.contains("json") && !body.isBlank();
        form = !isJson && contentType != null && contentType.contains("x-www-form-urlencoded")
                ? parseForm(body) : new HashMap<>();
        json = isJson ? JsonParser.parseString(body) : null;
    }

    static Request read(HttpExchange exchange, DataStore store) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        Request request = new Request(exchange, store, new String(bytes, StandardCharsets.UTF_8));
        request.bodyBytes = bytes;
        return request;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    void setPathParams(Map<String, String> params) {
        pathParams = params;
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    /** The address the call came from. */
    public String remoteAddress() {
        return remoteAddress;
    }

    /** The host (and port) the call was sent to, as its Host header names it. */
    public String host() {
        return host;
    }

    /** A cookie the call carries (a web view sends the ones the app set for the server); null when absent. */
    public String cookie(String name) {
        if (cookieHeader == null) {
            return null;
        }
        for (String pair : cookieHeader.split(";")) {
            String[] parts = pair.trim().split("=", 2);
            if (parts.length == 2 && parts[0].equals(name)) {
                return parts[1];
            }
        }
        return null;
    }

    /** The value of the route's {name} segment. */
    public String pathParam(String name) {
        return pathParams.get(name);
    }

    /** A parameter from the query string, the form body or the JSON body's top level; null when absent. */
    public String param(String name) {
        if (query.containsKey(name)) {
            return query.get(name);
        }
        if (form.containsKey(name)) {
            return form.get(name);
        }
        if (json != null && json.isJsonObject() && json.getAsJsonObject().has(name)) {
            JsonElement value = json.getAsJsonObject().get(name);
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }
        return null;
    }

    /** A parameter that must be present and not empty; else the call fails with 400. */
    public String required(String name) throws HttpError {
        String value = param(name);
        if (value == null || value.trim().isEmpty()) {
            throw new HttpError(400, "Missing parameter: " + name);
        }
        return value.trim();
    }

    /** A parameter holding a JSON object (such as "user" or "userData"); an empty object when absent. */
    public JsonObject jsonParam(String name) throws HttpError {
        String value = param(name);
        if (value == null || value.isBlank()) {
            return new JsonObject();
        }
        try {
            return JsonParser.parseString(value).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "Parameter " + name + " is not a JSON object");
        }
    }

    /** The body's bytes as sent (a multipart upload, for instance). */
    public byte[] bodyBytes() {
        return bodyBytes;
    }

    /** The JSON body (Retrofit's @Body); null when the call sent none. */
    public JsonElement json() {
        return json;
    }

    /** The session token from the Authorization header; "" when none was sent. */
    public String token() {
        return token;
    }

    /** The signed-in user of this call; the call fails with 401 when its token is not a live session. */
    public JsonObject user() throws HttpError {
        return live(store.userForToken(token));
    }

    /** The user whose session token a link carries (its authToken parameter); 401 otherwise. */
    public JsonObject linkUser() throws HttpError {
        return live(store.userForToken(param("authToken")));
    }

    private static JsonObject live(JsonObject user) throws HttpError {
        if (user == null) {
            throw new HttpError(401, "Your session has expired. Please sign in again.");
        }
        return user;
    }

    /** The signed-in user, or null when the call carries no live session. */
    public JsonObject userOrNull() {
        return store.userForToken(token);
    }
}
