/*
 * Stand-in for the app's PHP backend (library.example, library-api.example, library-backend.example,
 * library-server.example, server.example, shop.example, api.example, backup-api.example,
 * push-register.example) and for Google's Drive REST API (www.googleapis.com). The real servers
 * cannot be had here. One HTTPS server on this machine answers them all; the JVM that runs the app
 * is pointed at it by a hosts file and trusts its certificate (see pom.xml's argLine and README).
 * State lives in memory, seeded from stubs/seed/*.json (binary seed files: stubs/seed/files).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONObject;

public final class Backend {
    /** Answers one request; returns a JSONObject/JSONArray/String/byte[] body, or null for 404. */
    public interface Action {
        Object handle(Request request) throws Exception;
    }

    /** api.php actions by name. */
    static final Map<String, Action> ACTIONS = new LinkedHashMap<>();
    /** Other endpoints by path (after the host), e.g. "/student_api/category_tree.php". */
    static final Map<String, Action> PATHS = new LinkedHashMap<>();
    /** Endpoints by path prefix, e.g. "/drive/v3/files", tried when no exact path matches. */
    static final Map<String, Action> PREFIXES = new LinkedHashMap<>();

    private static HttpsServer server;
    public static Store store;

    private Backend() {}

    /** Starts the server once for this JVM (tests and the README's start command call this). */
    public static synchronized void ensureStarted() {
        if (server != null) return;
        try {
            store = Store.seeded();
            Modules.registerAll();
            String address = System.getProperty("stub.address", "127.0.0.1");
            int port = Integer.getInteger("stub.port", 443);
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "stubstub").toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(address, port), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newFixedThreadPool(4));
            s.createContext("/", Backend::serve);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** Starts it for a run of its own, as the README's start command does. */
    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        Thread.currentThread().join();
    }

    /** The app's usual failure answer. */
    public static String error(String message) {
        return "{\"success\":false,\"status\":\"error\",\"message\":" + JSONObject.quote(message) + "}";
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Object body;
        int status = 200;
        try {
            Request request = Request.read(exchange);
            Action action = null;
            String path = request.path;
            if (path.endsWith("/api.php")) {
                action = ACTIONS.get(request.param("action"));
            }
            if (action == null) action = PATHS.get(path);
            if (action == null) {
                for (Map.Entry<String, Action> e : PREFIXES.entrySet()) {
                    if (path.startsWith(e.getKey())) { action = e.getValue(); break; }
                }
            }
            body = action == null ? null : action.handle(request);
            if (body == null) {
                status = 404;
                body = error("not found: " + path);
            }
        } catch (Request.Refused r) {
            status = r.status;
            body = error(r.getMessage());
        } catch (Exception e) {
            status = 500;
            body = error(String.valueOf(e));
        }
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        if (body instanceof byte[]) {
            bytes = (byte[]) body;
            type = bytes.length > 4 && bytes[0] == '%' && bytes[1] == 'P' ? "application/pdf" : "application/octet-stream";
        } else {
            bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            if (body.toString().startsWith("<!DOCTYPE html")) type = "text/html; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
