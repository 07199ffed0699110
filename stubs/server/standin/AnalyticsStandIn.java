package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the analytics data server of the tracking SDK (com.dradaria.reyun, hosts in
 * ReYunConst.Domain): it answers the server-time and report-policy requests and takes the uploads
 * of /stat/upload_data.do, checking their checksum, opening their encrypted records with the
 * private half of the RSA key that its policy hands out, and keeping the events.
 */
public class AnalyticsStandIn {
    public static final String RELEASE_HOST = "api-data.example";
    public static final String TEST_HOST = "api-data-test.example";
    /** Key version handed out with the key (the SDK keeps versions below 2^24). */
    public static final int KEY_VERSION = 2;

    /** Events decoded from accepted uploads, in order. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** Every upload form received, accepted or refused. */
    public final List<Map<String, String>> uploads = new CopyOnWriteArrayList<>();
    public final List<JSONObject> refusedEvents = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> policyRequests = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> timeRequests = new CopyOnWriteArrayList<>();
    /** While set, uploads are answered with HTTP 503 and their events go to refusedEvents. */
    public volatile boolean refuseUploads;

    private final KeyPair keys;

    public AnalyticsStandIn(StandInServer server) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        for (String host : new String[]{RELEASE_HOST, TEST_HOST}) {
            server.handle(host, "/stat/fetch_sys_time.do", this::time);
            server.handle(host, "/stat/fetch_report_policy.do", this::policy);
            server.handle(host, "/stat/upload_data.do", this::upload);
        }
    }

    private void time(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        timeRequests.add(form);
        if (!checksumOk(form)) {
            StandInServer.reply(exchange, 200, "application/json", "{\"code\":1003}");
            return;
        }
        long seconds = System.currentTimeMillis() / 1000;
        StandInServer.reply(exchange, 200, "application/json",
                "{\"code\":0,\"data\":{\"sysTime\":" + seconds + "}}");
    }

    /** Realtime upload, all switches on, for each app_key asked for; with this server's key. */
    private void policy(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        policyRequests.add(form);
        if (!checksumOk(form)) {
            StandInServer.reply(exchange, 200, "application/json", "{\"code\":1003}");
            return;
        }
        try {
            JSONArray data = new JSONArray();
            JSONArray apps = new JSONArray(form.get("app_info"));
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = new JSONObject();
                app.put("app_key", apps.getJSONObject(i).getString("app_key"));
                app.put("cache", 3);
                app.put("whitelist", false);
                app.put("sdk_upload", true);
                app.put("cc_upload", true);
                app.put("audit", true);
                app.put("disable_events", new JSONArray());
                app.put("policys", new JSONArray().put(new JSONObject().put("key", "realtime")));
                app.put("deviceid", "imei");
                app.put("version", KEY_VERSION);
                app.put("pub_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
                data.put(app);
            }
            StandInServer.reply(exchange, 200, "application/json",
                    new JSONObject().put("code", 0).put("data", data).toString());
        } catch (Exception e) {
            StandInServer.reply(exchange, 200, "application/json", "{\"code\":1001}");
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        uploads.add(form);
        if (!checksumOk(form)) {
            StandInServer.reply(exchange, 200, "application/json", "{\"code\":1003}");
            return;
        }
        List<JSONObject> received = new ArrayList<>();
        try {
            String data = form.get("data");
            if ("1".equals(form.get("is_gzip"))) {
                data = gunzip(data.getBytes(StandardCharsets.ISO_8859_1));
            }
            JSONArray records = new JSONArray(data);
            for (int i = 0; i < records.length(); i++) {
                if (!records.isNull(i)) { // null: a record that the app could not seal
                    received.add(new JSONObject(open(records.getString(i))));
                }
            }
        } catch (Exception e) {
            StandInServer.reply(exchange, 200, "application/json", "{\"code\":1001}");
            return;
        }
        if (refuseUploads) {
            refusedEvents.addAll(received);
            StandInServer.reply(exchange, 503, "application/json", "{\"code\":503}");
            return;
        }
        events.addAll(received);
        StandInServer.reply(exchange, 200, "application/json", "{\"code\":0}");
    }

    /**
     * A record is JSON text, or the SDK's envelope (bytes as ISO-8859-1 chars): 4-byte key
     * version, the AES key sealed with RSA (128 bytes), then the event AES/CBC/PKCS5-encrypted.
     */
    private String open(String record) throws Exception {
        if (record.startsWith("{")) {
            return record;
        }
        byte[] bytes = record.getBytes(StandardCharsets.ISO_8859_1);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] aesKey = rsa.doFinal(Arrays.copyOfRange(bytes, 4, 4 + 128));
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
                new IvParameterSpec("6473271569321021".getBytes(StandardCharsets.US_ASCII)));
        return new String(aes.doFinal(Arrays.copyOfRange(bytes, 4 + 128, bytes.length)), StandardCharsets.UTF_8);
    }

    /**
     * SHA-1 (hex) over "k=v" of every other field, sorted by name; the app hashes with the
     * platform charset.
     */
    private static boolean checksumOk(Map<String, String> form) {
        StringBuilder sorted = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(form).entrySet()) {
            if (!"checksum".equals(field.getKey())) {
                sorted.append(field.getKey()).append('=').append(field.getValue());
            }
        }
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            StringBuilder hex = new StringBuilder();
            for (byte b : sha1.digest(sorted.toString().getBytes(Charset.defaultCharset()))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString().equals(form.get("checksum"));
        } catch (Exception e) {
            return false;
        }
    }

    /** The SDK's form: its random-number field has an empty name, which is kept. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new TreeMap<>();
        for (String pair : StandInServer.body(exchange).split("&")) {
            int eq = pair.indexOf('=');
            if (eq >= 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static String gunzip(byte[] zipped) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
