/*
 * Flat holder of one after-sale order's fields. Every field is a String except the boolean
 * canedit, and each has a plain getter and setter with no checks or conversions.
 */
package cn.dradaria.nubiashop.gson;

public class AfterSaleAddOrder
{

    /**
     * addTime and orderAmount are kept as strings exactly as assigned; any date or number handling
     * is left to the caller.
     */
    private String addTime;
    /**
     * Defaults to false until set; it is read through isCanedit rather than a get method.
     */
    private boolean canedit;
    private String id;
    private String image;
    private String insuranceName;
    private String orderAmount;
    private String orderSn;
    private String orderStatus;
    private String paymentLink;
    private String paymentStatus;
    private String statusDesc;
    private String username;


    public String getAddTime() {
        return addTime;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getInsuranceName() {
        return insuranceName;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getPaymentLink() {
        return paymentLink;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getUsername() {
        return username;
    }

    public boolean isCanedit() {
        return canedit;
    }

    public void setAddTime(String mAddTime) {
        this.addTime = mAddTime;
    }

    public void setCanedit(boolean canedit) {
        this.canedit = canedit;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setInsuranceName(String insuranceName) {
        this.insuranceName = insuranceName;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setPaymentLink(String paymentLink) {
        this.paymentLink = paymentLink;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public void setUsername(String username) {
        this.username = username;
    }


}
