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
import java.util.concurrent.atomic.AtomicInteger;

import shop.init.ShopInitializer;

/**
 * Stand-in for the shop server (host m.shop.example, with its images on img.shop.example). Each
 * call that ShopApi2 makes is a form POST to {@code /api/<method>}; it is answered in the envelope
 * that the app's parsers read ({@code code}/{@code ret} 0, {@code message}/{@code msg},
 * {@code data}). Calls whose answer follows what earlier requests did (cart, addresses,
 * favourites, orders, coupons, ...) are answered by the {@link ShopStore} of the member whose
 * session the request carries (its {@code token_id} header); without a live session only the
 * sign-in calls and what needs no member ({@link #GUEST_METHODS}) are answered, keeping no
 * member's data, and any other call gets the app's "session expired" (2102); the others with the data
 * that {@code shop-seed.json} beside this file holds for the method, where {@code ${base}} stands
 * for this server's address; a method that neither holds is answered with an error. An order is
 * paid only by a payment provider's notice (a form POST of a {@code trade} that the shop issued for
 * the unpaid order to the notify URL {@code pay.shop.example/notify/}, as the payment stand-ins send
 * it when a test lets them answer paid); the Suning cashier page {@code /shop/pay/suning} takes the
 * payment only when a test has set its next result ({@link #setNextSuningPayResult}). Sign-in calls are
 * answered by {@link ShopSignIn}, for what the account stand-in on the same server issued.
 * Web pages under {@code /shop/} and {@code /active/} (those of the brand's site {@code m.dradaria.com} too) are plain HTML pages; every image, the service
 * centres' static map included, is a small solid PNG.
 * Run on its own (for the start command): {@code main [port]} prints the server's base URL; the
 * account stand-in runs beside it there.
 */
public class ShopStandIn {

    public static final String HOST = "m.shop.example";
    public static final String IMAGE_HOST = "img.shop.example";
    /** The static map image that the service-centre page shows. */
    public static final String MAP_HOST = "api.map.baidu.com";
    /** The brand's site, whose {@code /active/} pages (points mall, member benefits) the account tab opens. */
    public static final String BRAND_HOST = "m.dradaria.com";
    /** The host of the shop's payment notify URL, to which the payment providers' servers send their notices. */
    public static final String PAY_HOST = "pay.shop.example";

    private static String nextSuningPayResult;

    /** Each call received: the method and its form fields, in order. */
    public final List<Map.Entry<String, Map<String, String>>> calls = new CopyOnWriteArrayList<>();

    private final JsonObject seed;
    /** Each member's store by uid; the seed member's starts from the seed's data, others empty. */
    private final Map<Integer, ShopStore> stores = new ConcurrentHashMap<>();
    /** The store that answers the calls of {@link #GUEST_METHODS} of requests with no live session. */
    private final ShopStore guest;
    /** The shop's last order id: the seed's orders are 5001 on. */
    private final AtomicInteger orderIds;
    /**
     * What needs no member: the shop's pages, products, search, regions and service centres. With no
     * live session every other call but the sign-in calls gets "session expired" (2102).
     */
    private static final Set<String> GUEST_METHODS = new java.util.HashSet<>(java.util.Arrays.asList(
            "getPageShop", "getShopPage", "getPhoneCate", "getFooterMenu", "getHeadMenu", "getMyDiscover", "getMenu",
            "getUserCenterExhibit", "getRecycleLink", "getChoicenessList", "getHomeProducts", "getEntranceItems",
            "getFlashSale", "getHotSearch", "getSearchSpec", "getCardCheck", "getActiveCoupons", "getOnlineService",
            "getRegionRestriction", "getGuideImages", "getPopUpImage", "getCreditDesc", "getSyncContext", "recordInstalled",
            "getHotProducts", "getPagePhone", "getShareUrl", "getSearchResultByKeyword", "searchNormalProducts",
            "getSearchAcc", "loadEcology", "getPhoneSpec", "getCouponProducts", "getServerRegions", "getServiceCenters",
            "getProvinces", "getRegions", "getTelephoneSeries", "getServiceNewCenters", "queryFactInfo",
            "getReturnFactory", "normalAfterSaleOrder"));
    private final ShopSignIn signIn;
    private final String base;
    private final Map<String, Integer> failing = new ConcurrentHashMap<>();

    public ShopStandIn(StandInServer server) throws IOException {
        seed = new JsonParser().parse(new String(Files.readAllBytes(seedFile().toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        orderIds = new AtomicInteger(5000 + seed.getAsJsonObject("store").getAsJsonArray("orders").size());
        guest = ShopStore.load(seed.getAsJsonObject("store"), 0, orderIds);
        signIn = new ShopSignIn(server, seed.getAsJsonObject("store").getAsJsonObject("member"));
        base = server.base();
        server.handle(HOST, "/api/", this::api);
        server.handle(HOST, "/shop/", this::page);
        server.handle(HOST, "/active/", this::page);
        server.handle(BRAND_HOST, "/active/", this::page);
        server.handle(IMAGE_HOST, "/", this::image);
        server.handle(MAP_HOST, "/staticimage", this::image);
        server.handle(PAY_HOST, "/notify/", this::notice);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = StandInServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        new ShopStandIn(server);
        new AccountStandIn(server, ShopInitializer.CLIENT_ID, ShopInitializer.CLIENT_SECRET);
        System.out.println(server.base());
    }

    private static File seedFile() {
        File file = new File("stubs/server/standin/shop-seed.json");
        return file.exists() ? file : new File(System.getProperty("user.dir"), "stubs/server/standin/shop-seed.json");
    }

    /** Makes the server answer this method with an error until {@link #recover} is called. */
    public void fail(String method) {
        fail(method, 500);
    }

    /** As {@link #fail(String)}, with this error code. */
    public void fail(String method, int code) {
        failing.put(method, code);
    }

    public void recover(String method) {
        failing.remove(method);
    }

    /** The real-name SMS code that the server last sent to this phone (null: none), as the member reads it. */
    public String smsCodeSentTo(String phone) {
        for (ShopStore store : stores.values()) {
            if (store.code(phone) != null) {
                return store.code(phone);
            }
        }
        return null;
    }

    private void api(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(("/" + HOST + "/api/").length());
        Map<String, String> form = StandInServer.form(StandInServer.body(exchange));
        calls.add(new java.util.AbstractMap.SimpleEntry<>(method, form));
        JsonObject reply;
        if (failing.containsKey(method)) {
            reply = ShopStore.error(failing.get(method), "服务器繁忙");
        } else {
            try {
                reply = signIn.answer(method, form, exchange.getRequestHeaders().getFirst("token_id"));
            } catch (Exception e) {
                throw new IOException(e);
            }
            Integer uid = signIn.uid(exchange.getRequestHeaders().getFirst("token_id"));
            if (reply == null && uid == null && !GUEST_METHODS.contains(method)) {
                reply = ShopSignIn.expired();
            }
            if (reply == null) {
                reply = uid == null ? guest.answer(method, form)
                        : stores.computeIfAbsent(uid, u -> ShopStore.load(seed.getAsJsonObject("store"), u, orderIds)).answer(method, form);
            }
            if (reply == null) {
                reply = fromSeed(method, form);
            }
        }
        // Links and images in the seed name this server as ${base}.
        StandInServer.reply(exchange, 200, "application/json; charset=UTF-8",
                reply.toString().replace("${base}", base));
    }

    /**
     * The seed's data for the method. A string "@other" answers as method "other" does; an object
     * with "_by" holds one answer per value of that form field ("*" for any other value).
     */
    private JsonObject fromSeed(String method, Map<String, String> form) {
        JsonElement data = seed.get(method);
        while (data != null && data.isJsonPrimitive() && data.getAsString().startsWith("@")) {
            data = seed.get(data.getAsString().substring(1));
        }
        if (data != null && data.isJsonObject() && data.getAsJsonObject().has("_by")) {
            JsonObject byField = data.getAsJsonObject();
            String value = form.get(byField.get("_by").getAsString());
            data = value != null && byField.has(value) ? byField.get(value) : byField.get("*");
            if (data == null) {
                return ShopStore.error(404, "未找到：" + value);
            }
        }
        return data == null ? ShopStore.error(404, "不支持的接口：" + method) : ShopStore.ok(data);
    }

    /** Test hook: the Suning cashier page shown next answers with this result ("success": paid). */
    public static synchronized void setNextSuningPayResult(String result) {
        nextSuningPayResult = result;
    }

    private static synchronized String takeSuningPayResult() {
        String result = nextSuningPayResult;
        nextSuningPayResult = null;
        return result;
    }

    private void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // The Suning cashier hands its result to the app's page bridge: "success" for the order of
        // its trade paid (a paid answer that a test set is first taken, as Suning's notice would
        // tell the shop), "cancel" otherwise.
        String query = exchange.getRequestURI().getQuery();
        String trade = query == null ? "" : query.replace("trade=", "");
        if (path.endsWith("/shop/pay/suning") && "success".equals(takeSuningPayResult())) {
            accept(trade);
        }
        String script = !path.endsWith("/shop/pay/suning") ? "" : "<script>shopClient.suningWebPayCallback(\""
                + (paid(trade) ? "success" : "cancel") + "\");</script>";
        StandInServer.reply(exchange, 200, "text/html; charset=UTF-8",
                "<html><head><meta charset=\"utf-8\"><title>商城</title></head><body><h1>"
                        + path.substring(path.lastIndexOf('/') + 1) + "</h1>" + script + "</body></html>");
    }

    private boolean paid(String trade) {
        for (ShopStore store : stores.values()) {
            if (store.isPaid(trade)) {
                return true;
            }
        }
        return false;
    }

    /** A payment provider's notice that a trade is paid: taken ("success") for a trade the shop issued for an unpaid order. */
    private void notice(HttpExchange exchange) throws IOException {
        boolean taken = "POST".equals(exchange.getRequestMethod())
                && accept(StandInServer.form(StandInServer.body(exchange)).get("trade"));
        StandInServer.reply(exchange, taken ? 200 : 400, "text/plain; charset=UTF-8", taken ? "success" : "fail");
    }

    private boolean accept(String trade) {
        for (ShopStore store : stores.values()) {
            if (store.paid(trade)) {
                return true;
            }
        }
        return false;
    }

    private void image(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] png = path.matches(".*/avatar/\\d+\\.png")
                ? signIn.avatar(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1, path.length() - 4))) : null;
        png = png != null ? png : Png.solid(64, 64, Math.abs(path.hashCode()) & 0xFFFFFF);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }
}
