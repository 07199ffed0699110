/*
 * Carries a failed request's call, exception and id so the failure can be delivered on the
 * platform executor. run calls onFailure and then onRequestStart with the same id.
 */
package http;

import net.ResultCallback;

import okhttp3.Call;

class ErrorRunnable implements Runnable {
    final net.ResultCallback callback;
    final Call call;
    final Exception exception;
    final int requestId;

    ErrorRunnable(HttpClient httpClient, ResultCallback callback, Call call, Exception exception, int requestId) {
        this.callback = callback;
        this.call = call;
        this.exception = exception;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        callback.onFailure(call, exception, requestId);
        callback.onRequestStart(requestId);
    }
}
