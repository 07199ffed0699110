/*
 * Adds deposit booking data to BaseReservationInfo: book and earnest ids, order numbers, image,
 * amounts, a status text and an operation code. operate starts at -1 instead of 0. The order
 * amount is stored as a primitive double but passed in and out as a boxed Double.
 */
package cn.dradaria.nubiashop.model;

public class DepositeReservationInfo extends BaseReservationInfo {
    private String bookFlag;
    private int bookId;
    private String defaultImage;
    private double discountAmount;
    private int earnestId;
    private String earnestOrderSn;
    /**
     * Reads -1 until setOperate is called, which keeps it apart from an explicit 0.
     */
    private int operate = -1;
    /**
     * Stored as a primitive, so it is 0.0 when never set.
     */
    private double orderAmount;
    private String orderSn;
    private String statusDesc;

    public String getBookFlag() {
        return bookFlag;
    }

    public int getBookId() {
        return bookId;
    }

    public String getDefaultImage() {
        return defaultImage;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public int getEarnestId() {
        return earnestId;
    }

    public String getEarnestOrderSn() {
        return earnestOrderSn;
    }

    public int getOperate() {
        return operate;
    }

    /**
     * Autoboxes the primitive field, so this getter never returns null.
     */
    public Double getOrderAmount() {
        return orderAmount;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setBookFlag(String bookFlag) {
        this.bookFlag = bookFlag;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setEarnestId(int earnestId) {
        this.earnestId = earnestId;
    }

    public void setEarnestOrderSn(String earnestOrderSn) {
        this.earnestOrderSn = earnestOrderSn;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    /**
     * Unboxes the argument into the primitive field, so passing null throws NullPointerException.
     */
    public void setOrderAmount(Double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }
}
