/*
 * Holds one coupon's details together with an outcome status: identifier, display name, face
 * value, minimum amount, code, start and end times, plus a flag, a message and a numeric result.
 * Each getter returns the field as stored, and each setter stores its argument with no checks or
 * conversion, so any validation belongs to the caller. The class is Serializable, so its instances
 * can pass through Java object serialization.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;

/**
 * @Info: 兑换优惠券的内容体
 */
public class CouponInfo implements Serializable {
    private String couponId;
    private String couponDisplayName;
    /**
     * Amounts are float, so decimal values such as 0.1 are held only approximately; round or
     * format them before display or comparison.
     */
    private float couponValue;
    private float couponMinAmount;
    private String code;
    /**
     * Start and end times stay as raw strings; nothing here parses them or checks that the start
     * comes before the end.
     */
    private String startTime;
    private String endTime;
    /**
     * flag and result are ints that read 0 until set, so a stored 0 cannot be told apart from a
     * value that was never supplied.
     */
    private int flag;
    private String message;
    private int result;
    
    public String getCode() {
        return this.code;
    }
    
    public String getCouponDisplayName() {
        return this.couponDisplayName;
    }
    
    public String getCouponId() {
        return this.couponId;
    }
    
    public float getCouponMinAmount() {
        return this.couponMinAmount;
    }
    
    public float getCouponValue() {
        return this.couponValue;
    }
    
    public String getEndTime() {
        return this.endTime;
    }
    
    public int getFlag() {
        return this.flag;
    }
    
    public String getMessage() {
        return this.message;
    }
    
    public int getResult() {
        return this.result;
    }
    
    public String getStartTime() {
        return this.startTime;
    }
    
    public void setCode(String code) {
        this.code = code;
    }
    
    public void setCouponDisplayName(String couponDisplayName) {
        this.couponDisplayName = couponDisplayName;
    }
    
    public void setCouponId(String couponId) {
        this.couponId = couponId;
    }
    
    public void setCouponMinAmount(float couponMinAmount) {
        this.couponMinAmount = couponMinAmount;
    }
    
    public void setCouponValue(float couponValue) {
        this.couponValue = couponValue;
    }
    
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
    
    public void setFlag(int flag) {
        this.flag = flag;
    }
    
    public void setMessage(String message) {
        this.message = message;
    }
    
    public void setResult(int result) {
        this.result = result;
    }
    
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    
}
