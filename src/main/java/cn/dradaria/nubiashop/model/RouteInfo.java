/*
 * Holds three Strings, an accept time, an accept address and a remark, behind plain accessors, and
 * toString prints all three.
 */
package cn.dradaria.nubiashop.model;

public class RouteInfo {
    private String mAcceptAddress;
    private String mAcceptTime;
    private String mRemark;

    public String getAcceptAddress() {
        return mAcceptAddress;
    }

    public String getAcceptTime() {
        return mAcceptTime;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setAcceptAddress(String mAcceptAddress) {
        this.mAcceptAddress = mAcceptAddress;
    }

    public void setAcceptTime(String mAcceptTime) {
        this.mAcceptTime = mAcceptTime;
    }

    public void setRemark(String mRemark) {
        this.mRemark = mRemark;
    }

    @Override
    public String toString() {
        // Prints the time before the address although the fields are declared address first; a
        // null field appears as 'null' inside the quotes.
        return "RouteInfo{" + "mAcceptTime='" + mAcceptTime + '\'' + ", mAcceptAddress='" + mAcceptAddress + '\'' + ", mRemark='" + mRemark + '\'' + '}';
    }
}
