/*
 * Holds an unpaid count and an unreceived count as plain ints with getters and setters; both start
 * at 0 and no range is checked.
 */
package cn.dradaria.nubiashop.model;

public class OrderCount {
    private int mUnpaidCount;
    private int mUnreceivedCount;

    public int getUnpaidCount() {
        return mUnpaidCount;
    }

    public int getUnreceivedCount() {
        return mUnreceivedCount;
    }

    public void setUnpaidCount(int unpaidCount) {
        mUnpaidCount = unpaidCount;
    }

    public void setUnreceivedCount(int unreceivedCount) {
        mUnreceivedCount = unreceivedCount;
    }
}
