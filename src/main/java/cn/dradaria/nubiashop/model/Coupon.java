/*
 * Holds one coupon or netflow voucher as the server's values: mostly strings, two int flags and a
 * local selection flag. No field is parsed or checked here. Amounts, times and id lists stay as
 * strings, and only isNetFlow turns a flag into a boolean. isSelect is separate from the coupon's
 * own data: it starts false and changes only through setSelect.
 */
package cn.dradaria.nubiashop.model;

public class Coupon {

    /**
     * Kept as a string; no method here turns it into a boolean, so callers compare its text
     * themselves.
     */
    private String mCanUse;
    private String mCouponDisplayName;
    private String mCouponId;
    private String mCouponName;
    private String mCouponSn;
    private String mCouponType;
    /**
     * Coupon value and minimum amount are strings, so any arithmetic or comparison of amounts
     * needs parsing by the caller.
     */
    private String mCouponValue;
    private String mEndTime;
    private String mId;

    /**
     * Raw int flag with no boolean helper, unlike mIsNetflow; callers decide which values mean
     * expired.
     */
    private int mIsExpired;
    /**
     * Only the value 1 counts as netflow in isNetFlow. 0, 2 or -1 all read as false there, while
     * getIsNetflow returns the raw number.
     */
    private int mIsNetflow;

    private String mMemberId;
    private String mMinAmount;
    private String mNetflowDisplayName;
    private String mNetflowId;
    private String mNetflowSn;
    private String mNetflowValue;
    private String mOrderId;
    /**
     * Both id lists are single strings; any splitting into separate ids happens outside this
     * class.
     */
    private String mPackageItemIds;
    private String mProductSpecIds;
    /**
     * Start and end times are strings with no parsing or range check here.
     */
    private String mStartTime;
    /**
     * Starts false for every new coupon, so nothing shows as chosen until setSelect(true) is
     * called.
     */
    private boolean isSelect = false;

    public String getCanUse() {
        return mCanUse;
    }

    public String getCouponDisplayName() {
        return mCouponDisplayName;
    }

    public String getCouponId() {
        return mCouponId;
    }

    public String getCouponName() {
        return mCouponName;
    }

    public String getCouponSn() {
        return mCouponSn;
    }

    public String getCouponType() {
        return mCouponType;
    }

    public String getCouponValue() {
        return mCouponValue;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public String getId() {
        return mId;
    }

    public int getIsExpired() {
        return mIsExpired;
    }

    public int getIsNetflow() {
        return mIsNetflow;
    }

    public String getMemberId() {
        return mMemberId;
    }

    public String getMinAmount() {
        return mMinAmount;
    }

    public String getNetflowDisplayName() {
        return mNetflowDisplayName;
    }

    public String getNetflowId() {
        return mNetflowId;
    }

    public String getNetflowSn() {
        return mNetflowSn;
    }

    public String getNetflowValue() {
        return mNetflowValue;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageItemIds() {
        return mPackageItemIds;
    }

    public String getProductSpecIds() {
        return mProductSpecIds;
    }

    public String getStartTime() {
        return mStartTime;
    }

    /**
     * Example: after setIsNetflow(1) this returns true, and after setIsNetflow(2) it returns
     * false.
     */
    public boolean isNetFlow() {
        return mIsNetflow == 1;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setCanUse(String canUse) {
        this.mCanUse = canUse;
    }

    public void setCouponDisplayName(String couponDisplayName) {
        this.mCouponDisplayName = couponDisplayName;
    }

    public void setCouponId(String couponId) {
        this.mCouponId = couponId;
    }

    public void setCouponName(String couponName) {
        this.mCouponName = couponName;
    }

    public void setCouponSn(String couponSn) {
        this.mCouponSn = couponSn;
    }

    public void setCouponType(String couponType) {
        this.mCouponType = couponType;
    }

    public void setCouponValue(String couponValue) {
        this.mCouponValue = couponValue;
    }

    public void setEndTime(String endTime) {
        this.mEndTime = endTime;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setIsExpired(int isExpired) {
        this.mIsExpired = isExpired;
    }

    public void setIsNetflow(int isNetflow) {
        this.mIsNetflow = isNetflow;
    }

    public void setMemberId(String memberId) {
        this.mMemberId = memberId;
    }

    public void setMinAmount(String minAmount) {
        this.mMinAmount = minAmount;
    }

    public void setNetflowDisplayName(String netflowDisplayName) {
        this.mNetflowDisplayName = netflowDisplayName;
    }

    public void setNetflowId(String netflowId) {
        this.mNetflowId = netflowId;
    }

    public void setNetflowSn(String netflowSn) {
        this.mNetflowSn = netflowSn;
    }

    public void setNetflowValue(String netflowValue) {
        this.mNetflowValue = netflowValue;
    }

    public void setOrderId(String orderId) {
        this.mOrderId = orderId;
    }

    public void setPackageItemIds(String packageItemIds) {
        this.mPackageItemIds = packageItemIds;
    }

    public void setProductSpecIds(String productSpecIds) {
        this.mProductSpecIds = productSpecIds;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }
}
