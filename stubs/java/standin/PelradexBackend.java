/*
 * Stands in for the game-services (Pelradex) backend that PelradexEnvironment names
 * (api.pelradex.example, api-staging.pelradex.example). Mount it at CONTEXT ("/v1/"). It keeps
 * every request in RECEIVED and answers from the files in stubs/data/pelradex/:
 *   POST /v1/init           -> {"userId": ..., "features": features.json}
 *   POST /v1/events         -> {} or, when the body has "requestConfig": true, {"config": gameconfig.json}
 *   GET  /v1/localization?locale=L  -> localization-L.json, else 404 {"error": ...}
 *   GET  /v1/splashscreen?type=T    -> splashscreen-T.json, else 404 {"error": ...}
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PelradexBackend implements HttpHandler {

    public static final String CONTEXT = "/v1/";
    public static final Path DATA = Paths.get("stubs", "data", "pelradex");

    /** One received request: the host it was sent to, its path (with the query) and body. */
    public static final class Received {
        public final String host;
        public final String path;
        public final String body;

        Received(String host, String path, String body) {
            this.host = host;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return host + path + " " + body;
        }
    }

    public static final List<Received> RECEIVED = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = read(exchange.getRequestBody());
        String host = exchange.getRequestHeaders().getFirst("Host");
        RECEIVED.add(new Received(host, query != null ? path + "?" + query : path, body));
        try {
            switch (path) {
                case "/v1/init": {
                    JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                    String userId = request.has("userId") ? request.get("userId").getAsString() : "";
                    if (userId.isEmpty()) {
                        String deviceId = request.get("deviceId").getAsString();
                        userId = "user-" + deviceId.substring(0, Math.min(8, deviceId.length()));
                    }
                    JsonObject answer = new JsonObject();
                    answer.addProperty("userId", userId);
                    answer.add("features", JsonParser.parseString(file("features.json")));
                    respond(exchange, 200, answer.toString());
                    break;
                }
                case "/v1/events": {
                    JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                    JsonObject answer = new JsonObject();
                    if (request.has("requestConfig") && request.get("requestConfig").getAsBoolean())
                        answer.add("config", JsonParser.parseString(file("gameconfig.json")));
                    respond(exchange, 200, answer.toString());
                    break;
                }
                case "/v1/localization":
                    serve(exchange, "localization-", param(query, "locale"));
                    break;
                case "/v1/splashscreen":
                    serve(exchange, "splashscreen-", param(query, "type"));
                    break;
                default:
                    respond(exchange, 404, "{\"error\":\"unknown path\"}");
            }
        } catch (RuntimeException e) {
            respond(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }

    /** The data file prefix + name + ".json", or 404 when it is missing (or the name is odd). */
    private static void serve(HttpExchange exchange, String prefix, String name) throws IOException {
        Path path = DATA.resolve(prefix + name + ".json");
        if (name != null && name.matches("[A-Za-z0-9_-]+") && Files.exists(path))
            respond(exchange, 200, file(prefix + name + ".json"));
        else
            respond(exchange, 404, "{\"error\":\"not served: " + name + "\"}");
    }

    private static String file(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    private static String param(String query, String name) throws IOException {
        if (query == null)
            return null;
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "="))
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
        }
        return null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
