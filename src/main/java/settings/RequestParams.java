/*
 * Declares a constructor taking a URL, method, data string and timeout; the instance holds no
 * state.
 */
package settings;

public class RequestParams {

    public RequestParams(String url, String method, String data, int timeout) {
        // 参数未被使用
    }
}
