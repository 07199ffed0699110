/*
 * Groups two lists of reward share items, list and moreinfo, with a total kept as a String rather
 * than a number, so any arithmetic on it needs a parse by the caller.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class RewardShareList {
    private List<RewardShareItem> list;
    private List<RewardShareItem> moreinfo;
    private String total;

    public List<RewardShareItem> getList() {
        return list;
    }

    public List<RewardShareItem> getMoreinfo() {
        return moreinfo;
    }

    public String getTotal() {
        return total;
    }

    public void setList(List<RewardShareItem> list) {
        this.list = list;
    }

    public void setMoreinfo(List<RewardShareItem> moreinfo) {
        this.moreinfo = moreinfo;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
