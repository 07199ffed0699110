/*
 * Bean of nine private fields: mCanUse, start and end times, an int mExpired, mOpname, mOpurl, an
 * order id, mPriorityName and mPrioritySn. Every field except mExpired is a String.
 */
package cn.dradaria.nubiashop.model;

public class NBCode {
    /**
     * Stored as text rather than as a boolean; this class gives its values no meaning.
     */
    private String mCanUse;
    private String mEndTime;
    /**
     * An int kept separately from mEndTime; nothing here derives one from the other.
     */
    private int mExpired;
    private String mOpname;
    private String mOpurl;
    private String mOrderId;
    private String mPriorityName;
    private String mPrioritySn;
    /**
     * Times are kept as raw Strings, and nothing here parses or compares them.
     */
    private String mStartTime;

    /**
     * The explicit no-arg constructor leaves every String null and mExpired at 0.
     */
    public NBCode() {
    }

    public String getCanUse() {
        return mCanUse;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public int getExpired() {
        return mExpired;
    }

    public String getOpname() {
        return mOpname;
    }

    public String getOpurl() {
        return mOpurl;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPriorityName() {
        return mPriorityName;
    }

    public String getPrioritySn() {
        return mPrioritySn;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setCanUse(String canUse) {
        this.mCanUse = canUse;
    }

    public void setEndTime(String endTime) {
        this.mEndTime = endTime;
    }

    public void setExpired(int expired) {
        this.mExpired = expired;
    }

    public void setOpname(String opname) {
        this.mOpname = opname;
    }

    public void setOpurl(String opurl) {
        this.mOpurl = opurl;
    }

    public void setOrderId(String orderId) {
        this.mOrderId = orderId;
    }

    public void setPriorityName(String priorityName) {
        this.mPriorityName = priorityName;
    }

    public void setPrioritySn(String prioritySn) {
        this.mPrioritySn = prioritySn;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }
}
