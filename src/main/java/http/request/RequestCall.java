package http.request;

import http.HttpClient2;

import okhttp3.Call;

/**
 * A built request, ready to be run by HttpClient2.execute.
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
            call = HttpClient2.getDefaultInstance().getClient().newCall(spec.buildRequest());
        }
        return call;
    }
}
