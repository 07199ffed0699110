/*
 * Wraps an OkHttpClient and delivers request results through the Platform executor. execute
 * enqueues a RequestCall's OkHttp call with a ResponseCallback tagged by the spec id. That
 * callback later calls sendSuccessCallback or sendFailureCallback. These wrap the outcome in a
 * SuccessRunnable or ErrorRunnable and hand it to platform.execute. getInstance lazily creates one
 * shared instance using double-checked locking.
 */
package http;

import app.request.MediaRequestBuilder;
import net.ResultCallback;
import platform.Platform;
import http.request.RequestCall;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class HttpClient {
    private Platform platform;

    private OkHttpClient client;

    /**
     * volatile so that a thread passing the unsynchronized null check sees a fully constructed
     * instance.
     */
    private volatile static HttpClient instance;

    public HttpClient(OkHttpClient client) {
        if (client == null) {
            client = new OkHttpClient();
        }
        this.client = client;
        platform = Platform.get();
    }

    public static HttpClient getDefaultInstance() {
        return getInstance(null);
    }

    /**
     * Only the client passed on the first call is used; once the instance exists, later arguments
     * are ignored.
     */
    public static HttpClient getInstance(OkHttpClient client) {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient(client);
                }
            }
        }
        return instance;
    }

    public static MediaRequestBuilder newRequestBuilder() {
        return new MediaRequestBuilder();
    }

    public void sendSuccessCallback(final Object data, final ResultCallback callback, final int requestId) {
        // With no callback nothing is posted to the platform.
        if (callback == null) {
            return;
        }
        platform.execute(new SuccessRunnable(this, callback, data, requestId));
    }

    public void sendFailureCallback(final Call call, final Exception e, final ResultCallback callback, final int requestId) {
        if (callback == null) {
            return;
        }
        platform.execute(new ErrorRunnable(this, callback, call, e, requestId));
    }

    public void execute(RequestCall requestCall, ResultCallback callback) {
        // Replaced by DEFAULT_RESULT_CALLBACK so the response handlers never receive a null callback.
        if (callback == null) callback = ResultCallback.DEFAULT_RESULT_CALLBACK;
        // The id travels with every callback, so one ResultCallback can tell concurrent requests
        // apart.
        final int requestId = requestCall.getSpec().getId();

        requestCall.getCall().enqueue(new ResponseCallback(this, callback, requestId));
    }

    public OkHttpClient getClient() {
        return client;
    }
}
