/*
 * Callback whose parsed result is the whole response body read as a string; subclasses supply the
 * success and failure handling.
 */
package net;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringCallback extends ResultCallback<String> {
    @Override
    public String parseResponse(Response response, int id) throws IOException {
        return readString(response, id);
    }

    public String readString(Response response, int id) throws IOException {
        return response.body().string();
    }
}
