/*
 * Represents one repair order as a Serializable bean whose values are all Strings except the
 * canCancel flag. Each getter returns its field and each setter overwrites it, with no validation,
 * parsing or cross-field logic. Fields such as the time stamps, orderStatus and orderStatusDesc,
 * or an id and its matching name, are kept consistent only by whoever fills them. A new instance
 * has every String null and canCancel false.
 */
package cn.dradaria.nubiashop.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape; changing the
 * fields or methods makes streams written before the change unreadable.
 */
@SuppressWarnings("serial")
public class RepairOrder implements Serializable {
    private String acceptTime; // 服务中心接单时间
    private String appointedTime; // 预约时间
    /**
     * A primitive boolean, so an order never given this value reports false from isCanCancel.
     */
    private boolean canCancel; // 是否能取消预约
    /**
     * city and cityId, like province/provinceId, phoneModel/phoneModelId and the service-center
     * name/id, are stored as independent pairs; setting one half never updates the other.
     */
    private String city;
    private String cityId;
    private String description;
    private String firstResponseTime; // 服务中心首次响应时间
    private String id; // 维修单ID
    private String imei;
    private String mobile;// 手机号码

    private String openId;
    private String orderFinishTime; // 用户验收时间
    private String orderSn;
    /**
     * The status is text, not an int code, and orderStatusDesc beside it is filled separately;
     * comparisons on it must match the exact string.
     */
    private String orderStatus; // 维修状态
    private String orderStatusDesc;
    private String phoneModel; // 手机型号
    private String phoneModelId;
    private String province;
    private String provinceId;
    private String remarks;
    private String repairFinishTime; // 维修完成时间
    private String responseToUser; // 服务中心响应
    /**
     * The score is a String, so it needs parsing before any arithmetic or numeric sort.
     */
    private String score;

    private String serviceCenterAddress;
    private String serviceCenterId;
    private String serviceCenterName;
    private String source;
    /**
     * The time fields here are Strings with no enforced format, so sorting them as text only
     * matches time order when every value shares one fixed-width format.
     */
    private String submitTime; // 维修单提交时间
    private String userCancelTime; // 客户取消时间
    private String userFeedback;// 维修评价
    /**
     * The name is spelt username here while RepairAdd uses userName, so bean-based mapping by
     * property name sees two different keys.
     */
    private String username;// 顾客姓名
    private String viewTag;

    public String getAcceptTime() {
        return acceptTime;
    }

    public String getAppointedTime() {
        return appointedTime;
    }

    public String getCity() {
        return city;
    }

    public String getCityId() {
        return cityId;
    }

    public String getDescription() {
        return description;
    }

    public String getFirstResponseTime() {
        return firstResponseTime;
    }

    public String getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOpenId() {
        return openId;
    }

    public String getOrderFinishTime() {
        return orderFinishTime;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderStatusDesc() {
        return orderStatusDesc;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getPhoneModelId() {
        return phoneModelId;
    }

    public String getProvince() {
        return province;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getRepairFinishTime() {
        return repairFinishTime;
    }

    public String getResponseToUser() {
        return responseToUser;
    }

    public String getScore() {
        return score;
    }

    public String getServiceCenterAddress() {
        return serviceCenterAddress;
    }

    public String getServiceCenterId() {
        return serviceCenterId;
    }

    public String getServiceCenterName() {
        return serviceCenterName;
    }

    public String getSource() {
        return source;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public String getUserCancelTime() {
        return userCancelTime;
    }

    public String getUserFeedback() {
        return userFeedback;
    }

    public String getUsername() {
        return username;
    }

    public String getViewTag() {
        return viewTag;
    }

    /**
     * Follows the is-prefix convention for boolean getters, so JavaBeans tools see the property as
     * canCancel.
     */
    public boolean isCanCancel() {
        return canCancel;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    public void setAppointedTime(String appointedTime) {
        this.appointedTime = appointedTime;
    }

    /**
     * Overwrites the flag with no regard to orderStatus; nothing here ties the two together.
     */
    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFirstResponseTime(String firstResponseTime) {
        this.firstResponseTime = firstResponseTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setOrderFinishTime(String orderFinishTime) {
        this.orderFinishTime = orderFinishTime;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderStatusDesc(String orderStatusDesc) {
        this.orderStatusDesc = orderStatusDesc;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setPhoneModelId(String phoneModelId) {
        this.phoneModelId = phoneModelId;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setRepairFinishTime(String repairFinishTime) {
        this.repairFinishTime = repairFinishTime;
    }

    public void setResponseToUser(String responseToUser) {
        this.responseToUser = responseToUser;
    }

    /**
     * Stores the text as given; no range or numeric check is applied.
     */
    public void setScore(String score) {
        this.score = score;
    }

    public void setServiceCenterAddress(String serviceCenterAddress) {
        this.serviceCenterAddress = serviceCenterAddress;
    }

    public void setServiceCenterId(String serviceCenterId) {
        this.serviceCenterId = serviceCenterId;
    }

    public void setServiceCenterName(String serviceCenterName) {
        this.serviceCenterName = serviceCenterName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Takes a String, whereas RepairNewOrder keeps its submit time as an int; neither class
     * converts between the two.
     */
    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public void setUserCancelTime(String userCancelTime) {
        this.userCancelTime = userCancelTime;
    }

    public void setUserFeedback(String userFeedback) {
        this.userFeedback = userFeedback;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Like the other setters, it accepts null, which the matching getter then returns.
     */
    public void setViewTag(String viewTag) {
        this.viewTag = viewTag;
    }
}
