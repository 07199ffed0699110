/*
 * Pairs an HTTP status code with the response text from HttpClient; body is null for codes 301
 * through 599.
 */
package account2;

public class HttpResult {
    /** http请求的状态码 */
    private int statusCode;
    /** 返回的结果 */
    private String body;

    HttpResult(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "[状态码为:" + statusCode + "，返回的信息为：" + body + "]";
    }
}
