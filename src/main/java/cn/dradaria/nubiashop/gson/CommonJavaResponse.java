/*
 * Generic response envelope with an int code, a string-keyed map of T values, a message and a
 * request_tag. The setter and getter named Ret read and write the field code, whose JSON key is
 * code.
 */
package cn.dradaria.nubiashop.gson;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求返回的JSON有返回码,数据,信息。
 *
 * @param <T> 模板数据类型。JavaBean对象。
 */
public final class CommonJavaResponse<T> {

    /**
     * Static, so Gson leaves it out when reading or writing this class.
     */
    public static final String TAG = "CommonJavaResponse";

    /**
     * Stays -1 when the JSON has no code key, which keeps a missing code distinct from 0.
     */
    private int code = -1;
    /**
     * Starts as an empty HashMap, so getData is non-null unless the JSON sends null or setData is
     * given null.
     */
    private Map<String, T> data = new HashMap<String, T>();
    private String message;
    private String request_tag;

    public void setRet(int ret) {
        this.code = ret;
    }

    public int getRet() {
        return code;
    }

    public Map<String, T> getData() {
        return data;
    }

    public void setData(Map<String, T> data) {
        this.data = data;
    }

    /**
     * Serializes only the data map with a new Gson. code, message and request_tag are left out,
     * and an empty map gives {}.
     */
    public String dataToJson () {
        return new Gson().toJson(data);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRequest_tag(String request_tag) {
        this.request_tag = request_tag;
    }

    public String getRequest_tag() {
        return request_tag;
    }
}
