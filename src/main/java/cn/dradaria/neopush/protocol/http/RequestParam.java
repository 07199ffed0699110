package cn.dradaria.neopush.protocol.http;

/**
 * One form field of a request made by HttpUtils.
 */
public class RequestParam {

    public String key;
    public String value;

    public RequestParam(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
