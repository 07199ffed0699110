/*
 * Sends form-encoded HTTP POST requests to the push server and reports the outcome to a listener.
 * The public request methods wrap their arguments in RequestParam objects and start RequestTask
 * (ticket URL) or ConfigurationRequestTask (configuration URL) on AsyncTask's thread pool. Each
 * task's doInBackground calls post, which encodes the parameters, writes them as the request body
 * and returns the response text. post turns caught failures and non-200 statuses into a string
 * made of "errorcode:" and a number; onPostExecute parses that number and passes it to onError,
 * and any other text goes to onComplete. onStart fires from onPreExecute before the request runs.
 */
package cn.dradaria.neopush.protocol.http;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import cn.dradaria.neopush.commons.BuildConfig;
import cn.dradaria.neopush.commons.NeoLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import settings.ServerHost;

public class HttpUtils {
    /**
     * Builds key=value pairs joined by "&", URL-encoding only the values as UTF-8 while keys go in
     * as they are; [("time","17"),("sign","a b")] gives "time=17&sign=a+b", and a null or empty
     * list gives "".
     */
    private static String getParamString(ArrayList<RequestParam> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (params != null && params.size() != 0) {
            int count = params.size();
            for (int i = 0; i < count; i++) {
                sb.append(params.get(i).key);
                sb.append("=");
                sb.append(URLEncoder.encode(params.get(i).value, "utf-8"));
                // The separator goes only between pairs, so the string never ends with "&".
                if (i < count - 1) {
                    sb.append("&");
                }
            }
            return sb.toString();
        } else
            return "";

    }


    /**
     * Does network I/O on the calling thread, which is why the tasks call it from doInBackground.
     * On success it returns the body lines, each followed by "\n"; otherwise it returns
     * "errorcode:" plus a status code.
     */
    public static String post(String urlPath, ArrayList<RequestParam> requestParams) {
        String paramStr = null;
        StringBuilder builder = new StringBuilder();

        try {
            paramStr = getParamString(requestParams);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpURLConnection conn = null;
        try {
            URL url = new URL(ServerHost.resolve(urlPath));
            conn = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 20 seconds; SocketTimeoutException is an
            // IOException, so a timeout returns "errorcode:404".
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Length", String.valueOf(paramStr.getBytes().length));
            conn.setUseCaches(false);
            conn.getOutputStream().write(paramStr.getBytes("UTF-8"));
            conn.getOutputStream().flush();
            conn.getOutputStream().close();

            // getResponseCode waits for the server's reply; the body is read only on 200, and any
            // other status, such as 500, becomes "errorcode:500".
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line = null;
                try {
                    // readLine strips line endings, so each line gets "\n" appended again; a
                    // non-empty body therefore always ends with a newline.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                        builder.append("\n");
                    }
                } finally {
                    reader.close();
                }
            } else {
                builder.append("errorcode:").append(responseCode);
            }
        } catch (MalformedURLException e) {
            NeoLog.e("llxie", "MalformedURLException " + e.getMessage());
            builder.append("errorcode:").append(HttpsURLConnection.HTTP_NOT_FOUND);
            e.printStackTrace();
        } catch (IOException e) {
            NeoLog.e("llxie", "IOException " + e.getMessage());
            builder.append("errorcode:").append(HttpsURLConnection.HTTP_NOT_FOUND);
            e.printStackTrace();
        } catch (Exception e) {
            NeoLog.e("llxie", "Exception " + e.getMessage());
            builder.append("errorcode:").append(HttpsURLConnection.HTTP_NOT_FOUND);
            e.printStackTrace();
        } finally {
            // The finally block disconnects whether the request succeeded, failed or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
        NeoLog.e("llxie", "respones " + builder.toString() + "大小" + builder.toString().getBytes().length);
        return builder.toString();
    }

    /**
     * Sends a ticket request with only time and sign. executeOnExecutor on THREAD_POOL_EXECUTOR
     * lets requests run in parallel instead of one after another. An exception while starting the
     * task is caught and ignored, and then the listener gets no callback at all.
     */
    @SuppressLint("NewApi")
    public static void reqeustTicketPost(long time, String sign, HttpRequestListener listener) {
        try {
            new RequestTask(listener)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new RequestParam("time", time + ""), new RequestParam("sign", sign));
        } catch (Exception e) {
        }
    }

    /**
     * Full ticket request: packageName is sent as "package", deviceId as "device_id" and ver_code
     * as "software"; the other values go under their own names.
     */
    @SuppressLint("NewApi")
    public static void reqeustTicketPost(long time,
                                         String sign,
                                         String packageName,
                                         String deviceId,
                                         String brand,
                                         String model,
                                         String cpu_abi,
                                         String manuid,
                                         String ver_code,
                                         String neopush,
                                         HttpRequestListener listener) {
        try {
            new RequestTask(listener)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new RequestParam("time", time + ""),
                            new RequestParam("sign", sign),
                            new RequestParam("package", packageName),
                            new RequestParam("device_id", deviceId),
                            new RequestParam("brand", brand),
                            new RequestParam("model", model),
                            new RequestParam("manuid", manuid),
                            new RequestParam("software", ver_code),
                            new RequestParam("neopush", neopush));
        } catch (Exception e) {
        }
    }

    /**
     * Calls the listener in a fixed order: onStart from onPreExecute, then either onError or
     * onComplete from onPostExecute. The listener is used without a null check.
     */
    public static class RequestTask extends AsyncTask<RequestParam, Object, String> {
        private HttpRequestListener httpRequestListener;

        public RequestTask(HttpRequestListener httpRequestListener) {
            this.httpRequestListener = httpRequestListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            httpRequestListener.onStart();
        }

        @Override
        protected String doInBackground(RequestParam... paramses) {
            int count = paramses.length;
            ArrayList<RequestParam> params = new ArrayList<RequestParam>(count);
            for (int i = 0; i < count; ++i) {
                params.add(paramses[i]);
            }
            return post(BuildConfig.TICKET_URL, params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            NeoLog.e("llxie", "https resultData " + result);
            // "errorcode:" is 10 characters, so substring(10) is the number; "errorcode:503" calls
            // onError(503).
            if (result == null) {
                httpRequestListener.onError(0);
            } else if (result.startsWith("errorcode:")) {
                httpRequestListener.onError(Integer.parseInt(result.substring(10)));
            } else {
                httpRequestListener.onComplete(result);
            }
        }
    }

    /**
     * Configuration request: type and version plus the same device fields as the full ticket
     * request, with ver_code again sent as "software".
     */
    public static void requestConfiguration(String type,
                                            String version,
                                            String deviceId,
                                            String brand,
                                            String model,
                                            String cpu_abi,
                                            String manuid,
                                            String ver_code,
                                            String neopush,
                                            HttpRequestListener listener) {
        try {
            new ConfigurationRequestTask(listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new RequestParam("type", type),
                    new RequestParam("version", version),

                    new RequestParam("device_id", deviceId),
                    new RequestParam("brand", brand),
                    new RequestParam("model", model),
                    new RequestParam("manuid", manuid),
                    new RequestParam("software", ver_code),
                    new RequestParam("neopush", neopush));
        } catch (Exception e) {
        }
    }


    /**
     * Works like RequestTask except that it posts to CONFIGURATION_URL.
     */
    public static class ConfigurationRequestTask extends AsyncTask<RequestParam, Object, String> {
        private HttpRequestListener httpRequestListener;

        public ConfigurationRequestTask(HttpRequestListener httpRequestListener) {
            this.httpRequestListener = httpRequestListener;
        }

        @Override
        protected String doInBackground(RequestParam... paramses) {
            int count = paramses.length;
            ArrayList<RequestParam> params = new ArrayList<RequestParam>(count);
            for (int i = 0; i < count; ++i) {
                params.add(paramses[i]);
            }
            return post(BuildConfig.CONFIGURATION_URL, params);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            NeoLog.e("zpyzpy", "https resultData " + result);
            if (result == null) {
                httpRequestListener.onError(0);
            } else if (result.startsWith("errorcode:")) {
                httpRequestListener.onError(Integer.parseInt(result.substring(10)));
            } else {
                httpRequestListener.onComplete(result);
            }
        }

        /**
         * As in RequestTask, onStart runs before doInBackground starts the POST.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            httpRequestListener.onStart();
        }
    }
}
