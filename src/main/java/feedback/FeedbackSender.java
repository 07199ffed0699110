/*
 * Sends feedback as a form POST. The JSON string is turned into a flat key/value map, and each
 * pair is URL-encoded as UTF-8. The request goes to a host chosen by ServerHost. The result is the
 * HTTP status code, or -1 when parsing, connecting or reading throws.
 */
package feedback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import network.util.DebugLog;
import network.util.JsonUtils;
import settings.ServerHost;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class FeedbackSender {

    public int postFeedback(String content) {
        AbstractHttpClient httpClient = null;
        try {
            Map<String, String> params = JsonUtils.parseToMap(content);
            DebugLog.logMessage("params" + params);
            BasicHttpParams httpParams = new BasicHttpParams();
            // Waits up to 3000 ms to connect and 2000 ms for each socket read; a timeout throws,
            // and the method then returns -1.
            HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
            HttpConnectionParams.setSoTimeout(httpParams, 2000);
            httpClient = new DefaultHttpClient(httpParams);
            HttpPost httpPost = new HttpPost(ServerHost.resolve(
                    "http://platform.server.example/appFeedback/receiveAppFeedback.action"));

            List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
            Set<String> keys = params.keySet();
            for (String key : keys) {

                nvps.add(new BasicNameValuePair(key, params.get(key)));
                DebugLog.logMessage("nvps : " + nvps.toString());
            }

            httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            int code = httpResponse.getStatusLine().getStatusCode();
            DebugLog.logMessage("code : " + code);
            // A 200 response body is only written to the log line by line; every status, success
            // or not, is returned to the caller unchanged.
            if (code == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpEntity.getContent()));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    DebugLog.logMessage(line);
                }
                return code;
            } else {
                return code;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpClient != null) {
                // Runs on every path, including the returns and exceptions above, releasing the
                // client's connections.
                httpClient.getConnectionManager().shutdown();
            }
        }

        return -1;

    }
}
