/*
 * Collects the values sent when creating an order: amounts, coupon and voucher use, address,
 * receipt details, shipping, payment and signatures. Values are only stored and returned; nothing
 * here checks them or computes one amount from another. Three values are final constants with
 * getters only: bank code "", online payment 0f and due count 0. getShippingTime is the only
 * getter with logic, returning "WorkingDay" when no shipping time was set.
 */
package cn.dradaria.nubiashop.model;

import android.text.TextUtils;

public class CreateOrderParam {
    /**
     * Money amounts are floats, so they hold about seven significant digits; 0.1f widened to
     * double reads as 0.10000000149011612.
     */
    private float couponAmount;
    private String apkSign;
    private float discountAmount;
    private float orderAmount;
    private String orderSign;
    /**
     * The three usage flags start false, so coupons, beans and vouchers are off unless a setter
     * turns them on. The voucher flag's setter is named setIsUseVoucher.
     */
    private boolean mIsUseCoupon = false;
    private boolean mIsUseBeans = false;
    private boolean mIsUseVoucher = false;
    private String mAddressDetail;
    private String mAddressName;
    private String mAddressPhone;
    /**
     * Starts as "" rather than null, so getCouponSn returns an empty string when no coupon was
     * chosen.
     */
    private String mCouponSn = "";
    private float mCreditAmount;
    /**
     * Voucher amount starts at 0 until setVoucher is called.
     */
    private float mVoucher = 0;
    /**
     * Receipt need and receipt code are ints, while receipt length, title, type and name are
     * strings.
     */
    private int mNeedReceipt;
    private String mPayment;
    private int mReceiptCode;
    private String mReceiptLength;
    private String mReceiptTitle;
    private String mShippingTime;
    private int mShipping;
    /**
     * Address id and regionId both start at 0 when not set.
     */
    private int mShippingAddress = 0;
    /**
     * Final and set inline, so no setter can change these three; every instance reports "", 0f and
     * 0.
     */
    private final String mBankCode = "";
    private final float mPayOnline = 0f;
    private final int mDueCount = 0;
    /**
     * Credit appears twice: mUserCredit as an int and mCreditAmount as a float, each with its own
     * setter.
     */
    private int mUserCredit;
    /**
     * Receipt type, receipt name and tax number start as "", so their getters return empty strings
     * rather than null when unset.
     */
    private String mReceiptType = "";
    private String mReceiptName = "";
    private String mTaxNumber = "";
    private int regionId = 0;

    /**
     * Fields without an initializer keep Java defaults: null for strings, 0 for numbers and false
     * for booleans.
     */
    public CreateOrderParam() {
    }

    public String getAddressDetail() {
        return mAddressDetail;
    }

    public String getAddressName() {
        return mAddressName;
    }

    public String getAddressPhone() {
        return mAddressPhone;
    }

    public String getApkSign() {
        return apkSign;
    }

    public String getBankCode() {
        return mBankCode;
    }

    public float getCouponAmount() {
        return couponAmount;
    }

    public String getCouponSn() {
        return mCouponSn;
    }

    public float getCreditAmount() {
        return mCreditAmount;
    }

    public float getDiscountAmount() {
        return discountAmount;
    }

    public int getDueCount() {
        return mDueCount;
    }

    public int getNeedReceipt() {
        return mNeedReceipt;
    }

    public float getOrderAmount() {
        return orderAmount;
    }

    public String getOrderSign() {
        return orderSign;
    }

    public float getPayOnline() {
        return mPayOnline;
    }

    public String getPayment() {
        return mPayment;
    }

    public int getReceiptCode() {
        return mReceiptCode;
    }

    public String getReceiptLength() {
        return mReceiptLength;
    }

    public String getReceiptName() {
        return mReceiptName;
    }

    public String getReceiptTitle() {
        return mReceiptTitle;
    }

    public String getReceiptType() {
        return mReceiptType;
    }

    public int getRegionId() {
        return regionId;
    }

    public int getShipping() {
        return mShipping;
    }

    public int getShippingAddress() {
        return mShippingAddress;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so an unset or empty value becomes
     * "WorkingDay". A value of " " is not empty and is returned unchanged.
     */
    public String getShippingTime() {
        if (TextUtils.isEmpty(mShippingTime)) {
            return "WorkingDay";
        }
        return mShippingTime;
    }

    public String getTaxNumber() {
        return mTaxNumber;
    }

    public int getUserCredit() {
        return mUserCredit;
    }

    public float getVoucher() {
        return mVoucher;
    }

    public boolean isUseBeans() {
        return mIsUseBeans;
    }

    public boolean isUseCoupon() {
        return mIsUseCoupon;
    }

    public boolean isUseVoucher() {
        return mIsUseVoucher;
    }

    public void setAddressDetail(String addressDetail) {
        this.mAddressDetail = addressDetail;
    }

    public void setAddressName(String addressName) {
        this.mAddressName = addressName;
    }

    public void setAddressPhone(String addressPhone) {
        this.mAddressPhone = addressPhone;
    }

    public void setApkSign(String apkSign) {
        this.apkSign = apkSign;
    }

    public void setCouponAmount(float couponAmount) {
        this.couponAmount = couponAmount;
    }

    public void setCouponSn(String couponSn) {
        this.mCouponSn = couponSn;
    }

    public void setCreditAmount(float creditAmount) {
        this.mCreditAmount = creditAmount;
    }

    public void setDiscountAmount(float discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setIsUseVoucher(boolean isUseVoucher) {
        this.mIsUseVoucher = isUseVoucher;
    }

    public void setNeedReceipt(int needReceipt) {
        this.mNeedReceipt = needReceipt;
    }

    public void setOrderAmount(float orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderSign(String orderSign) {
        this.orderSign = orderSign;
    }

    public void setPayment(String payment) {
        this.mPayment = payment;
    }

    public void setReceiptCode(int receiptCode) {
        this.mReceiptCode = receiptCode;
    }

    public void setReceiptLength(String receiptLength) {
        this.mReceiptLength = receiptLength;
    }

    public void setReceiptName(String receiptName) {
        this.mReceiptName = receiptName;
    }

    public void setReceiptTitle(String receiptTitle) {
        this.mReceiptTitle = receiptTitle;
    }

    public void setReceiptType(String receiptType) {
        this.mReceiptType = receiptType;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public void setShipping(int shipping) {
        this.mShipping = shipping;
    }

    public void setShippingAddress(int shippingAddress) {
        this.mShippingAddress = shippingAddress;
    }

    public void setShippingTime(String shippingTime) {
        this.mShippingTime = shippingTime;
    }

    public void setTaxNumber(String taxNumber) {
        this.mTaxNumber = taxNumber;
    }

    public void setUseBeans(boolean useBeans) {
        this.mIsUseBeans = useBeans;
    }

    public void setUseCoupon(boolean useCoupon) {
        this.mIsUseCoupon = useCoupon;
    }

    public void setUserCredit(int userCredit) {
        this.mUserCredit = userCredit;
    }

    public void setVoucher(float voucher) {
        this.mVoucher = voucher;
    }
}
