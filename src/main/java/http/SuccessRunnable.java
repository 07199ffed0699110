/*
 * Delivers a parsed result on the platform executor. run passes the data and request id to
 * onSuccess, then calls onRequestStart with that id.
 */
package http;

import net.ResultCallback;

class SuccessRunnable implements Runnable {
    final net.ResultCallback callback;
    final Object data;
    final int requestId;

    SuccessRunnable(HttpClient httpClient, ResultCallback callback, Object data, int requestId) {
        this.callback = callback;
        this.data = data;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        callback.onSuccess(data, requestId);
        callback.onRequestStart(requestId);
    }
}
