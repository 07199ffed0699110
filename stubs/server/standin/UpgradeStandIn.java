package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stand-in for the upgrade server of the upgrade SDK ({@code cn.dradaria.upgrade}, hosts in its
 * {@code constants.HttpConstants}). The version check and the reports come in the SDK's envelope:
 * a form {@code format_data_result=<hex AES/CBC of the URL-encoded params>&auth_token_id=<app key>},
 * keyed by the app's secret with the app key as IV (each cut or padded with '0' to 16 characters);
 * the reply is the hex AES of 8 filler characters and the JSON. The check offers the update set up
 * with {@link #offer} for the version_code it is sent, and answers code 2004 otherwise. The offered
 * file is served (GET or POST, from a Range offset with 206) as {@code application/ausp}.
 */
public class UpgradeStandIn {

    private static final String[] HOSTS = {"upgrade.server.vendor.example",
            "upgrade-test.server.vendor.example"};
    private static final String FILES = "/v1/upgrade/files/";

    /** An update the server offers to one installed version. */
    public static class Offer {
        public final int fromVersion;
        public final int toVersion;
        public final String versionName;
        public final byte[] apk;
        /** A bsdiff patch from the installed APK to {@link #apk}, or null for the full APK. */
        public final byte[] patch;
        /** The bytes the download sends; the announced checksums stay those of apk and patch. */
        public volatile byte[] served;

        Offer(int fromVersion, int toVersion, String versionName, byte[] apk, byte[] patch) {
            this.fromVersion = fromVersion;
            this.toVersion = toVersion;
            this.versionName = versionName;
            this.apk = apk;
            this.patch = patch;
            this.served = patch != null ? patch : apk;
        }
    }

    /** The decrypted params of each version check and each report, in arrival order. */
    public final List<Map<String, String>> checks = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();

    private final StandInServer server;
    private final String appKey;
    private final String secret;
    private final Map<Integer, Offer> offers = new ConcurrentHashMap<>();
    private final Map<String, Offer> files = new ConcurrentHashMap<>();

    public UpgradeStandIn(StandInServer server, String appKey, String secret) {
        this.server = server;
        this.appKey = appKey;
        this.secret = secret;
        for (String host : HOSTS) {
            server.handle(host, "/v1/upgrade/check_version", exchange -> enveloped(exchange, true));
            server.handle(host, "/v1/upgrade/check_version_config", exchange -> enveloped(exchange, true));
            server.handle(host, "/v1/upgrade/report", exchange -> enveloped(exchange, false));
            server.handle(host, FILES, this::download);
        }
    }

    /** Offers the full APK of version toVersion to installs of fromVersion. */
    public Offer offer(int fromVersion, int toVersion, String versionName, byte[] apk) {
        return put(new Offer(fromVersion, toVersion, versionName, apk, null));
    }

    /** Offers a patch to installs of fromVersion, which turns their APK into newApk. */
    public Offer offerPatch(int fromVersion, int toVersion, String versionName, byte[] newApk, byte[] patch) {
        return put(new Offer(fromVersion, toVersion, versionName, newApk, patch));
    }

    private Offer put(Offer offer) {
        offers.put(offer.fromVersion, offer);
        files.put(fileName(offer), offer);
        return offer;
    }

    private static String fileName(Offer offer) {
        return md5(offer.apk) + (offer.patch != null ? ".patch" : ".apk");
    }

    private void enveloped(HttpExchange exchange, boolean check) throws IOException {
        Map<String, String> outer = StandInServer.form(StandInServer.body(exchange));
        JSONObject answer;
        try {
            if (!appKey.equals(outer.get("auth_token_id")) || outer.get("format_data_result") == null) {
                StandInServer.reply(exchange, 600, "text/plain", "unknown auth_token_id");
                return;
            }
            Map<String, String> params = StandInServer.form(new String(
                    aes(Cipher.DECRYPT_MODE, hex(outer.get("format_data_result"))), StandardCharsets.UTF_8));
            if (check) {
                checks.add(params);
                answer = versionAnswer(params);
            } else {
                reports.add(params);
                answer = new JSONObject().put("code", 0).put("message", "ok");
            }
            byte[] sealed = aes(Cipher.ENCRYPT_MODE,
                    ("00000000" + answer).getBytes(StandardCharsets.UTF_8));
            StandInServer.reply(exchange, 200, "text/plain", hex(sealed));
        } catch (Exception e) {
            StandInServer.reply(exchange, 600, "text/plain", "bad envelope");
        }
    }

    private JSONObject versionAnswer(Map<String, String> params) throws Exception {
        Offer offer = offers.get(Integer.parseInt(params.get("version_code")));
        if (offer == null) {
            return new JSONObject().put("code", 2004).put("message", "no update");
        }
        JSONObject data = new JSONObject()
                .put("update", true)
                .put("upgrade_time", "2024-01-01")
                .put("upgrade_content", "version " + offer.versionName)
                .put("apk_url", server.base() + "/" + HOSTS[0] + FILES + fileName(offer))
                .put("version", offer.versionName)
                .put("check_sum_new", md5(offer.apk))
                .put("from_version_code", String.valueOf(offer.fromVersion))
                .put("to_version_code", String.valueOf(offer.toVersion))
                .put("is_force", false)
                .put("file_size", offer.served.length)
                .put("package_name", "com.redmagic.shop")
                .put("silent_flag", 0);
        if (offer.patch != null) {
            data.put("check_sum_patch", md5(offer.patch));
        }
        return new JSONObject().put("code", 0).put("data", data);
    }

    private void download(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Offer offer = files.get(path.substring(path.lastIndexOf('/') + 1));
        StandInServer.body(exchange);
        if (offer == null) {
            StandInServer.reply(exchange, 404, "text/plain", "no such file");
            return;
        }
        byte[] bytes = offer.served;
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/ausp");
        exchange.sendResponseHeaders(range != null ? 206 : 200, bytes.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes, from, bytes.length - from);
        }
    }

    private byte[] aes(int mode, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(sixteen(secret).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(sixteen(appKey).getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(input);
    }

    private static String sixteen(String value) {
        StringBuilder sb = new StringBuilder(value.length() > 16 ? value.substring(0, 16) : value);
        while (sb.length() < 16) {
            sb.append('0');
        }
        return sb.toString();
    }

    static String md5(byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
