/*
 * An OkHttp Callback that turns each response into a success or failure report through HttpClient,
 * keyed by requestId. Checks run in a fixed order: a cancelled call fails first, then
 * isResponseValid is checked, and only then is parseResponse run. Network errors from OkHttp go
 * straight to sendFailureCallback.
 */
package http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class ResponseCallback implements Callback {
    final net.ResultCallback callback;
    final int requestId;
    final HttpClient httpClient;

    ResponseCallback(HttpClient httpClient, net.ResultCallback callback, int requestId) {
        this.httpClient = httpClient;
        this.callback = callback;
        this.requestId = requestId;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        httpClient.sendFailureCallback(call, e, callback, requestId);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (call.isCanceled()) {
            // The body will not be read, so the response is closed before the failure is reported.
            response.close();
            httpClient.sendFailureCallback(call, new IOException("Canceled!"), callback, requestId);
            return;
        }

        if (!callback.isResponseValid(response, requestId)) {
            httpClient.sendFailureCallback(call, new IOException("request failed , reponse's code is : " + response.code()),
                    callback, requestId);
            response.close();
            return;
        }

        try {
            Object result = callback.parseResponse(response, requestId);
            httpClient.sendSuccessCallback(result, callback, requestId);
        } catch (Exception e) {
            httpClient.sendFailureCallback(call, e, callback, requestId);
        }
    }
}
