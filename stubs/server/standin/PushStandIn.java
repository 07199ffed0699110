package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for the push servers of {@code cn.dradaria.neopush}: the ticket server
 * ({@code BuildConfig.TICKET_URL}, served on the one stand-in server, reached through the host
 * setting) and the push gateway, which speaks the push socket protocol over TLS on 127.0.0.1 at
 * the address its tickets name. It knows the apps a test adds, grants a ticket to a request signed
 * with the app's key, accepts a CONNECT with a ticket it granted and proves itself with the HMAC
 * sign in CONNACK (unless a test asks for a wrong sign), answers SETDEVICE, REGISTER,
 * ACTIVE, SETALIAS and PINGREQ, and sends the PUBLISH of any message type a test asks for. It reads
 * each client frame strictly: a body that does not match its header's length closes the connection.
 *
 * <p>The TLS certificate (for 127.0.0.1) is made by {@code keytool} when the first stand-in of this
 * JVM starts, and kept for the later ones (the push client keeps the trust it loaded once); until
 * {@link #stop} this JVM trusts it (javax.net.ssl.trustStore).
 */
public class PushStandIn {

    public static final String TICKET_HOST = "ticket.neopush.example";
    public static final String TICKET_PATH = "/api/ticket";

    /** How the gateway signs the CONNACK of a CONNECT. */
    public enum Sign { RIGHT, WRONG }

    /** One client frame as the gateway read it. */
    public static class Frame {
        public final int type;
        public final Map<String, Object> fields = new ConcurrentHashMap<>();

        Frame(int type) {
            this.type = type;
        }
    }

    /** One TLS connection to the gateway. */
    public class Connection {
        public final List<Frame> frames = new CopyOnWriteArrayList<>();
        public volatile String packageName;
        public volatile String ticket;
        public volatile boolean closed;
        private final OutputStream out;

        Connection(OutputStream out) {
            this.out = out;
        }

        public boolean got(int type) {
            for (Frame frame : frames) {
                if (frame.type == type) {
                    return true;
                }
            }
            return false;
        }

        public Frame first(int type) {
            for (Frame frame : frames) {
                if (frame.type == type) {
                    return frame;
                }
            }
            return null;
        }

        void close() {
            try {
                out.close();
            } catch (IOException ignored) {
                // already closed
            }
        }

        synchronized void send(int type, byte[] body) throws IOException {
            int header = (type << 24) + body.length;
            byte[] frame = new byte[4 + body.length];
            frame[0] = (byte) ((type << 2) | (Integer.bitCount(header) % 2));
            frame[1] = (byte) (body.length >> 16);
            frame[2] = (byte) (body.length >> 8);
            frame[3] = (byte) body.length;
            System.arraycopy(body, 0, frame, 4, body.length);
            out.write(frame);
            out.flush();
        }
    }

    public final List<Map<String, String>> ticketRequests = new CopyOnWriteArrayList<>();
    public final List<Connection> connections = new CopyOnWriteArrayList<>();

    private final Map<String, String[]> apps = new ConcurrentHashMap<>();
    private final Set<String> grantedTickets = ConcurrentHashMap.newKeySet();
    private final Queue<Sign> nextSigns = new ConcurrentLinkedQueue<>();
    private final Set<Long> acked = ConcurrentHashMap.newKeySet();
    private final AtomicLong nextMessageId = new AtomicLong(1000);
    private final SecureRandom random = new SecureRandom();

    private static final char[] PASSWORD = "standin".toCharArray();
    private static File trustFile;
    private static SSLContext serverContext;

    private final SSLServerSocket gateway;

    private final String[] savedTrust;

    private PushStandIn(StandInServer server) throws Exception {
        makeCertificate();
        gateway = (SSLServerSocket) serverContext.getServerSocketFactory()
                .createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptConnections, "PushStandIn-gateway");
        acceptor.setDaemon(true);
        acceptor.start();

        server.handle(TICKET_HOST, TICKET_PATH, exchange -> {
            Map<String, String> form = StandInServer.form(StandInServer.body(exchange));
            ticketRequests.add(form);
            StandInServer.reply(exchange, 200, "application/json", grantTicket(form));
        });

        savedTrust = new String[]{System.getProperty("javax.net.ssl.trustStore"),
                System.getProperty("javax.net.ssl.trustStorePassword"),
                System.getProperty("javax.net.ssl.trustStoreType")};
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private static synchronized void makeCertificate() throws Exception {
        if (serverContext != null) {
            return;
        }
        File dir = Files.createTempDirectory("push-standin").toFile();
        dir.deleteOnExit();
        char[] password = PASSWORD;
        File keyFile = new File(dir, "server.p12");
        keyFile.deleteOnExit();
        Process keytool = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "push", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-keystore", keyFile.getPath(), "-storetype", "PKCS12",
                "-storepass", new String(password), "-keypass", new String(password))
                .redirectErrorStream(true).start();
        String keytoolOutput = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
        if (!keytool.waitFor(60, TimeUnit.SECONDS) || keytool.exitValue() != 0) {
            throw new IOException("keytool failed: " + keytoolOutput);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);

        // The certificate alone, as this JVM's trust store while the stand-in runs.
        Certificate certificate = keys.getCertificate("push");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("push-standin", certificate);
        File trust12 = new File(dir, "trust.p12");
        trust12.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trust12)) {
            trust.store(out, password);
        }
        trustFile = trust12;
        serverContext = server;
    }

    /** Serves tickets on the stand-in server, starts the gateway and makes this JVM trust it, until {@link #stop}. */
    public static PushStandIn start(StandInServer server) throws Exception {
        return new PushStandIn(server);
    }

    /** Closes the gateway and every connection, and gives back the JVM's trust. */
    public void stop() {
        try {
            gateway.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        restore("javax.net.ssl.trustStore", savedTrust[0]);
        restore("javax.net.ssl.trustStorePassword", savedTrust[1]);
        restore("javax.net.ssl.trustStoreType", savedTrust[2]);
        for (Connection connection : connections) {
            connection.close();
        }
    }

    /** The push server knows the app by its package, with its id and key. */
    public void addApp(String packageName, String appId, String appKey) {
        apps.put(packageName, new String[]{appId, appKey});
    }

    /** The next CONNACKs carry these signs, in order; later ones the right one. */
    public void signNextConnects(Sign... signs) {
        for (Sign sign : signs) {
            nextSigns.add(sign);
        }
    }

    /**
     * Sends a PUBLISH of one message (QoS 1) of this type (1 pass-through, 2 notification, 3 web
     * page, whose content is the URL, ...) on the newest open connection of the package.
     *
     * @return the message id, which the client acknowledges with PUBACK
     */
    public long publish(String packageName, int type, String title, String description, String content)
            throws IOException {
        Connection connection = null;
        for (Connection candidate : connections) {
            if (!candidate.closed && packageName.equals(candidate.packageName)) {
                connection = candidate;
            }
        }
        if (connection == null) {
            throw new IllegalStateException("no open connection of " + packageName);
        }
        long id = nextMessageId.incrementAndGet();
        Body body = new Body();
        body.u8(1);
        body.u8(1); // flag: QoS 1
        body.i64(id);
        body.str(packageName);
        body.u8(type);
        body.str(title);
        body.str(description);
        body.str(content);
        body.u8(0);
        body.u8(0);
        body.u8(0);
        body.i64(0);
        body.i64(0);
        body.i64(0);
        body.str(null);
        connection.send(7, body.bytes());
        return id;
    }

    public boolean isAcked(long messageId) {
        return acked.contains(messageId);
    }

    private String grantTicket(Map<String, String> form) {
        String packageName = form.get("package");
        String[] app = packageName == null ? null : apps.get(packageName);
        if (app == null || !hmacHex("appid=" + app[0] + "&package=" + packageName + "&time=" + form.get("time"), app[1])
                .equals(form.get("sign"))) {
            return "{\"code\":1}";
        }
        String ticket = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        grantedTickets.add(packageName + "|" + ticket);
        return "{\"code\":0,\"ticket\":\"" + ticket + "\",\"expires_in\":3600,\"uris\":[\"127.0.0.1:"
                + gateway.getLocalPort() + "\"]}";
    }

    private void acceptConnections() {
        while (!gateway.isClosed()) {
            try {
                java.net.Socket socket = gateway.accept();
                Connection connection = new Connection(socket.getOutputStream());
                connections.add(connection);
                Thread reader = new Thread(() -> serve(socket, connection), "PushStandIn-connection");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(java.net.Socket socket, Connection connection) {
        try (java.net.Socket ignored = socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] header = new byte[4];
                in.readFully(header);
                int type = (header[0] & 0xFF) >> 2;
                int length = ((header[1] & 0xFF) << 16) | ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
                byte[] body = new byte[length];
                in.readFully(body);
                Frame frame = new Frame(type);
                answer(connection, frame, new Fields(body));
                connection.frames.add(frame);
            }
        } catch (Exception e) {
            // the client closed the connection, or sent a frame that does not parse
        } finally {
            connection.closed = true;
        }
    }

    private void answer(Connection connection, Frame frame, Fields in) throws IOException {
        Body out = new Body();
        switch (frame.type) {
            case 1: { // CONNECT
                in.u8();
                frame.fields.put("version", in.u8());
                String packageName = in.str();
                String ticket = in.str();
                frame.fields.put("deviceId", in.str());
                in.i32();
                in.u16();
                in.u16();
                in.u8();
                in.end();
                connection.packageName = packageName;
                connection.ticket = ticket;
                String[] app = apps.get(packageName);
                if (app == null || !grantedTickets.contains(packageName + "|" + ticket)) {
                    out.u8(12);
                } else {
                    out.u8(0);
                    out.str(hmacHex("appid=" + app[0] + "&package=" + packageName + "&ticket=" + ticket,
                            nextSigns.poll() == Sign.WRONG ? app[1] + "-not" : app[1]));
                }
                connection.send(2, out.bytes());
                break;
            }
            case 3: // PINGREQ
                in.u8();
                in.end();
                connection.send(4, out.bytes());
                break;
            case 5: { // SETDEVICE
                in.i64();
                in.str();
                in.str();
                frame.fields.put("model", in.str());
                int imeis = in.u8();
                for (int i = 0; i < imeis; i++) {
                    in.str();
                }
                if (in.u8() == 1) {
                    in.str();
                }
                in.str();
                in.str();
                in.end();
                out.u8(0);
                connection.send(6, out.bytes());
                break;
            }
            case 8: { // PUBACK
                in.u8();
                int count = in.u8();
                for (int i = 0; i < count; i++) {
                    acked.add(in.i64());
                }
                in.end();
                break;
            }
            case 18: { // SETALIAS
                int requestId = in.u8();
                String packageName = in.str();
                frame.fields.put("regId", in.str());
                frame.fields.put("alias", in.str());
                in.end();
                out.u8(0);
                out.u8(requestId);
                out.str(packageName);
                connection.send(19, out.bytes());
                break;
            }
            case 20: { // REGISTER
                String packageName = in.str();
                frame.fields.put("regId", in.str());
                String alias = in.str();
                if (alias != null) {
                    frame.fields.put("alias", alias);
                }
                in.str();
                in.end();
                out.u8(0);
                out.str(packageName);
                connection.send(21, out.bytes());
                break;
            }
            case 24: { // ACTIVE
                String packageName = in.str();
                frame.fields.put("regId", in.str());
                in.end();
                out.u8(0);
                out.str(packageName);
                connection.send(25, out.bytes());
                break;
            }
            default:
                // no answer
                break;
        }
    }

    private static String hmacHex(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads a frame body field by field; reading past it, or leaving bytes, throws. */
    private static class Fields {
        private final ByteBuffer buffer;

        Fields(byte[] body) {
            buffer = ByteBuffer.wrap(body);
        }

        int u8() {
            return buffer.get() & 0xFF;
        }

        int u16() {
            return buffer.getShort() & 0xFFFF;
        }

        int i32() {
            return buffer.getInt();
        }

        long i64() {
            return buffer.getLong();
        }

        String str() {
            int length = u16();
            if (length == 0) {
                return null;
            }
            byte[] bytes = new byte[length];
            buffer.get(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }

        void end() throws IOException {
            if (buffer.hasRemaining()) {
                throw new IOException(buffer.remaining() + " bytes after the last field");
            }
        }
    }

    /** Builds a frame body. */
    private static class Body {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        void u8(int value) {
            out.write(value);
        }

        void i64(long value) {
            for (int shift = 56; shift >= 0; shift -= 8) {
                out.write((int) (value >> shift));
            }
        }

        void str(String value) {
            byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
            out.write(bytes.length >> 8);
            out.write(bytes.length);
            out.write(bytes, 0, bytes.length);
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
