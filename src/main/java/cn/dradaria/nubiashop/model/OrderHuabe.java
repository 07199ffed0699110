/*
 * Holds four values with plain accessors: a default count, a default due amount as double, a list
 * of HBInfo entries and a support flag; nothing ties them together or checks them.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class OrderHuabe {
    private int mHbDefaultCnt;
    private double mHbDefaultDue;
    private List<HBInfo> mHbInfos;
    private boolean mIssupport;

    public int getHbDefaultCnt() {
        return mHbDefaultCnt;
    }

    public double getHbDefaultDue() {
        return mHbDefaultDue;
    }

    /**
     * Returns the stored list itself, or null until setHbInfos is called.
     */
    public List<HBInfo> getHbInfos() {
        return mHbInfos;
    }

    public boolean isIssupport() {
        return mIssupport;
    }

    public void setHbDefaultCnt(int hbDefaultCnt) {
        mHbDefaultCnt = hbDefaultCnt;
    }

    public void setHbDefaultDue(double hbDefaultDue) {
        mHbDefaultDue = hbDefaultDue;
    }

    public void setHbInfos(List<HBInfo> hbInfos) {
        mHbInfos = hbInfos;
    }

    public void setIssupport(boolean issupport) {
        mIssupport = issupport;
    }
}
