/*
 * Holds a used credit count, a used voucher amount and a list of PriceShowItem lines, each read
 * and written through a plain getter and setter.
 */
package cn.dradaria.nubiashop.model;

import java.util.ArrayList;
import java.util.List;

public class UseCreditResult {
    private int mUsedCreditNum = 0;
    private float mUsedVouchers;
    /**
     * Starts as an empty list, so a fresh object returns non-null, but the setter can replace it
     * with null; the count and the amount start at 0.
     */
    private List<PriceShowItem> mPriceShowItems = new ArrayList<PriceShowItem>();

    public UseCreditResult(){}

    public List<PriceShowItem> getPriceShowItems() {
        return mPriceShowItems;
    }

    public int getUsedCreditNum() {
        return mUsedCreditNum;
    }

    public float getUsedVouchers() {
        return mUsedVouchers;
    }

    public void setPriceShowItems(List<PriceShowItem> priceShowItems) {
        this.mPriceShowItems = priceShowItems;
    }

    public void setUsedCreditNum(int usedCreditNum) {
        this.mUsedCreditNum = usedCreditNum;
    }

    public void setUsedVouchers(float usedVouchers) {
        this.mUsedVouchers = usedVouchers;
    }
}
