/*
 * Base for per-request callbacks keyed by request id, with no-op start hooks, a default validity
 * check, and abstract parse, success and failure handlers.
 */
package net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class ResultCallback<T> {
    public static ResultCallback DEFAULT_RESULT_CALLBACK = new NoOpCallback();

    public void onBeforeRequest(Request request, int id) {
    }

    public boolean isResponseValid(Response response, int id) {
        // OkHttp's isSuccessful accepts codes 200–299, so a 304 fails this check unless a subclass
        // overrides it.
        return response.isSuccessful();
    }

    public abstract T parseResponse(Response response, int id) throws IOException;

    public void onRequestStart(int id) {
    }

    public abstract void onSuccess(T response, int id);

    public abstract void onFailure(Call call, Exception e, int id);

}
