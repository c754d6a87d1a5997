/*
 * Stand-in for the app's server (and the ad SDK's bid server), which cannot be had here.
 * One small HTTP server on 127.0.0.1 with an in-memory store seeded from the data files in
 * stubs/server/data/*.json: each file maps a request path to the JSON that the server answers.
 * A GET answers the stored JSON of its path; the area classes (HomeRoutes, ...) register handlers
 * for the requests that read parameters or keep what the app posts.
 * Run alone: java standin.StandInServer [port]  (class path: test classes + gson)
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    /** The port that runs here use; the app's BASE_URL setting points at it. */
    public static final int PORT = Integer.getInteger("standin.port", 18080);
    public static final String BASE = "http://127.0.0.1:" + PORT;

    /** One request: method, path, query and form parameters, headers, raw body. */
    public static class Request {
        public String method;
        public String path;
        public Map<String, String> params = new LinkedHashMap<>();
        public Map<String, String> headers = new HashMap<>();
        public byte[] body;

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null ? def : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return def;
            }
        }
    }

    /** A handler answers a JSON element, a String, raw bytes (a file), or null for "not handled". */
    public interface Route {
        Object handle(Request req) throws Exception;
    }

    public static final Gson GSON = new Gson();

    /** The store: path (or any key an area chooses) to its JSON. */
    public final Map<String, JsonElement> store = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final java.util.List<HttpServer> servers = new java.util.ArrayList<>();

    public StandInServer(int port) throws IOException {
        loadData(new File(System.getProperty("standin.data", "stubs/server/data")));
        HomeRoutes.register(this);
        TeamRoutes.register(this);
        MeRoutes.register(this);
        MediaRoutes.register(this);
        PlayerRoutes.register(this);
        AdRoutes.register(this);
        listen(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    private void listen(HttpServer server) {
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        servers.add(server);
    }

    /**
     * Also answers the hosts that the code names outright (stubs/server/hosts maps them to this
     * machine): plain HTTP on port 80 and HTTPS on 443, with the certificate in stubs/server.
     */
    public StandInServer withNamedHosts() throws Exception {
        listen(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
        char[] pass = "standin".toCharArray();
        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        try (InputStream in = new java.io.FileInputStream("stubs/server/standin.p12")) {
            ks.load(in, pass);
        }
        javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        com.sun.net.httpserver.HttpsServer https = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(ssl));
        listen(https);
        return this;
    }

    private void loadData(File dir) throws IOException {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IOException("no data files in " + dir.getAbsolutePath());
        }
        for (File f : files) {
            JsonObject obj = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                store.put(e.getKey(), e.getValue());
            }
        }
    }

    /** Answers path with route; returns the route it replaces. */
    public Route route(String path, Route route) {
        return routes.put(path, route);
    }

    public StandInServer start() {
        for (HttpServer server : servers) {
            server.start();
        }
        return this;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    /** Starts one server per JVM on PORT and keeps it running; later calls return the same one. */
    private static StandInServer shared;

    public static synchronized StandInServer shared() throws Exception {
        if (shared == null) {
            shared = new StandInServer(PORT).withNamedHosts().start();
        }
        return shared;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Request req = new Request();
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getPath();
            parse(ex.getRequestURI().getRawQuery(), req.params);
            for (String h : ex.getRequestHeaders().keySet()) {
                req.headers.put(h.toLowerCase(), ex.getRequestHeaders().getFirst(h));
            }
            req.body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(req.body, StandardCharsets.UTF_8), req.params);
            }
            Object answer = null;
            Route route = routes.get(req.path);
            if (route != null) {
                answer = route.handle(req);
            }
            if (answer == null) {
                answer = store.get(req.path);
            }
            if (answer == null) {
                send(ex, 404, "{\"code\":404,\"msg\":\"not found\"}");
            } else if (answer instanceof byte[]) {
                // a file (music, image, video) served raw
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, ((byte[]) answer).length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write((byte[]) answer);
                }
            } else {
                send(ex, 200, answer instanceof String ? (String) answer : GSON.toJson(answer));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{\"code\":500,\"msg\":\"" + e + "\"}");
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Serves at path a plain web page of one title, for the pages that the app opens in a web view. */
    void page(String path, String title) {
        route(path, req -> "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + title + "</body></html>");
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (body.startsWith("<html") ? "text/html" : "application/json") + "; charset=utf-8");
        // Qiniu's client counts an answer as OK only with a request id
        ex.getResponseHeaders().set("X-Reqid", "standin");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new StandInServer(port).withNamedHosts().start();
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/api/v2");
    }
}
