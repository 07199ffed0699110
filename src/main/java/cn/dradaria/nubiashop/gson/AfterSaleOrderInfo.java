/*
 * Holds one row of an after-sale order list, the element type of AfterSaleOrderList. It has the
 * same String fields and canedit flag as AfterSaleAddOrder, plus an int edittype and a float
 * payAmount. Each field has a plain getter and setter.
 */
package cn.dradaria.nubiashop.gson;

public class AfterSaleOrderInfo
{
    private String addTime;
    /**
     * Defaults to false until set; it is read through isCanedit.
     */
    private boolean canedit;
    /**
     * An int code defaulting to 0; no values are defined or checked here.
     */
    private int edittype;
    private String id;
    private String image;
    private String insuranceName;
    /**
     * orderAmount stays a String while payAmount is a float defaulting to 0.0f, so the two are not
     * kept in step by this class.
     */
    private String orderAmount;
    private String orderSn;
    private String orderStatus;
    private float payAmount;
    private String paymentLink;
    private String paymentStatus;
    private String statusDesc;
    private String username;


    public String getAddTime() {
        return addTime;
    }

    public int getEdittype() {
        return edittype;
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

    public float getPayAmount() {
        return payAmount;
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

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setCanedit(boolean canedit) {
        this.canedit = canedit;
    }

    public void setEdittype(int edittype) {
        this.edittype = edittype;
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

    public void setPayAmount(float payAmount) {
        this.payAmount = payAmount;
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
