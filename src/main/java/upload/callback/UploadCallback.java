/*
 * Passes string HTTP callback events on to a RequestCallback listener. onBeforeRequest triggers
 * listener.onStart, onRequestStart triggers listener.onFinish, and on success the body string is
 * forwarded. A failure is mapped through ErrorMapper with the uploader's context, and the result's
 * two accessors supply the onFailure arguments.
 */
package upload.callback;

import errors.ErrorMapper;

import com.jdpaysdk.author.a.a_2;

import okhttp3.Call;
import okhttp3.Request;

import net.StringCallback;

import listener.RequestCallback;

class UploadCallback extends StringCallback {
    final Uploader client;
    final RequestCallback listener;

    UploadCallback(Uploader client, RequestCallback listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onRequestStart(int requestId) {
        this.listener.onFinish();
    }

    @Override
    public void onFailure(Call call, Exception ex, int requestId) {
        a_2 error = ErrorMapper.mapError(client.context, ex);
        this.listener.onFailure(error.b(), error.a());
    }

    @Override
    public void onBeforeRequest(Request request, int requestId) {
        this.listener.onStart();
    }

    @Override
    public void onSuccess(String response, int requestId) {
        this.listener.onSuccess(response);
    }
}
