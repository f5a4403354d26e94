/*
 * Stand-in for the catalog API server that StartActivity fetches its list of apps from; that server
 * can't be had here. It answers over HTTPS, with a certificate from a PKCS12 key store:
 *   GET /admin/api/getAllApplications/<package>/<admin email>/<android id>.json
 *       the file <data dir>/<package>.json as it stands, or {"status":"fail"} for a package with no file;
 *   GET /icons/<name> the file <data dir>/icons/<name>, or 404.
 * Run: java CatalogServer.java <port> <data dir> <key store> <store password>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CatalogServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Path data = Paths.get(args[1]);
        char[] password = args[3].toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(args[2]))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/admin/api/getAllApplications/", exchange -> {
            // /admin/api/getAllApplications/<package>/<email>/<id>.json: the package is the 5th part
            String[] parts = exchange.getRequestURI().getPath().split("/");
            Path file = parts.length == 7 && parts[6].endsWith(".json") ? data.resolve(parts[4] + ".json") : null;
            if (file != null && file.getParent().equals(data) && Files.isRegularFile(file)) {
                send(exchange, 200, "application/json", Files.readAllBytes(file));
            } else {
                send(exchange, 200, "application/json", "{\"status\":\"fail\"}".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/icons/", exchange -> {
            Path file = data.resolve("icons").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
            if (Files.isRegularFile(file)) {
                send(exchange, 200, "image/png", Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        System.out.println("catalog stand-in listening on port " + port);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
