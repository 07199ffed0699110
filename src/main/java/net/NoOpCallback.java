/*
 * Callback that ignores success and failure and parses every response to null; ResultCallback uses
 * one instance of it as its default.
 */
package net;

import okhttp3.Call;
import okhttp3.Response;

final class NoOpCallback extends ResultCallback {
    @Override
    public void onSuccess(Object response, int id) {
    }

    @Override
    public void onFailure(Call call, Exception e, int id) {
    }

    @Override
    public Object parseResponse(Response response, int id) {
        return null;
    }
}
