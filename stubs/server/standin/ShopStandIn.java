package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the shop server (host m.shop.example, with its images on img.shop.example). Each
 * call that ShopApi2 makes is a form POST to {@code /api/<method>}; it is answered in the envelope
 * that the app's parsers read ({@code code}/{@code ret} 0, {@code message}/{@code msg},
 * {@code data}), with the data that {@code shop-seed.json} beside this file holds for the method
 * (where {@code ${base}} stands for this server's address).
 * Web pages under {@code /shop/} are plain HTML pages; every image is a small solid PNG.
 */
public class ShopStandIn {

    public static final String HOST = "m.shop.example";
    public static final String IMAGE_HOST = "img.shop.example";

    /** Each call received: the method and its form fields, in order. */
    public final List<Map.Entry<String, Map<String, String>>> calls = new CopyOnWriteArrayList<>();

    private final JsonObject seed;
    private final String base;
    private final Set<String> failing = ConcurrentHashMap.newKeySet();

    public ShopStandIn(StandInServer server) throws IOException {
        seed = new JsonParser().parse(new String(Files.readAllBytes(seedFile().toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        base = server.base();
        server.handle(HOST, "/api/", this::api);
        server.handle(HOST, "/shop/", this::page);
        server.handle(IMAGE_HOST, "/", this::image);
    }

    private static File seedFile() {
        File file = new File("stubs/server/standin/shop-seed.json");
        return file.exists() ? file : new File(System.getProperty("user.dir"), "stubs/server/standin/shop-seed.json");
    }

    /** Makes the server answer this method with an error until {@link #recover} is called. */
    public void fail(String method) {
        failing.add(method);
    }

    public void recover(String method) {
        failing.remove(method);
    }

    private void api(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(("/" + HOST + "/api/").length());
        Map<String, String> form = StandInServer.form(StandInServer.body(exchange));
        calls.add(new java.util.AbstractMap.SimpleEntry<>(method, form));
        JsonObject reply = new JsonObject();
        if (failing.contains(method)) {
            reply.addProperty("code", 500);
            reply.addProperty("ret", 500);
            reply.addProperty("message", "服务器繁忙");
            reply.addProperty("msg", "服务器繁忙");
        } else {
            reply.addProperty("code", 0);
            reply.addProperty("ret", 0);
            reply.addProperty("message", "");
            reply.addProperty("msg", "");
            JsonElement data = seed.get(method);
            if (data != null) {
                reply.add("data", data);
            }
        }
        // Links and images in the seed name this server as ${base}.
        StandInServer.reply(exchange, 200, "application/json; charset=UTF-8",
                reply.toString().replace("${base}", base));
    }

    private void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        StandInServer.reply(exchange, 200, "text/html; charset=UTF-8",
                "<html><head><meta charset=\"utf-8\"><title>商城</title></head><body><h1>"
                        + path.substring(path.lastIndexOf('/') + 1) + "</h1></body></html>");
    }

    private void image(HttpExchange exchange) throws IOException {
        byte[] png = Png.solid(64, 64, Math.abs(exchange.getRequestURI().getPath().hashCode()) & 0xFFFFFF);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }
}
