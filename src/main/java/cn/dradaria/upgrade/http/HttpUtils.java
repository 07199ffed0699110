/*
 * Sends encrypted POST bodies to the update server and turns the reply into a decoded string. post
 * writes the already-encoded request, reads the body for status 200 or the error body for status
 * 600, maps status 599 to the SERVER_BUSY marker, and decodes any other non-empty text through
 * CommonUtils with the same appId and key. postReport builds on post to send a parameter map and
 * reduce the server's reply to a boolean.
 */
package cn.dradaria.upgrade.http;

import android.text.TextUtils;

import cn.dradaria.upgrade.model.ReportResponse;
import cn.dradaria.upgrade.util.CommonUtils;
import cn.dradaria.upgrade.util.NuLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class HttpUtils {

    private static final String TAG = "HttpUtils";

    /**
     * Returned in place of decoded content when the server reports busy; HttpRequestManager
     * compares replies against it.
     */
    public static final String SERVER_BUSY = "server_busy";

    public static String post(String url, String reqString, String appId, String key)
            throws IOException {
        InputStream is = null;
        HttpURLConnection urlConnection = null;
        String httpContent = null;
        try {
            URL httpUrl = new URL(url);
            urlConnection = (HttpURLConnection) httpUrl.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);

            // Timeout for a connection
            urlConnection.setConnectTimeout(5000);
            // Timeout for reading InputStream
            urlConnection.setReadTimeout(5000);
            // write the params into the POST body
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            // writeBytes sends only the low eight bits of each char of reqString.
            wr.writeBytes(reqString);
            wr.flush();

            // This call sends the request and blocks for the response, bounded by the 5 s connect
            // and read timeouts.
            int responseCode = urlConnection.getResponseCode();
            NuLog.d(TAG, "HttpResponseCode:" + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = urlConnection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
                String line = null;
                // readLine strips line terminators, so each line gets "\n" back; a one-line body
                // "abc" becomes "abc\n".
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                httpContent = sb.toString();
                is.close();
            } else if (responseCode == 600) {
                is = urlConnection.getErrorStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(bis));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                // A status-600 body is logged but still returned for decoding, not thrown as an
                // error.
                is.close();
                httpContent = sb.toString();
                NuLog.e(TAG, "encrypt 600 Error!!!:" + sb.toString());
            } else if (responseCode == 599) {
                // server_busy
                httpContent = SERVER_BUSY;
            }

            // Any status other than 200, 600 or 599 leaves httpContent null, so post returns null.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                NuLog.e(TAG, "getVersion error response code is " + responseCode);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            NuLog.e(TAG, "getVersion error " + e.getMessage()
                    + "  check whether you network traffic is normal?");
            // Rethrown after logging so callers map network failures to their own codes, such as
            // 1000 in HttpRequestManager.
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            NuLog.e(TAG, "getVersion error " + e.getMessage()
                    + "  network is not available?");
            throw e;
        } finally {
            // Runs on both success and failure so the connection is always released.
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        NuLog.d(TAG, "httpContent:" + httpContent);

        // An empty or null body yields null; the busy marker is returned as-is since it is not
        // encoded.
        if (httpContent != null && !TextUtils.isEmpty(httpContent)) {
            return httpContent.equals(SERVER_BUSY) ? httpContent : CommonUtils.getInstance()
                    .decodeResult(httpContent, appId, key);
        }
        return null;
    }

    /**
     * Returns false when any argument is missing or any exception occurs, so it never throws;
     * otherwise the decoded reply is judged by ReportResponse.isOK.
     */
    public static boolean postReport(Map<String, Object> params, String url, String appId,
            String key) {
        if (params == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(key)) {
            return false;
        }
        try {
            String item = post(url, CommonUtils.getInstance().encodeParam(params, appId, key),
                    appId,
                    key);
            NuLog.w(TAG, "post json string:" + item);
            return ReportResponse.isOK(item);
        } catch (IOException e) {
            e.printStackTrace();
            NuLog.w(TAG, "e:"+e.getMessage());
        } catch (Exception e) {
            NuLog.w(TAG, "e:"+e.getMessage());
        }
        return false;
    }
}
