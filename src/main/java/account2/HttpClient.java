/*
 * Sends form-encoded and multipart POST requests to an account server over HttpURLConnection and
 * wraps the status code and text body in an HttpResult. Each public call turns a relative path
 * into a full URL with buildUrl, fills the header map, stamps device and version headers through
 * addHeaderParams, opens the connection with openConnection, writes the body, and ends in
 * readResponse, which reads the reply and disconnects. Device id and ROM version are looked up
 * once through reflection and kept in static caches shared by all instances. IOExceptions while
 * writing or reading a body are printed and returned as null rather than thrown.
 */
package account2;

import android.os.Build;

import app.log.DebugLog;

import cn.dradaria.accountsdk.http.util.SecureClientException;

import com.dradaria.reyun.sdk.ReYunSDK;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import settings.ServerHost;
import util.DeviceIdUtils;

/**
 * 使用HttpURLConnection实现的http client
 */
public class HttpClient {
    /**
     * Connect and read timeouts applied to every connection in openConnection; never null after
     * construction.
     */
    private TimeoutConfig config;

    /**
     * Used as the default Accept-Charset, for URL-encoding form values, and as the multipart
     * charset when no header map is given.
     */
    private String charset = "utf-8";

    public HttpClient() {
        this(null);
    }

    /**
     * A null config falls back to the 10-second defaults of TimeoutConfig.
     */
    public HttpClient(TimeoutConfig config) {
        this.config = config != null ? config : new TimeoutConfig();
    }

    /**
     * see {@link #postWithHeaders(String, java.util.Map, java.util.Map)}
     */
    public HttpResult post(String urlString, Map<String, Object> params)
            throws IOException {
        return postWithHeaders(urlString, params, null);
    }

    /**
     * @param urlString
     *            请求路径，如"/oauth/token"，不以"/"开头时会自动补上
     * @param header
     *            所有参数以key-value的形式放到headerMap中
     */
    public HttpResult postWithHeaders(String urlString,
            Map<String, Object> params, Map<String, String> header)
            throws IOException {
        urlString = buildUrl(urlString);
        DebugLog.logInfo("http" + "[url]:" + urlString);
        // Values are URL-encoded with charset, so a map {name: "a b"} becomes name=a+b.
        String postParams = buildQueryString(true, params);
        if (header == null) {
            header = new HashMap<String, String>();
        }
        // The caller's map is changed in place: it gains Content-Length here and the device
        // headers below, and these overwrite any entries of the same name.
        header.put("Content-Length",
                String.valueOf(postParams.length()));
        header = addHeaderParams(header);
        for (Iterator it = header.entrySet().iterator(); it.hasNext();) {
            Map.Entry map = (Map.Entry) it.next();
            DebugLog.logTagged("headerMap", "key = " + (String) map.getKey() + " and value = "
                    + (String) map.getValue());

        }
        // Headers, setDoOutput and the method are all set before getOutputStream, because the
        // request is committed once the body stream is opened.
        HttpURLConnection conn = openConnection(urlString, header);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        OutputStream output = null;
        try {
            output = conn.getOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(output);
            writer.write(postParams);
            // Flushing drains the writer's internal buffer into output before finally closes the
            // stream; closing output alone would drop buffered characters.
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write returns null instead of throwing, so callers must check the result
            // for null.
            return null;
        } finally {
            if (output != null) {
                output.close();
            }
        }
        // The response is read only after the body stream has been closed.
        return readResponse(conn);
    }

    /**
     * Ps: filesMap 至少要有一个文件，key 为表单字段名，value 为实际的文件(File类型)
     */
    public HttpResult postMultipart(String urlString,
            Map<String, Object> params, Map<String, File> filesMap,
            Map<String, String> headerMap) throws IOException {
        // Rejects a null or empty file map before any network work is done.
        if (filesMap == null || filesMap.size() == 0) {
            throw new IllegalArgumentException(
                    " The filesMap need at least one file!");
        }
        urlString = buildUrl(urlString);
        DebugLog.logInfo("http" + "[url]:" + urlString);
        // A null header map is replaced by one holding Accept-Charset; a caller-supplied map must
        // already contain that key, because its value is the charset every text part of the body
        // is encoded with.
        if (headerMap == null) {
            headerMap = new HashMap<String, String>();
            headerMap.put("Accept-Charset", charset);
        }
        String charset = headerMap.get("Accept-Charset");
        // The boundary is "----BOUNDARY" followed by 32 random hex digits, so a clash with file
        // content is unlikely.
        String boundary = "----BOUNDARY" + generateBoundary();
        headerMap.put("Content-Type", "multipart/form-data; boundary="
                + boundary);
        headerMap = addHeaderParams(headerMap);
        for (Iterator it = headerMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry map = (Map.Entry) it.next();
            DebugLog.logTagged("headerMap", "key = " + (String) map.getKey() + " and value = "
                    + (String) map.getValue());

        }
        HttpURLConnection conn = openConnection(urlString, headerMap);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        // Chunked streaming sends the body in 1 MiB chunks without a Content-Length, so files need
        // not be buffered in memory before sending.
        conn.setChunkedStreamingMode(1024 * 1024);
        OutputStream output = null;
        try {
            output = conn.getOutputStream();

            // Fill the normal paramsMap
            if (params != null && params.size() > 0) {
                // The block starts with CRLF and each part is "--boundary", the disposition line,
                // a blank line, then the value's toString() ending in CRLF.
                StringBuffer stringBuffer = new StringBuffer("\r\n");
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    stringBuffer.append("--").append(boundary).append("\r\n");
                    stringBuffer.append("Content-Disposition: form-data; name=\"")
                            .append(entry.getKey()).append('"').append("\r\n");
                    stringBuffer.append("\r\n");
                    stringBuffer.append(entry.getValue())
                            .append("\r\n");
                }
                output.write(stringBuffer.toString().getBytes(charset));
            }

            // Fill the files paramsMap
            if (filesMap.size() > 0) {
                // firstFile keeps the first file part from adding a leading CRLF: with parameters
                // the block above already ended in CRLF, and without them the body starts directly
                // with the boundary.
                boolean firstFile = true;
                for (Map.Entry<String, File> entry : filesMap.entrySet()) {
                    File file = entry.getValue();
                    // Each file is checked just before its part header; a missing file or a
                    // directory stops with SecureClientException code 5 after any earlier parts
                    // were already written.
                    if (!(file.exists() && file.isFile())) {
                        throw new SecureClientException(5,
                                file.getAbsolutePath() + "并不是一个合法的文件");
                    }
                    // The part header sends the file's absolute path as filename and a generic
                    // binary content type, followed by the blank line that precedes the raw bytes.
                    output.write(new StringBuffer(firstFile ? "" : "\r\n").append("--").append(boundary)
                            .append("\r\n")
                            .append("Content-Disposition: form-data; name=\"")
                            .append(entry.getKey()).append("\"; filename=\"")
                            .append(file.getAbsolutePath()).append('"')
                            .append("\r\n")
                            .append("Content-Type:application/octet-stream")
                            .append("\r\n").append("\r\n")
                            .toString().getBytes(charset));

                    firstFile = false;
                    FileInputStream in = null;
                    DataInputStream dataIn = null;
                    try {
                        in = new FileInputStream(file);
                        dataIn = new DataInputStream(in);
                        // Files are copied in 100 KiB reads straight into the chunked output
                        // stream.
                        byte[] bytes = new byte[100 * 1024];
                        int len;
                        while ((len = dataIn.read(bytes)) != -1) {
                            output.write(bytes, 0, len);
                        }
                    } catch (IOException e) {
                        throw e;
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                        if (dataIn != null) {
                            dataIn.close();
                        }
                    }
                }
            }

            // End the multipart form
            output.write(new StringBuffer("\r\n").append("--").append(boundary)
                    .append("--").append("\r\n").toString()
                    .getBytes(charset));
            // The closing "--boundary--" written just above starts with CRLF, which also ends the
            // last file's bytes; the flush pushes it out before close.
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (output != null) {
                output.close();
            }
        }
        return readResponse(conn);
    }

    /**
     * Adds device and version headers to the given map in place and returns that same map; the SDK
     * version is fixed at 1.1.0 and the APK version comes from AccountService.deviceParams.
     */
    private Map<String, String> addHeaderParams(Map<String, String> headerMap) {
        DebugLog.logInfo("add header params");
        headerMap.put("X-Nubia-SysVer", Build.DISPLAY);
        headerMap.put("X-Nubia-RomVer", getRomVersion());
        headerMap.put("X-Nubia-DeviceId", getDeviceId());
        headerMap.put("X-Nubia-UniqueId", DeviceIdUtils.getUniqueIdHeader());
        headerMap.put("X-Nubia-Model", Build.DEVICE);
        headerMap.put("X-Nubia-ApkVer", AccountService.deviceParams.get("apk_version"));
        headerMap.put("X-Nubia-SdkVer", "1.1.0");
        return headerMap;
    }

    /**
     * Static caches shared by all instances; null means the value has not been computed yet.
     */
    private static String romVersionCache;
    private static String deviceIdCache;

    /**
     * Calls the SDK singleton's getInstance and then getDeviceId through reflection. Any failure,
     * or a non-String result, leaves the empty string, which is cached as well, so a failed lookup
     * is not retried while the class stays loaded.
     */
    private static String getDeviceId() {
        if (deviceIdCache != null) {
            return deviceIdCache;
        }
        String resultDeviceId = "";
        try {
            Method getInstanceMethod = ReYunSDK.class
                    .getDeclaredMethod("getInstance");
            if (getInstanceMethod != null) {
                Object reYunSdkObject = getInstanceMethod.invoke(null);
                Method getDeviceIdMethod = ReYunSDK.class.getDeclaredMethod("getDeviceId");
                if (getDeviceIdMethod != null) {
                    Object obj = getDeviceIdMethod.invoke(reYunSdkObject);
                    if (obj instanceof String) {
                        resultDeviceId = (String) obj;
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.logInfo("getDeviceId Exception");
        }
        deviceIdCache = resultDeviceId;
        return resultDeviceId;
    }
    
    /**
     * Builds "<ui version>_<Android release>", for example "unknown_10" when the property can't be
     * read on Android 10, and caches it in romVersionCache.
     */
    private static String getRomVersion() {
        if (romVersionCache != null) {
            return romVersionCache;
        }
        String romVersion = getUiVersion();
        try {
            romVersion += "_" + Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        romVersionCache = romVersion;
        return romVersion;
    }

    /**
     * SystemProperties is hidden from the public SDK, so it is reached through reflection; any
     * failure leaves "unknown" as the result.
     */
    private static String getUiVersion() {
        String uiVersion = "unknown";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class, String.class);
            uiVersion = (String) get.invoke(c, "ro.build.rom.internal.id",
                    "unknown");
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.logWarning("getUiVersion:" + uiVersion);
        return uiVersion;
    }
    
    /**
     * Chooses by status: codes up to 300 read the input stream, 600 and above read the error
     * stream, and 301 through 599 return an HttpResult with a null body without reading. Every
     * path after getResponseCode disconnects, while an IOException from getResponseCode itself
     * goes to the caller.
     */
    private HttpResult readResponse(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        if (code >= 600 || code <= 300) {
            InputStream in = null;
            BufferedReader reader = null;
            try {
                StringBuilder result = new StringBuilder();
                if (code >= 600) {
                    in = conn.getErrorStream();
                } else {
                    in = conn.getInputStream();
                }
                reader = new BufferedReader(new InputStreamReader(in));
                String tmp = null;
                // readLine strips line breaks, so a body "a\nb" is stored as "ab".
                while ((tmp = reader.readLine()) != null) {
                    result.append(tmp);
                }
                return new HttpResult(code, result.toString());
            } catch (IOException e) {
                e.printStackTrace();
                // A read failure returns null, like a failed write in the post methods.
                return null;
            } finally {
                if (in != null)
                    in.close();
                if (reader != null)
                    reader.close();
                conn.disconnect();
            }
        } else {
            conn.disconnect();
            return new HttpResult(code, null);
        }
    }

    /**
     * Joins entries as key=value separated by "&"; a Collection value repeats its key, so {ids:
     * [1, 2]} gives ids=1&ids=2. With forPost true the values are URL-encoded with charset while
     * keys are left as they are; a null map gives an empty string.
     */
    private String buildQueryString(boolean forPost,
            Map<String, Object> paramsMap) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (paramsMap != null) {
            for (Iterator<Map.Entry<String, Object>> iterator = paramsMap
                    .entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof Collection) {
                    Object[] valueArr = ((Collection<?>) value).toArray();
                    for (int i = 0; i < valueArr.length; i++) {
                        String valueS = valueArr[i].toString();
                        if (forPost) {
                            valueS = URLEncoder.encode(valueS, charset);
                        }
                        sb.append(key).append("=").append(valueS);
                        if ((i + 1) < valueArr.length) {
                            sb.append("&");
                        }
                    }
                } else {
                    if (forPost) {
                        value = URLEncoder.encode(value.toString(), charset);
                    }
                    sb.append(key).append("=").append(value);
                }
                if (iterator.hasNext()) {
                    sb.append("&");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Removes the four dashes of a random UUID, leaving 32 hex characters.
     */
    private String generateBoundary() {
        UUID uuid = UUID.randomUUID();
        String boundary = uuid.toString();
        boundary = boundary.replaceAll("-", "");
        return boundary;
    }

    /**
     * Picks the base host from AccountService.getApiVersion(): 0 development, 1 test, 2 and any
     * other value production. The path is appended, with "/" added when missing, so "oauth/token"
     * and "/oauth/token" give the same URL, and the result goes through ServerHost.resolve.
     */
    private String buildUrl(String urlString) {
        StringBuilder uBuilder = null;
        switch (AccountService.getApiVersion()) {
        case 0:
            uBuilder = new StringBuilder("https://sdk-account-dev.server.vendor.example");
            break;
        case 1:
            uBuilder = new StringBuilder("https://sdk-account-test.server.vendor.example");
            break;
        case 2:
            uBuilder = new StringBuilder("https://sdk-account.server.vendor.example");
            break;
        default:
            uBuilder = new StringBuilder("https://sdk-account.server.vendor.example");
            break;

        }
        // An empty path makes charAt(0) throw StringIndexOutOfBoundsException.
        if ('/' != urlString.charAt(0)) {
            uBuilder.append('/');
        }
        uBuilder.append(urlString);
        return ServerHost.resolve(uBuilder.toString());
    }

    /**
     * Sets timeouts, a default Accept-Charset and keep-alive first, then the map's entries;
     * setRequestProperty replaces earlier values, so map entries win over these defaults. The cast
     * requires an http or https URL.
     */
    private HttpURLConnection openConnection(String urlString,
            Map<String, String> headerMap) throws IOException {
        URL url = new URL(urlString);
        URLConnection conn = openUrlConnection(url);
        HttpURLConnection httpConnection = (HttpURLConnection) conn;
        httpConnection.setConnectTimeout(config.getConnectTimeout());
        httpConnection.setReadTimeout(config.getReadTimeout());
        httpConnection.setRequestProperty("Accept-Charset", charset);
        httpConnection.setRequestProperty("Connection", "keep-alive");
        if (headerMap != null) {
            for (Iterator<Map.Entry<String, String>> iterator = headerMap
                    .entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, String> entry = iterator.next();
                httpConnection.setRequestProperty(entry.getKey(),
                        entry.getValue());
            }
        }
        return httpConnection;
    }

    /**
     * Only creates the connection object; nothing is sent until the body stream or the response is
     * requested.
     */
    private URLConnection openUrlConnection(URL url) throws IOException {
        return url.openConnection();
    }

}
