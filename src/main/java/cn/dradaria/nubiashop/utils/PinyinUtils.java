/*
 * Turns a city name into a short code made of pinyin initials, using a small lookup table for
 * names that need a fixed code.
 */
package cn.dradaria.nubiashop.utils;

import android.text.TextUtils;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;

import com.ecity.android.tinypinyin.Pinyin;

import java.util.HashMap;
import java.util.Map;

public class PinyinUtils {
    /**
     * The table is filled at class load from the R.string.chongqing resource, so AppContext must
     * be ready before first use.
     */
    private static final Map<String, String> CITY_CODE_MAP = new HashMap<>();
    static {
        CITY_CODE_MAP.put(AppContext.getContext().getResources().getString(R.string.chongqing), "cq");
    }

    private static String toCityCode(String cityName) {
        String cityCode = cityName;
        for (Map.Entry<String, String> e : CITY_CODE_MAP.entrySet()) {
            if (TextUtils.equals(cityName, e.getKey())) {
                cityCode = e.getValue();
                break;
            }
        }

        return cityCode;
    }

    /**
     * The literal "重庆" returns "CQ" at once. Other names are first swapped for their table code,
     * and then each character contributes the first letter of its Pinyin.toPinyin result. A null
     * str throws, and an empty one returns an empty string.
     */
    public static String toPinyinInitials(String str) {
        if (str.equals("重庆")) {
            return "CQ";
        }

        str = toCityCode(str);
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            stringBuffer.append(Pinyin.toPinyin(str.charAt(i)).substring(0, 1));
        }
        return stringBuffer + "";
    }
}
