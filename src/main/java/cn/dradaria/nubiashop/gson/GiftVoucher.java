/*
 * Describes one voucher: bind time, serial number, value, display name, exchange and validity
 * descriptions, plus a selection flag kept on the object. The text fields are stored and returned
 * as given, with no checks.
 */
package cn.dradaria.nubiashop.gson;

public class GiftVoucher {
    private String bindTime;
    private String couponSn;
    /**
     * The value is a string, not a number, so it must be parsed before any sum or comparison.
     */
    private String couponValue;
    private String displayName;
    private String exchangeDesc;
    private String validityDesc;
    /**
     * Selection state starts false; it has no link to the other fields and changes only through
     * setChecked.
     */
    private boolean isChecked = false;

    public String getBindTime() {
        return bindTime;
    }

    /**
     * The accessors use the name checked while the field is isChecked; rename field and accessors
     * together so they stay matched.
     */
    public boolean getChecked() {
        return isChecked;
    }

    public String getCouponSn() {
        return couponSn;
    }

    public String getCouponValue() {
        return couponValue;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExchangeDesc() {
        return exchangeDesc;
    }

    public String getValidityDesc() {
        return validityDesc;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCouponSn(String couponSn) {
        this.couponSn = couponSn;
    }

    public void setCouponValue(String couponValue) {
        this.couponValue = couponValue;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setExchangeDesc(String exchangeDesc) {
        this.exchangeDesc = exchangeDesc;
    }

    public void setValidityDesc(String validityDesc) {
        this.validityDesc = validityDesc;
    }
}
