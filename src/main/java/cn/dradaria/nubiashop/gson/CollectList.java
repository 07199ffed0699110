/*
 * Reads the JSON rows array into a list of CollectInfo. The list stays null when rows is missing,
 * so callers must check before iterating.
 */
package cn.dradaria.nubiashop.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollectList {
    @SerializedName("rows")
    private List<CollectInfo> list;

    public List<CollectInfo> getList() {
        return list;
    }

    public void setList(List<CollectInfo> list) {
        this.list = list;
    }
}
