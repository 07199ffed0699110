/*
 * Holds a voucher total, a link and a list of VocherItem records.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class Vochers {
    /**
     * The total is a double set on its own rather than summed from the list, so it can differ from
     * the items; the list stays null until it is set.
     */
    private double mTotal;
    private String link;

    private List<VocherItem> mVocherItemList;

    public String getLink() {
        return link;
    }

    public double getTotal() {
        return mTotal;
    }

    public List<VocherItem> getVocherItemList() {
        return mVocherItemList;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTotal(double total) {
        this.mTotal = total;
    }

    public void setVocherItemList(List<VocherItem> vocherItemList) {
        this.mVocherItemList = vocherItemList;
    }
}
