// Stand-in for the app's backend server (no copy of it can be had): a small HTTP server on the
// loopback interface that answers the app's ApiClient calls from an in-memory store.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * POST /api/NAME (form fields, or a query string) runs the route NAME and answers one JSON object:
 * {"error":0, "message":"", ...the route's data fields}, or {"error":1, "message":...} for a
 * refusal and an unknown route, or {"error":2, "check":"login"|"bindphone", "message":...} when the
 * route needs a logged-in user (headers X-User-Id / X-Token) that the request lacks.
 * Parts add their routes in their own class server/XxxRoutes.java (static register(ApiServer)),
 * called from start(); other paths (web pages, uploads, files) are served by the handlers given to page().
 */
public class ApiServer {

    /** One route: returns the reply's data fields (null for none) or throws ApiError. */
    public interface Handler {
        JSONObject handle(Map<String, String> params, Session session) throws Exception;
    }

    /** The logged-in user of a request. */
    public static class Session {
        public final String userId;
        public final JSONObject user;

        Session(String userId, JSONObject user) {
            this.userId = userId;
            this.user = user;
        }
    }

    /** A refusal: error 1 with a message, or error 2 asking the app to log in / bind a phone. */
    public static class ApiError extends Exception {
        final int code;
        final String check;

        private ApiError(int code, String message, String check) {
            super(message);
            this.code = code;
            this.check = check;
        }

        public static ApiError fail(String message) {
            return new ApiError(1, message, null);
        }

        public static ApiError check(String check, String message) {
            return new ApiError(2, message, check);
        }
    }

    /** A request outside /api/ (a web page, an upload, a file): returns the response. */
    public interface PageHandler {
        Page handle(String method, String path, Map<String, String> query, String contentType, byte[] body) throws Exception;
    }

    /** A response with a body of its own type, and extra headers. */
    public static class Page {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Page(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        /** A web page: the title (plain text) and the body's HTML. */
        public static Page html(String title, String body) {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                    + "</title></head><body>" + body + "</body></html>";
            return new Page(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        /** Plain text made safe for HTML text and attribute values. */
        public static String escape(String text) {
            return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        public Page header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static class Route {
        final boolean login;
        final Handler handler;

        Route(boolean login, Handler handler) {
            this.login = login;
            this.handler = handler;
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, PageHandler> pages = new HashMap<>();
    private final Map<String, Map<String, JSONObject>> tables = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private long lastId = 10000;
    private HttpServer http;

    /** Registers route NAME; login = only for a logged-in user (else the app is told to log in). */
    public synchronized void route(String name, boolean login, Handler handler) {
        routes.put(name, new Route(login, handler));
    }

    /** Serves the path, or with a prefix ending in "/" (not "/" itself) every path under it. */
    public synchronized void page(String prefix, PageHandler handler) {
        pages.put(prefix, handler);
    }

    /** The named in-memory table (id → row), created empty on first use; rows keep their order. */
    public synchronized Map<String, JSONObject> table(String name) {
        Map<String, JSONObject> table = tables.get(name);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(name, table);
        }
        return table;
    }

    /** The address this server answers on, e.g. http://127.0.0.1:8089 (for links in replies). */
    public synchronized String baseUrl() {
        return "http://127.0.0.1:" + (http == null ? 0 : http.getAddress().getPort());
    }

    /** A new id, unique in this server. */
    public synchronized String newId() {
        return String.valueOf(++lastId);
    }

    /** Starts a session for the user and returns its token. */
    public synchronized String login(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** Starts serving on 127.0.0.1; port 0 takes a free port. Returns the bound port. */
    public synchronized int start(int port) throws IOException {
        CoreRoutes.register(this);
        LiveRoutes.register(this);
        LessonsRoutes.register(this);
        AnswersRoutes.register(this);
        AstroRoutes.register(this);
        AccountRoutes.register(this);
        CommunityRoutes.register(this);
        MessagesRoutes.register(this);
        PaymentsRoutes.register(this);
        FindPetRoutes.register(this);
        UploadRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        return http.getAddress().getPort();
    }

    /** Not synchronized: stop waits for the handler thread, which may be waiting for this monitor. */
    public void stop() {
        HttpServer server = http;
        http = null;
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith("/api/")) {
            servePage(exchange, path);
            return;
        }
        JSONObject reply;
        int status = 200;
        try {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            params.putAll(parseForm(readBody(exchange.getRequestBody())));
            String name = path.startsWith("/api/") ? path.substring(5) : null;
            synchronized (this) {
                Route route = name == null ? null : routes.get(name);
                if (route == null) {
                    status = 404;
                    reply = error(1, "unknown api: " + path, null);
                } else {
                    Session session = session(exchange.getRequestHeaders().getFirst("X-User-Id"),
                            exchange.getRequestHeaders().getFirst("X-Token"));
                    if (route.login && session == null) {
                        reply = error(2, "请先登录", "login");
                    } else {
                        reply = reply(route.handler.handle(params, session));
                    }
                }
            }
        } catch (ApiError e) {
            reply = error(e.code, e.getMessage(), e.check);
        } catch (Exception e) {
            status = 500;
            reply = error(1, "server error: " + e, null);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private void servePage(HttpExchange exchange, String path) throws IOException {
        Page page;
        try {
            byte[] body = readBytes(exchange.getRequestBody());
            synchronized (this) {
                PageHandler handler = null;
                String match = "";
                for (Map.Entry<String, PageHandler> entry : pages.entrySet()) {
                    String prefix = entry.getKey();
                    boolean under = prefix.length() > 1 && prefix.endsWith("/") && path.startsWith(prefix);
                    if ((path.equals(prefix) || under) && prefix.length() > match.length()) {
                        handler = entry.getValue();
                        match = prefix;
                    }
                }
                page = handler == null ? null : handler.handle(exchange.getRequestMethod(), path,
                        parseForm(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders().getFirst("Content-Type"), body);
            }
            if (page == null) {
                page = new Page(404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            page = new Page(500, "text/plain; charset=utf-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, String> header : page.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", page.type);
        exchange.sendResponseHeaders(page.status, page.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(page.body);
        out.close();
    }

    private Session session(String userId, String token) {
        String owner = token == null ? null : tokens.get(token);
        if (owner == null || (userId != null && !userId.equals(owner))) {
            return null;
        }
        JSONObject user = table("users").get(owner);
        return user == null ? null : new Session(owner, user);
    }

    private static JSONObject reply(JSONObject data) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("error", 0);
        reply.put("message", "");
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                reply.put(key, data.get(key));
            }
        }
        return reply;
    }

    private static JSONObject error(int code, String message, String check) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("error", code);
            reply.put("message", message);
            if (check != null) {
                reply.put("check", check);
            }
        } catch (Exception ignored) {
            // keys and values are plain strings and numbers
        }
        return reply;
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    /** The fields of a URL-encoded form or query string. */
    static Map<String, String> parseForm(String form) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    /** Runs the server until the process ends: port from the first argument, else 8089. */
    public static void main(String[] args) throws IOException {
        int port = new ApiServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("ApiServer on http://127.0.0.1:" + port);
    }
}
