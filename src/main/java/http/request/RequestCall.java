/*
 * The first getCall builds the OkHttp Call from the spec with the default HttpClient's client;
 * later calls return that same Call.
 */
package http.request;

import http.HttpClient;

import okhttp3.Call;

/**
 * A built request, ready to be run by HttpClient.execute.
 */
public class RequestCall {
    private final TextRequestBuilder spec;
    private Call call;

    RequestCall(TextRequestBuilder spec) {
        this.spec = spec;
    }

    public TextRequestBuilder getSpec() {
        return spec;
    }

    public Call getCall() {
        if (call == null) {
            call = HttpClient.getDefaultInstance().getClient().newCall(spec.buildRequest());
        }
        return call;
    }
}
