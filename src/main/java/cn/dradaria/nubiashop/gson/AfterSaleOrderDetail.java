/*
 * Flat holder for one after-sale order's full detail view, with nineteen String fields and a plain
 * getter and setter for each. No field is parsed, defaulted or checked, so every value is whatever
 * was assigned, or null.
 */
package cn.dradaria.nubiashop.gson;

public class AfterSaleOrderDetail
{

    /**
     * addTime, checkTime and payTime are plain strings; nothing here parses or compares them as
     * times.
     */
    private String addTime;
    private String buydate;
    private String buysourcedesc;
    private String checkRemark;
    private String checkTime;
    private String imei;
    private String insuranceName;
    private String mobile;
    private String orderSn;
    private String payTime;
    private String paymentName;
    private String paymentdesc;
    /**
     * phoneBackImg, phoneImg and receiptImg are strings only; nothing here loads or validates
     * them.
     */
    private String phoneBackImg;
    private String phoneImg;
    private String phonemodel;
    /**
     * A String, unlike the float payAmount in AfterSaleOrderInfo, so any arithmetic needs the
     * caller to parse it.
     */
    private String productAmount;
    private String receiptImg;
    private String statusDesc;
    private String username;


    /**
     * Getters return the stored value or null when never set; no field has a default.
     */
    public String getAddTime() {
        return addTime;
    }

    public String getBuydate() {
        return buydate;
    }

    public String getBuysourcedesc() {
        return buysourcedesc;
    }

    public String getCheckRemark() {
        return checkRemark;
    }

    public String getCheckTime() {
        return checkTime;
    }

    public String getImei() {
        return imei;
    }

    public String getInsuranceName() {
        return insuranceName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public String getPaymentdesc() {
        return paymentdesc;
    }

    public String getPhoneBackImg() {
        return phoneBackImg;
    }

    public String getPhoneImg() {
        return phoneImg;
    }

    public String getPhonemodel() {
        return phonemodel;
    }

    public String getProductAmount() {
        return productAmount;
    }

    public String getReceiptImg() {
        return receiptImg;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getUsername() {
        return username;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setBuydate(String buydate) {
        this.buydate = buydate;
    }

    public void setBuysourcedesc(String buysourcedesc) {
        this.buysourcedesc = buysourcedesc;
    }

    public void setCheckRemark(String checkRemark) {
        this.checkRemark = checkRemark;
    }

    public void setCheckTime(String checkTime) {
        this.checkTime = checkTime;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setInsuranceName(String insuranceName) {
        this.insuranceName = insuranceName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public void setPaymentdesc(String paymentdesc) {
        this.paymentdesc = paymentdesc;
    }

    public void setPhoneBackImg(String phoneBackImg) {
        this.phoneBackImg = phoneBackImg;
    }

    public void setPhoneImg(String phoneImg) {
        this.phoneImg = phoneImg;
    }

    public void setPhonemodel(String phonemodel) {
        this.phonemodel = phonemodel;
    }

    public void setProductAmount(String productAmount) {
        this.productAmount = productAmount;
    }

    public void setReceiptImg(String receiptImg) {
        this.receiptImg = receiptImg;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public void setUsername(String username) {
        this.username = username;
    }


}
