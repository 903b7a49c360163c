// Stand-in for the restaurant's backend API, written for running the app and its tests on this machine.
package standin.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The API server: an HTTP server on the loopback interface answering the app's calls below
 * {@code /api/public/} ({@code alrovik/...}, {@code api/...}, {@code epos/...}) from an in-memory {@link Store}
 * seeded from a JSON file (system property {@code standin.seed}, default {@code stubs/data/api-seed.json}).
 * Success answers are the bare JSON the app parses; errors are a non-2xx status with {@code {"message": ...}}.
 */
public final class ApiServer {

    /** Ends a request with an HTTP status and {@code {"message": ...}}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    interface Handler {
        JsonElement handle(Req request) throws IOException;
    }

    private record Route(String method, String[] segments, Handler handler) {
    }

    static final String PREFIX = "/api/public/";
    static volatile boolean verbose = Boolean.getBoolean("standin.verbose");

    private final HttpServer http;
    private final ExecutorService workers;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();

    private ApiServer(int port) throws IOException {
        store = Store.load(Path.of(System.getProperty("standin.seed", "stubs/data/api-seed.json")));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-api");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(workers);
        http.createContext("/", this::serve);
        new AccountRoutes(store).register(this);
        new ShopRoutes(store).register(this);
        new ChatRoutes(store).register(this);
        new EposRoutes(store).register(this);
        http.start();
        store.baseUrl = baseUrl();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The API base the app is pointed at: {@code http://127.0.0.1:<port>/api/public/}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    /** The data behind the API, for tests to inspect. */
    public Store store() {
        return store;
    }

    /** The last one-time code made by {@code users/send-otp}. */
    public String lastOtp() {
        return store.lastOtp();
    }

    /** Runs the server until killed: {@code java standin.api.ApiServer [port]} (default 8089). */
    public static void main(String[] args) throws Exception {
        verbose = true;
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(server.baseUrl());
        new CountDownLatch(1).await();
    }

    /** Registers a handler; {@code pattern} is a path below the base with {@code {name}} segments as variables. */
    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern.split("/"), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        String path = exchange.getRequestURI().getPath();
        try {
            if (!(path + "/").startsWith(PREFIX)) throw new ApiError(404, "Not found");
            String rel = path.length() <= PREFIX.length() ? "" : path.substring(PREFIX.length()).replaceAll("^/+|/+$", "");
            if (rel.isEmpty()) {
                body = Json.obj("status", "ok", "message", "Alrovik stand-in API").toString();
            } else if (rel.startsWith("uploads/") && exchange.getRequestMethod().equals("GET")) {
                sendUpload(exchange, rel.substring(8));
                return;
            } else {
                Req request = new Req(exchange, rel);
                Route route = match(request);
                if (route == null) throw new ApiError(404, "No such endpoint: " + request.method + " " + rel);
                JsonElement result;
                synchronized (store) {
                    result = route.handler.handle(request);
                }
                request.responseHeaders.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
                body = result.toString();
            }
        } catch (ApiError e) {
            status = e.status;
            body = Json.obj("message", e.getMessage()).toString();
        } catch (JsonParseException e) {
            status = 400;
            body = Json.obj("message", "Malformed request: " + e.getMessage()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = Json.obj("message", "Server error: " + e).toString();
        }
        if (verbose) System.out.println("[standin] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, bytes);
    }

    /** The route matching method and path; when several match, the one with most literal segments wins. */
    private Route match(Req request) {
        String[] parts = request.path.split("/");
        Route best = null;
        int bestLiterals = -1;
        List<String> bestVars = null;
        for (Route route : routes) {
            if (!route.method.equals(request.method) || route.segments.length != parts.length) continue;
            List<String> vars = new ArrayList<>();
            int literals = 0;
            boolean ok = true;
            for (int i = 0; i < parts.length && ok; i++) {
                String seg = route.segments[i];
                if (seg.startsWith("{")) vars.add(parts[i]);
                else if (seg.equals(parts[i])) literals++;
                else ok = false;
            }
            if (ok && literals > bestLiterals) {
                best = route;
                bestLiterals = literals;
                bestVars = vars;
            }
        }
        if (best != null) request.vars = bestVars;
        return best;
    }

    private void sendUpload(HttpExchange exchange, String name) throws IOException {
        Req.Upload file;
        synchronized (store) {
            file = store.upload(name);
        }
        if (file == null) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, 404, Json.obj("message", "No such file").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", file.contentType() != null ? file.contentType() : "application/octet-stream");
        send(exchange, 200, file.data());
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) out.write(bytes);
        }
    }
}
