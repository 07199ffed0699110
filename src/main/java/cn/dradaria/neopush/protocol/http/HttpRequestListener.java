package cn.dradaria.neopush.protocol.http;

/**
 * Callbacks of one request made by HttpUtils, on the main thread.
 */
public interface HttpRequestListener {

    void onStart();

    /** @param errorCode the HTTP status, or 404 when the request failed. */
    void onError(int errorCode);

    void onComplete(String result);
}
