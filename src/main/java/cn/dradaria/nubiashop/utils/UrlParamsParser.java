/*
 * Parses "key=value&key=value" query text into a map without URL-decoding it. For example,
 * "a=1&b=&c=x=y" gives {a=1}. A later duplicate key overwrites the earlier value.
 */
package cn.dradaria.nubiashop.utils;

import android.text.TextUtils;

import java.util.HashMap;

public class UrlParamsParser {

    public static HashMap<String, String> parseQueryParams(String paramsStr) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(paramsStr)) {
            return params;
        }
        String[] paramArray = paramsStr.split("&");
        for(String param : paramArray) {
            // split drops trailing empty strings, so "b=" gives one element and "c=x=y" gives
            // three, and the length check skips both.
            String[] elements = param.split("=");
            if (elements.length != 2) {
                continue;
            }
            if (TextUtils.isEmpty(elements[0]) || TextUtils.isEmpty(elements[1])) {
                continue;
            }
            params.put(elements[0], elements[1]);
        }
        return params;
    }
}
