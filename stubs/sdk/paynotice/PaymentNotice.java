package paynotice;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import settings.ServerHost;

/**
 * Stand-in for the payment providers' servers (Alipay, WeChat Pay, UnionPay, CMB Life, JD Pay),
 * which no registry serves: when a payment stand-in answers paid, the provider tells the shop
 * server so, as providers do, with a server-to-server notice: a form POST of the trade that the
 * shop issued ({@code trade}) to the shop's notify URL {@code https://pay.shop.example/notify/}
 * (through the host setting). The POST is done before {@link #paid} returns, so the shop knows of
 * the payment before the SDK hands its answer to the app.
 */
public final class PaymentNotice {

    private static final String NOTIFY_URL = "https://pay.shop.example/notify/";

    private PaymentNotice() {
    }

    /** Tells the shop that this trade is paid (on a thread of its own, waited for). */
    public static void paid(final String trade) {
        Thread post = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(ServerHost.resolve(NOTIFY_URL)).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(("trade=" + URLEncoder.encode(trade, "UTF-8")).getBytes(StandardCharsets.UTF_8));
                    }
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    // the shop was not reached: its order stays unpaid
                }
            }
        });
        post.start();
        try {
            post.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
