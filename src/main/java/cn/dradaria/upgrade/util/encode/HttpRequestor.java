/*
 * Performs one HTTP GET or POST per call with HttpURLConnection, configured through setters rather
 * than call arguments. genParmsString flattens the parameter map to key=value pairs, URL-encoded
 * for GET and sent raw as the POST body. openConnection applies the timeout, default headers, the
 * header map and an optional HTTP proxy. Each call reads the body for status 400 from the error
 * stream and for statuses up to 300 from the input stream, returns it with the status in an
 * HttpRequestorResult, and then disconnects. Settings persist between calls, including the
 * Content-Length header that doPost puts into the header map.
 */
package cn.dradaria.upgrade.util.encode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpRequestor {
    private String charset = "utf-8";
    /**
     * Connect timeout in milliseconds, 2000 by default; no read timeout is set.
     */
    private int connectTimeout = (int) TimeUnit.SECONDS.toMillis(2);

    /**请求的Header参数*/
    private Map<String, String> headerMap = null;
    
    /**请求的post参数*/
    private Map<String, Object> parmsMap = null;
    
    /**
     * The proxy is used only when both host and port are set.
     */
    private String proxyHost = null;
    private Integer proxyPort = null;

    /**
     * Status code and body of one response; result is null when the status was neither 400 nor at
     * most 300. Only code inside HttpRequestor can create it, through the private constructor.
     */
    public class HttpRequestorResult {
        private String result;
        private int statusCode;

        private HttpRequestorResult(int statusCode, String result) {
            this.statusCode = statusCode;
            this.result = result;
        }

        public String getResult() {
            return result;
        }

        public int getStatusCode() {
            return statusCode;
        }

    }
    
    /**
     * 参数列表转换为字符串
     * @param encode 是否要对参数值进行url编码
     * @throws UnsupportedEncodingException
     */
    private String genParmsString(boolean encode, Map<String, Object> maps) throws UnsupportedEncodingException {
        // Joins entries in the map's iteration order as key=value pairs separated by &. A
        // Collection or object array repeats the key once per element: with a iterated before b,
        // {a=[1, 2], b=x} gives a=1&a=2&b=x. Values must be non-null and arrays must hold objects,
        // since getClass and the Object[] cast are applied directly. Encoding always uses UTF-8,
        // whatever the charset field holds.
        StringBuffer sb = new StringBuffer();

        if (maps != null) {
            for (Iterator<Map.Entry<String, Object>> entrys = maps.entrySet().iterator(); entrys.hasNext();) {
                Map.Entry<String, Object> entry = entrys.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof Collection) {
                    value = ((Collection) value).toArray();
                }

                if (value.getClass().isArray()) {
                    Object[] array = (Object[]) value;
                    for (int i = 0; i < array.length; i++) {
                        // Each element is written through toString.
                        String v = array[i].toString();
                        if (encode)
                            v = URLEncoder.encode(v, "utf-8");
                        sb.append(key).append("=").append(v);
                        if (i < (array.length - 1) && value != null) {
                            sb.append("&");
                        }
                    }
                } else {
                    if (encode)
                        value = URLEncoder.encode(value.toString(), "utf-8");
                    sb.append(key).append("=").append(value);
                }

                // Separator between entries; nothing follows the last one.
                if (entrys.hasNext()) {
                    sb.append("&");
                }
            }
        }

        return sb.toString();
    }

    /**
     * 创建HTTP连接
     * @throws IOException
     */
    private HttpURLConnection openConnection(String url) throws IOException {
        // Open and initialize a connection
        HttpURLConnection connection = (HttpURLConnection) openConnection(new URL(url));

        // The cast above requires an http or https URL. Header map entries are set after these
        // defaults, so a header with the same name replaces them.
        connection.setConnectTimeout(this.connectTimeout);
        connection.setRequestProperty("Accept-Charset", charset);
        connection.setRequestProperty("Connection", "keep-alive");

        /** header属性参数设置 */
        if (headerMap != null) {
            for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return connection;
    }

    /**
     * 通过url获取connection,设置了代理地址和端口时走HTTP代理
     * 
     * @throws IOException
     */
    private URLConnection openConnection(URL url) throws IOException {
        URLConnection connection = null;
        // Proxy.Type.HTTP routes the request through the given host and port; otherwise
        // url.openConnection() applies the platform's default proxy selection.
        if (this.proxyHost != null && this.proxyPort != null) {
            connection = url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(this.proxyHost, this.proxyPort)));
        } else {
            connection = url.openConnection();
        }
        return connection;
    }

    /**
     * 使用GET方法请求url.
     * @param url 请求的url
     * @throws IOException
     */
    public HttpRequestorResult doGet(String url) throws IOException {
        HttpURLConnection connection = null;

        InputStream input = null;
        // Parameters are URL-encoded and appended after a question mark; with no parameters the
        // url is used unchanged.
        String encodedParms = this.genParmsString(true, parmsMap);
        if (encodedParms.length() > 0) {
            url += "?" + encodedParms;
        }
        connection = openConnection(url);
        try {
            connection.setRequestMethod("GET");
            StringBuffer sb = new StringBuffer();
            // getResponseCode sends the request. Status 400 is read from the error stream and
            // every status up to 300 from the input stream; other statuses return without reading
            // a body.
            int statusCode = connection.getResponseCode();
            if (400 == statusCode || statusCode <= 300) {
                if (statusCode == 400) {
                    input = connection.getErrorStream();
                } else {
                    input = connection.getInputStream();
                }
                // InputStreamReader without a charset decodes with the platform default, not the
                // charset field. readLine drops line breaks, so the lines come back joined with no
                // separators.
                InputStreamReader in = new InputStreamReader(input);
                BufferedReader bufferedReader = new BufferedReader(in);
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                return new HttpRequestorResult(statusCode, sb.toString());
            }

            return new HttpRequestorResult(statusCode, null);
        } finally {
            // input stays null when no body was read; disconnect releases the connection either
            // way.
            if (input != null) {
                input.close();
            }
            connection.disconnect();
        }
    }

    /**
     * 使用POST方法请求url
     * @throws IOException
     */
    public HttpRequestorResult doPost(String url) throws IOException {
        HttpURLConnection connection = null;

        InputStream input = null;
        // POST parameters are not URL-encoded; they are written exactly as genParmsString joins
        // them.
        String encodedParms = this.genParmsString(false, parmsMap);

        // Content-Length goes into the stored header map, which is created if absent. The value
        // stays there for later calls until setHeaderMap replaces the map.
        if (headerMap == null) {
            headerMap = new HashMap<String, String>();
        }
        // Content-Length is the byte length of the parameters in the request charset.
        headerMap.put("Content-Length", String.valueOf(encodedParms.getBytes(charset).length));
        connection = openConnection(url);

        OutputStream out = null;
        try {
            // setDoOutput must precede getOutputStream for the body to be sent.
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");

            out = connection.getOutputStream();
            OutputStreamWriter writer = new OutputStreamWriter(out, charset);

            // 输出post参数
            writer.write(encodedParms);

            // Flushing pushes the buffered characters to the connection before getResponseCode
            // completes the request. The writer itself is not closed; only out is, in the finally
            // block.
            writer.flush();

            // 返回状态码 statusCode
            int statusCode = connection.getResponseCode();
            StringBuffer sb = new StringBuffer();

            if (400 == statusCode || statusCode <= 300) {
                if (statusCode == 400) {
                    input = connection.getErrorStream();
                } else {
                    input = connection.getInputStream();
                }
                InputStreamReader in = new InputStreamReader(input);
                BufferedReader bufferedReader = new BufferedReader(in);
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                return new HttpRequestorResult(statusCode, sb.toString());
            }

            return new HttpRequestorResult(statusCode, null);
        } finally {
            if (input != null) {
                input.close();
            }
            if (out != null) {
                out.close();
            }
            connection.disconnect();
        }
    }

    public String getCharset() {
        return charset;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public Map<String, String> getHeaderMap() {
        return headerMap;
    }

    public Map<String, Object> getParmsMap() {
        return parmsMap;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public Integer getProxyPort() {
        return proxyPort;
    }

    /**
     * The charset sets Accept-Charset, the Content-Length byte count and the POST body encoding.
     * GET parameter encoding and response decoding do not use it.
     */
    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * Milliseconds, applied when the next connection is opened.
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Stored by reference; doPost adds Content-Length to this map.
     */
    public void setHeaderMap(Map<String, String> headerMap) {
        this.headerMap = headerMap;
    }

    public void setParmsMap(Map<String, Object> parmsMap) {
        this.parmsMap = parmsMap;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public void setProxyPort(Integer proxyPort) {
        this.proxyPort = proxyPort;
    }

}
