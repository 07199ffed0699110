package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's servers, on 127.0.0.1. Each server the code names is reached at
 * {@code <base>/<its host>/<path>} through the one host setting ({@code settings.ServerHost}),
 * which {@link #start} sets to this server's base.
 */
public class StandInServer {

    private static StandInServer running;

    private final HttpServer server;

    /** The account stand-in serving this server's account hosts (the last one made), or null. */
    volatile AccountStandIn accounts;

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.start();
    }

    /**
     * Starts the server on the given port (0: any free one) and points the host setting at it; one
     * server serves the run, so a second call returns the running one. Each call points the host
     * setting at it again: the setting is one for the JVM, but Robolectric loads this class once per
     * sandbox (a test class with another graphics or looper mode gets its own, and its own server),
     * so the setting may still name the server of another sandbox's test class.
     */
    public static synchronized StandInServer start(int port) throws IOException {
        if (running == null) {
            running = new StandInServer(port);
        }
        System.setProperty("shop.server.base", running.base());
        return running;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public AccountStandIn accounts() {
        return accounts;
    }

    /** Serves {@code handler} for {@code path} of the server that the code calls {@code host}. */
    public void handle(String host, String path, HttpHandler handler) {
        try {
            server.removeContext("/" + host + path);
        } catch (IllegalArgumentException notThere) {
            // first handler for this path
        }
        server.createContext("/" + host + path, handler);
    }

    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    static void reply(HttpExchange exchange, int code, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
