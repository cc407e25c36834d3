package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Backend replacement for the app's server: an HTTPS server on 127.0.0.1 that answers the paths
 * the app calls, from data held in memory (seeded from data/data.json). Start it with
 * {@code java backend.BackendServer <port>} (port 0 or none: a free port) and point the app at it
 * by setting the session's custom domain to "127.0.0.1:<port>".
 */
public class BackendServer {

    private static final String KEYSTORE = "/server.p12";
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private final Router router = new Router();
    private final DataStore store;
    private final Gson gson = new Gson();

    private BackendServer(int port) throws Exception {
        store = DataStore.load();
        for (Routes routes : RouteList.ALL) {
            routes.register(router, store);
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", this::handle);
    }

    /** Starts a server on the given port (0: a free one) and returns it running. */
    public static BackendServer start(int port) throws Exception {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        System.out.println("[backend] listening on https://127.0.0.1:" + backend.port() + "/");
        return backend;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The custom-domain value that points the app at this server. */
    public String domain() {
        return "127.0.0.1:" + port();
    }

    public DataStore store() {
        return store;
    }

    public void stop() {
        server.stop(0);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = BackendServer.class.getResourceAsStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = Request.read(exchange, store);
            Router.Match match = router.find(request.method(), request.path());
            if (match == null) {
                throw new HttpError(404, "No such path: " + request.method() + " " + request.path());
            }
            request.setPathParams(match.params());
            response = toResponse(match.handler().handle(request));
        } catch (HttpError e) {
            response = e.response();
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject body = new JsonObject();
            body.addProperty("message", e.toString());
            response = Response.json(500, body.toString());
        }
        System.out.println("[backend] " + exchange.getRequestMethod() + " "
                + exchange.getRequestURI().getPath() + " -> " + response.status());
        send(exchange, response);
    }

    private Response toResponse(Object result) {
        if (result instanceof Response) {
            return (Response) result;
        }
        if (result == null) {
            return Response.json(200, "{}");
        }
        if (result instanceof JsonElement) {
            return Response.json(200, result.toString());
        }
        return Response.json(200, gson.toJson(result));
    }

    private static void send(HttpExchange exchange, Response response) throws IOException {
        byte[] bytes = response.bytes() != null ? response.bytes() : response.body().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.contentType());
        for (Map.Entry<String, String> header : response.headers().entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(response.status(), bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
