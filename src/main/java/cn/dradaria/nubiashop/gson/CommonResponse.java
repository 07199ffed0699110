/*
 * Generic response envelope with an int ret and a string-keyed map of T values. dataToJson turns
 * just that map back into JSON.
 */
package cn.dradaria.nubiashop.gson;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求返回的JSON有返回码和数据。<br />
 *
 * @param <T> 模板数据类型。JavaBean对象。
 */
public final class CommonResponse<T> {

    public static final String TAG = "CommonResponse";

    /**
     * Stays -1 if the JSON lacks ret, so a missing code is distinct from 0.
     */
    private int ret = -1;
    private Map<String, T> data = new HashMap<String, T>();

    public void setRet(int ret) {
        this.ret = ret;
    }

    public int getRet() {
        return ret;
    }

    public Map<String, T> getData() {
        return data;
    }

    public void setData(Map<String, T> data) {
        this.data = data;
    }

    /**
     * Builds a new Gson on each call and serializes only data. An empty map gives {}.
     */
    public String dataToJson () {
        return new Gson().toJson(data);
    }

}
