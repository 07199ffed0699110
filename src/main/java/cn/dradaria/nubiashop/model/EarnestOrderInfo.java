/*
 * Holds an earnest (deposit) order: address, contact details, amount, receipt text, region and
 * shipping time. It implements Serializable and every field is a primitive or String, so an
 * instance can be written whole with Java serialization. No serialVersionUID is declared, so Java
 * derives one from the class shape, and adding or removing a field breaks reading data written
 * earlier.
 */
package cn.dradaria.nubiashop.model;

import java.io.Serializable;

public class EarnestOrderInfo implements Serializable {
    /**
     * Fields without a modifier are package-private, so other classes in this package can read and
     * write them directly without the setters. Only receiptContent and receiptTitle are private.
     */
    String address;
    String bookSn;
    String consignee;
    String email;
    int id;
    int memberId;
    String mobile;
    /**
     * Amount is a float, about seven significant digits.
     */
    float orderAmount;
    private String receiptContent;
    private String receiptTitle;
    /**
     * Region is kept both as a numeric id and as a display name; they are set separately and not
     * kept in step.
     */
    int regionId;
    String regionName;
    String shippingTime;
    String zipcode;

    public String getAddress() {
        return address;
    }

    public String getBookSn() {
        return bookSn;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getMobile() {
        return mobile;
    }

    public float getOrderAmount() {
        return orderAmount;
    }

    public String getReceiptContent() {
        return receiptContent;
    }

    public String getReceiptTitle() {
        return receiptTitle;
    }

    public int getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public String getShippingTime() {
        return shippingTime;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBookSn(String bookSn) {
        this.bookSn = bookSn;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOrderAmount(float orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setReceiptContent(String receiptContent) {
        this.receiptContent = receiptContent;
    }

    public void setReceiptTitle(String receiptTitle) {
        this.receiptTitle = receiptTitle;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public void setShippingTime(String shippingTime) {
        this.shippingTime = shippingTime;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
