/*
 * Sends authenticated POST requests to a fixed host and returns the decoded response body. doPost
 * adds the auth_token_id parameter and passes the parameters to FormatData.encodeParms with the
 * key and iv. It then posts them through one shared HttpRequestor and hands the body to
 * FormatData.decodeOuput. Error statuses become InterceptorClientException.
 */
package cn.dradaria.upgrade.util.encode;

import cn.dradaria.upgrade.util.encode.format.FormatData;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ClientHttpRequestor {
    private final String authId;

    private final String authIv;

    private final String authKey;

    private final String host;

    private final HttpRequestor requestor = new HttpRequestor();

    private final FormatData formatData;

    /**
     * @param authId biz id
     * @param authKey auth secretKey
     */
    public ClientHttpRequestor(String host, FormatData fd, String authId, String authKey) {
        // The iv defaults to authId when none is given.
        this(host, fd, authId, authKey, authId);
    }

    public ClientHttpRequestor(String host, FormatData fd, String authId, String authKey, String authIv) {
        this.host = host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        this.authId = authId;
        this.authKey = authKey;
        this.authIv = authIv;
        this.formatData = fd;
    }

    /**
     * Joins host and uri with exactly one slash: the constructor trims host "h/" to "h", and uri
     * "a" or "/a" both give "h/a".
     */
    private String genApiUrl(String url) {
        return host + (url.startsWith("/") ? url : "/" + url);
    }

    /**
     * @param uri http servlet request uri
     * @throws InterceptorClientException
     * @throws IOException
     */
    public String doPost(String uri) throws InterceptorClientException, IOException {
    	return doPost(uri, null);
    }
    /**
     * @param uri http servlet request uri
     * @throws InterceptorClientException
     * @throws IOException
     */
    public String doPost(String uri, Map<String, Object> parmsMap) throws InterceptorClientException, IOException {
        return doPost(uri, parmsMap, null);
    }


	public String doPost(String uri, Map<String, Object> parmsMap, Map<String, String> headerMap)
			throws InterceptorClientException, IOException {
        // A null map is replaced so the auth parameter can be added. A map supplied by the caller
        // is changed in place and keeps auth_token_id afterwards.
        if (parmsMap == null) {
            parmsMap = new HashMap<String, Object>();
        }
        parmsMap.put("auth_token_id", authId);
        formatData.encodeParms(parmsMap, authKey, authIv);

        // The requestor's maps are replaced on every call, so calls on one instance must not
        // overlap.
        requestor.setParmsMap(parmsMap);
        requestor.setHeaderMap(headerMap);
        HttpRequestor.HttpRequestorResult result = requestor.doPost(this.genApiUrl(uri));
        // HttpRequestor returns a null body for statuses other than 400 and those up to 300, and a
        // 300 response keeps its body but still throws here. The message is the URL-decoded body,
        // or the status number when the body is null.
        if (result.getStatusCode() >= 300) {
            throw new InterceptorClientException(
            		InterceptorClientException.EXCEPTION_REQUEST_ERROR,
                    result.getResult() == null ? String.valueOf(result.getStatusCode())
                            : URLDecoder.decode(result.getResult(), "UTF-8"));
        }

        return formatData.decodeOuput(result.getResult(), authKey, authIv);
    }

    public String getAuthId() {
        return authId;
    }

    public String getAuthIv() {
        return authIv;
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getHost() {
        return host;
    }

}
