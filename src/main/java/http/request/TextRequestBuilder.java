/*
 * The fields are set once. createCall wraps the builder in a RequestCall, whose getCall later
 * calls buildRequest. The id is what HttpClient passes to every callback.
 */
package http.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST of a text body: the parameters go into the URL's query, the headers onto the request.
 */
public class TextRequestBuilder {
    private static final MediaType PLAIN_TEXT = MediaType.parse("text/plain;charset=utf-8");

    private final String url;
    private final Object tag;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final String content;
    private final MediaType mediaType;
    private final int id;

    public TextRequestBuilder(String url, Object tag, Map<String, String> params,
            Map<String, String> headers, String content, MediaType mediaType, int id) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.content = content;
        this.mediaType = mediaType;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public RequestCall createCall() {
        return new RequestCall(this);
    }

    Request buildRequest() {
        // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse, so a bad url
        // fails when the call is first built, not at construction.
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // addQueryParameter percent-encodes keys and values, so a value such as "a b" is
                // sent as a%20b.
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        // A null content posts an empty body and a null mediaType falls back to UTF-8 plain text,
        // so every request is a POST with a body.
        MediaType type = mediaType != null ? mediaType : PLAIN_TEXT;
        return builder.post(RequestBody.create(type, content != null ? content : "")).build();
    }
}
