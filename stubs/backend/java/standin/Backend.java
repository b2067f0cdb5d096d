// Stand-in for the shop's web backend (the PHP site under admin/api/, admin/ and the site root), which can't be had.
// Plain JDK HTTP server on loopback; keeps the shop's data in memory (Store) and does the real work of each endpoint.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

    /** One endpoint: answers a JSONObject (JSON), a String (an HTML page) or a Served file. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** A file the site serves: its bytes and content type. */
    public static class Served {
        final byte[] bytes;
        final String type;

        public Served(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    public final Store store;
    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Served> files = new HashMap<>();

    public Backend(int port, File dataDir) throws IOException {
        store = new Store(dataDir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        Start.register(this);
        Orders.register(this);
        OrderGen.register(this);
        Products.register(this);
        Marketing.register(this);
        Customers.register(this);
        Rewards.register(this);
    }

    public Backend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The site's root URL, as the app's only_link setting takes it. The site lies in a folder, as a shop's
     * site may: a link that doubles a slash after it (only_link + "/order_form.php") then still has a path
     * that this server routes, which at the server's root it has not.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/shop/";
    }

    /** An endpoint of the app's API: admin/api/name. */
    public void api(String name, Handler handler) {
        routes.put("admin/api/" + name, handler);
    }

    /**
     * A page at a path below the site root, e.g. "admin/about_us.php" or "order_invoice.php"; a path ending
     * in "/*" takes every page of that folder. A page that answers null is not found.
     */
    public void page(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Keeps a file (an upload, an export) and returns the URL that serves it. */
    public synchronized String keep(String path, byte[] bytes, String type) {
        files.put(path, new Served(bytes, type));
        return url() + path;
    }

    public static JSONObject ok(String message) {
        return new JSONObject(Map.of("success", true, "message", message));
    }

    public static JSONObject fail(String message) {
        return new JSONObject(Map.of("success", false, "message", message));
    }

    private void serve(HttpExchange exchange) throws IOException {
        // The site lies in the folder shop/ (see url()); a path outside it keeps its leading slash and is not found.
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/shop(/|$)", "");
        byte[] body;
        String type;
        int status = 200;
        try {
            Handler handler = routes.getOrDefault(path, routes.get(path.replaceAll("/[^/]*$", "/*")));
            Served served;
            synchronized (this) {
                served = files.get(path);
            }
            if (handler != null) {
                Call call = new Call(path, exchange.getRequestURI().getRawQuery(), read(exchange.getRequestBody()));
                Object answer;
                synchronized (store) {
                    answer = handler.handle(call);
                }
                if (answer instanceof Served) {
                    served = (Served) answer;
                } else if (answer != null) {
                    served = new Served(answer.toString().getBytes(StandardCharsets.UTF_8), answer instanceof JSONObject
                            ? "application/json; charset=utf-8" : "text/html; charset=utf-8");
                }
            }
            if (served != null) {
                body = served.bytes;
                type = served.type;
            } else if (path.startsWith("images/")) {
                body = Images.placeholder(path);
                type = "image/png";
            } else {
                status = 404;
                type = "text/plain";
                body = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            type = "text/plain";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The values of one request: the query string and a form body alike. */
    public static class Call {
        /** The path asked for, below the site root. */
        public final String path;
        private final Map<String, String> values = new HashMap<>();

        Call(String path, String query, String body) {
            this.path = path;
            parse(query);
            parse(body);
        }

        private void parse(String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(decode(key), decode(value));
            }
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return text;
            }
        }

        /** The value sent under this name, or "" when none was sent. */
        public String get(String name) {
            String value = values.get(name);
            return value == null ? "" : value.trim();
        }

        public boolean has(String name) {
            return !get(name).isEmpty();
        }

        /** The row offset of a paged list ("limit" in the app's calls). */
        public int offset() {
            try {
                return Integer.parseInt(get("limit"));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /** Starts the stand-in on the port of the property standin.port (default 8080) with the starting data of stubs/backend/data. */
    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(Integer.getInteger("standin.port", 8080), new File("stubs/backend/data")).start();
        System.out.println("Stand-in backend at " + backend.url() + " (only_link for -Dsmartlook.only_link)");
    }
}
