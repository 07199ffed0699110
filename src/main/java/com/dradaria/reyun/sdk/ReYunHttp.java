/*
 * postJson makes attempts in a loop. An attempt that gets any HTTP status, even an error status,
 * ends the loop and hands the status and body to deliver, which sends them to onSuccess or
 * onFailure. Only an IOException moves on to the next attempt. read drains the chosen stream as
 * UTF-8. On every path that returns normally, the listener is called once.
 */
package com.dradaria.reyun.sdk;

import android.content.Context;

import com.dradaria.reyun.utils.CommonUtil;
import com.dradaria.reyun.utils.ReYunConst;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the SDK's form bodies (made by ReYunSDKManager.makeParams) to the data server, on the
 * caller's thread: the engine calls it from its own worker threads.
 */
public class ReYunHttp {
    private static final String TAG = "ReYunHttp";

    public interface IReYunHttpListener {
        void onSuccess(int statusCode, JSONObject response);

        void onFailure(Throwable error, String content);
    }

    /**
     * A 2xx reply whose JSON carries no error code (NubiaResponseCode) goes to onSuccess; any other
     * reply to onFailure. A request that fails on the network is sent again, up to retryCount more
     * times, before onFailure.
     */
    public static void postJson(Context context, String url, String body, IReYunHttpListener listener, int retryCount) {
        // When every attempt fails, onFailure gets this last network error. It stays null when
        // retryCount is negative, since then no attempt runs.
        IOException lastError = null;
        // attempt runs from 0 to retryCount inclusive, so retryCount 2 gives up to three attempts
        // and 0 gives one.
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            int status;
            String content;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                try {
                    conn.setConnectTimeout(ReYunConst.CONNECT_TIMEOUT);
                    conn.setReadTimeout(ReYunConst.READ_TIMEOUT);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    status = conn.getResponseCode();
                    // Statuses of 400 and above carry their body on the error stream, because
                    // getInputStream would throw an IOException for them and the reply would count
                    // as a network failure. getErrorStream may return null, hence the
                    // empty-content fallback.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    content = in == null ? "" : read(in);
                } finally {
                    // Runs on success and on error, so each attempt releases its connection before
                    // the next one opens.
                    conn.disconnect();
                }
            } catch (IOException e) {
                CommonUtil.loge(TAG, "post " + url + " failed: " + e);
                lastError = e;
                // Only network errors reach this retry; an HTTP error status already went to
                // deliver and is never resent.
                continue;
            }
            deliver(listener, status, content);
            return;
        }
        // Reached only after every attempt failed on the network, so there is no reply content to
        // pass.
        listener.onFailure(lastError, null);
    }

    private static void deliver(IReYunHttpListener listener, int status, String content) {
        // Statuses outside 2xx, such as 404 or 500, fail with the body as content before any JSON
        // parsing.
        if (status < 200 || status >= 300) {
            listener.onFailure(new IOException("HTTP " + status), content);
            return;
        }
        JSONObject json;
        try {
            // A 2xx body that is not a JSON object, including an empty body, fails here.
            json = new JSONObject(content);
        } catch (JSONException e) {
            listener.onFailure(e, content);
            return;
        }
        // A missing code key defaults to SUCCESS, so a 2xx JSON object with no code reaches
        // onSuccess.
        int code = json.optInt("code", ReYunConst.NubiaResponseCode.SUCCESS);
        if (code != ReYunConst.NubiaResponseCode.SUCCESS) {
            listener.onFailure(new IOException("server code " + code), content);
            return;
        }
        listener.onSuccess(status, json);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        // The bytes are decoded once at the end, so a multi-byte UTF-8 character split across two
        // 4096-byte chunks still comes out whole.
        return buffer.toString("UTF-8");
    }
}
