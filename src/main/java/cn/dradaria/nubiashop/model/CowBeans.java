/*
 * Holds a list of cow bean records plus a total count; the two are set separately, and nothing
 * ties mTotal to the list's size.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class CowBeans {

    private List<CowBeanItem> mCowBeanItemList;
    private int mTotal;

    public List<CowBeanItem> getCowBeanItemList() {
        return mCowBeanItemList;
    }

    public int getTotal() {
        return mTotal;
    }

    public void setCowBeanItemList(List<CowBeanItem> cowBeanItemList) {
        this.mCowBeanItemList = cowBeanItemList;
    }

    public void setTotal(int total) {
        this.mTotal = total;
    }
}
