/*
 * Serializable bean for one reservation record that has only getters and setters, with no logic.
 * Fields start as null or 0 until a caller fills them.
 */
package cn.dradaria.nubiashop.model;

import java.io.Serializable;

/**
 * 预约基础类
 */
public class BaseReservationInfo implements Serializable {

    /**
     * No serialVersionUID is declared, so Java computes one from the class's shape; adding or
     * changing fields makes previously serialized data unreadable.
     */
    private String productName; //手机型号
    private String mobile; //手机号码
    /**
     * An int, so an unset record id reads as 0.
     */
    private int id;  //预约记录Id
    private String addTime; //预约时间

    private String url; //手机图片地址
    private String specId; //手机颜色信息

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSpecId() {
        return specId;
    }

    public void setSpecId(String specId) {
        this.specId = specId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
