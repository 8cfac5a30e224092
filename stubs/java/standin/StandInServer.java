/*
 * Stand-in for the outside servers that the code names: the ad exchange (ad.360yield.com: /adm,
 * /advast), the ad SDK's config map and config (adsdk.sdkconfig.example) and the game-services
 * backend. One HTTPS server on 127.0.0.1:443 (-Dstandin.address) answers for all of them; the JVM reaches it through
 * -Djdk.net.hosts.file=stubs/hosts and a trust store holding its certificate (stubs/make-keystore.sh).
 * Answers come from the data files in stubs/data; every request is recorded in hits.
 */
package standin;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

    public static final Path DATA = Paths.get("stubs", "data");
    /** Every request received, as "METHOD path?query". */
    public static final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    /** The tracker paths that the ad data names. */
    private static final List<String> TRACKERS = Arrays.asList("/burl", "/click", "/impression");

    private static HttpsServer server;

    private StandInServer() {
    }

    /** Starts the server once per class loader; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "standin".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if (path.equals("/adm") || path.equals("/advast")) {
                // a placement is served on the endpoint of its kind (/advast for VAST), else no fill
                Path ad = DATA.resolve("ads").resolve(query(exchange, "p") + ".json");
                byte[] answer = Files.exists(ad) ? Files.readAllBytes(ad) : null;
                if (answer == null || isVast(answer) != path.equals("/advast")) {
                    answer = Files.readAllBytes(DATA.resolve("ads/no-ad.json"));
                }
                respond(exchange, 200, answer);
            } else if (path.startsWith("/mobilesdk/android/v1/")) {
                serveFile(exchange, DATA.resolve("config").resolve(path.substring(path.lastIndexOf('/') + 1)));
            } else if (path.startsWith("/files/")) {
                serveFile(exchange, DATA.resolve("files").resolve(path.substring("/files/".length())));
            } else if (TRACKERS.contains(path)) {
                // recorded above, answered with a short body
                respond(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                respond(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext(PelradexBackend.CONTEXT, new PelradexBackend());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static boolean isVast(byte[] ad) {
        String json = new String(ad, StandardCharsets.UTF_8);
        return "vast".equals(JsonParser.parseString(json).getAsJsonObject().get("type").getAsString());
    }

    private static String query(HttpExchange exchange, String name) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts[0].equals(name) && parts.length == 2) {
                    return URLDecoder.decode(parts[1], "UTF-8");
                }
            }
        }
        return "";
    }

    private static void serveFile(HttpExchange exchange, Path file) throws IOException {
        if (Files.isRegularFile(file)) {
            respond(exchange, 200, Files.readAllBytes(file));
        } else {
            respond(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
