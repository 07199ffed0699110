/*
 * An id and name pair whose getPingYin follows the same rule as Region's: "#" for a null or empty
 * name, otherwise PinyinUtils.toPinyinInitials of the lowercased name.
 */
package cn.dradaria.nubiashop.model;

import android.text.TextUtils;

import cn.dradaria.nubiashop.utils.PinyinUtils;

public class RegionItem {
    private int id;
    private String name;

    public String getPingYin() {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        String result = PinyinUtils.toPinyinInitials(name.toLowerCase());
        return result;
    }

    @Override
    public String toString() {
        return "RegionItem{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }

}
