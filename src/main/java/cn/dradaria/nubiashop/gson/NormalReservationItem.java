/*
 * Holds one reservation entry as seven String fields, each read and written through a plain getter
 * and setter with no checks or conversion, and can be serialized along with the list that carries
 * it.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;

public class NormalReservationItem implements Serializable{

    /**
     * Times are kept as Strings exactly as set; nothing here parses them or checks their format.
     */
    private String addTime;
    private String buttonInfo;
    /**
     * Accessed through getButtontext and setButtontext, with a lower-case t, unlike buttonInfo.
     */
    private String buttontext;
    private String mobile;
    private String productImage;
    private String productName;
    private String sellTime;

    public String getAddTime() {
        return addTime;
    }

    public String getButtonInfo() {
        return buttonInfo;
    }

    public String getButtontext() {
        return buttontext;
    }

    public String getMobile() {
        return mobile;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductName() {
        return productName;
    }

    public String getSellTime() {
        return sellTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setButtonInfo(String buttonInfo) {
        this.buttonInfo = buttonInfo;
    }

    public void setButtontext(String buttontext) {
        this.buttontext = buttontext;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setSellTime(String sellTime) {
        this.sellTime = sellTime;
    }
}
