/*
 * Fluent builder that collects a string body and its media type along with the inherited url, tag,
 * params, headers and id, then passes them all to TextRequestBuilder to create a RequestCall.
 */
package app.request;

import okhttp3.MediaType;

import http.request.RequestCall;
import http.request.TextRequestBuilder;

public class MediaRequestBuilder extends BuilderBase<MediaRequestBuilder> {
    private MediaType mediaType;
    private String content;

    public MediaRequestBuilder setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    public RequestCall build() {
        return new TextRequestBuilder(url, tag, params, headers, content, mediaType, id).createCall();
    }

    public MediaRequestBuilder setContent(String data) {
        this.content = data;
        return this;
    }
}
