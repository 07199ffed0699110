/*
 * Describes one return-to-factory repair order. It holds the device identifiers, the inbound and
 * outbound shipping details, the repair times, the charge and the user rating, plus an int status
 * with named constants for its stages. The accessors only store and return values, so nothing
 * checks that status matches a constant, that canEvaluate agrees with status, or that the times
 * run in order. Unlike the other order beans it is not Serializable. toString joins every field
 * into one readable line.
 */
package cn.dradaria.nubiashop.model;

public class ReturnFactoryOrder {
    /**
     * Codes 1 to 4 are consecutive, so stage order can be tested with plain comparisons; for
     * example, status >= STATUS_OUT holds for 3 and 4.
     */
    public static final int STATUS_RECEIVE = 1;
    public static final int STATUS_REPAIR = 2;
    public static final int STATUS_OUT = 3;
    public static final int STATUS_EVALUATED = 4;
    /**
     * Set to 300, well apart from 1 to 4; nothing in this class compares status with it.
     */
    public static final int STATUS_MIN_OUT = 300;
    private String finishRepairTime;// 完成维修时间
    private String id;// 返厂ID
    private String imei; // 机器IMEI
    private String invoiceSn;// 发票号码
    private String meid; // 机器MEID

    private String mobile; // 手机号码
    /**
     * newImei and newMeid sit beside the original imei and meid rather than replacing them, so
     * both pairs can be read after a device swap.
     */
    private String newImei; // 替换IMEI
    private String newMeid; // 替换MEID
    private String orderSn;// 返厂单号
    /**
     * Each shipping leg keeps a brand, an id and a tracking number as three separate strings; none
     * is derived from another.
     */
    private String outExpressBrand;// 返厂物流公司中文
    private String outExpressId;// 返厂物流公司英文
    private String outExpressSn;// 返厂物流单号

    private String outMobile;// 返厂收件人手机
    private String outReceiver;// 返厂收件人姓名
    private String outTime;// 返厂时间
    private String phoneModel; // 手机型号
    private String phoneModelId;// 手机型号id
    private String receiveExpressBrand;// 终端寄送物流品牌
    private String receiveExpressId;// 终端物流ID
    private String receiveExpressSn;// 终端寄送物流单号
    /**
     * All time fields are Strings with no format check, so nothing verifies that the receive,
     * repair start, finish and out times follow one another.
     */
    private String receiveTime;// 中转仓收货时间
    /**
     * The charge is text, so it must be parsed before any sum or comparison; an empty or null
     * value is stored as is.
     */
    private String repairCharge;// 维修费用
    private String score;// 用户评分
    private String startRepairTime;// 开始维修时间
    /**
     * A primitive int, so a new order reports 0 until setStatus runs, and 0 matches none of the
     * STATUS_ constants.
     */
    private int status;// 维修状态
    private String statusDesc;// 状态说明
    /**
     * userFeeback keeps this spelling in the field, the getter and the setter, so any name-based
     * mapping must use that exact key.
     */
    private String userFeeback;// 用户评价
    private String username; // 顾客姓名
    /**
     * Defaults to false and is set independently of status; an order at STATUS_EVALUATED can still
     * report true unless a caller clears it.
     */
    private boolean canEvaluate;

    public String getFinishRepairTime() {
        return finishRepairTime;
    }

    public int getStatus() {
        return status;
    }

    public String getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    public String getInvoiceSn() {
        return invoiceSn;
    }

    public String getMeid() {
        return meid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNewImei() {
        return newImei;
    }

    public String getNewMeid() {
        return newMeid;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getOutExpressBrand() {
        return outExpressBrand;
    }

    public String getOutExpressId() {
        return outExpressId;
    }

    public String getOutExpressSn() {
        return outExpressSn;
    }

    public String getOutMobile() {
        return outMobile;
    }

    public String getOutReceiver() {
        return outReceiver;
    }

    public String getOutTime() {
        return outTime;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getPhoneModelId() {
        return phoneModelId;
    }

    public String getReceiveExpressBrand() {
        return receiveExpressBrand;
    }

    public String getReceiveExpressId() {
        return receiveExpressId;
    }

    public String getReceiveExpressSn() {
        return receiveExpressSn;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public String getRepairCharge() {
        return repairCharge;
    }

    public String getScore() {
        return score;
    }

    public String getStartRepairTime() {
        return startRepairTime;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getUserFeeback() {
        return userFeeback;
    }

    public String getUsername() {
        return username;
    }

    public boolean isCanEvaluate() {
        return canEvaluate;
    }

    public void setCanEvaluate(boolean canEvaluate) {
        this.canEvaluate = canEvaluate;
    }

    public void setFinishRepairTime(String finishRepairTime) {
        this.finishRepairTime = finishRepairTime;
    }

    /**
     * Stores any int, including 0, negatives or 300, without checking it against the constants
     * above.
     */
    public void setStatus(int status) {
        this.status = status;
    }


    public void setId(String id) {
        this.id = id;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setInvoiceSn(String invoiceSn) {
        this.invoiceSn = invoiceSn;
    }

    public void setMeid(String meid) {
        this.meid = meid;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNewImei(String newImei) {
        this.newImei = newImei;
    }

    public void setNewMeid(String newMeid) {
        this.newMeid = newMeid;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setOutExpressBrand(String outExpressBrand) {
        this.outExpressBrand = outExpressBrand;
    }

    public void setOutExpressId(String outExpressId) {
        this.outExpressId = outExpressId;
    }

    public void setOutExpressSn(String outExpressSn) {
        this.outExpressSn = outExpressSn;
    }

    public void setOutMobile(String outMobile) {
        this.outMobile = outMobile;
    }

    public void setOutReceiver(String outReceiver) {
        this.outReceiver = outReceiver;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public void setPhoneModelId(String phoneModelId) {
        this.phoneModelId = phoneModelId;
    }

    public void setReceiveExpressBrand(String receiveExpressBrand) {
        this.receiveExpressBrand = receiveExpressBrand;
    }

    public void setReceiveExpressId(String receiveExpressId) {
        this.receiveExpressId = receiveExpressId;
    }

    public void setReceiveExpressSn(String receiveExpressSn) {
        this.receiveExpressSn = receiveExpressSn;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setRepairCharge(String repairCharge) {
        this.repairCharge = repairCharge;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setStartRepairTime(String startRepairTime) {
        this.startRepairTime = startRepairTime;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public void setUserFeeback(String userFeeback) {
        this.userFeeback = userFeeback;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Concatenates all 29 fields. String values are wrapped in single quotes and a null one
        // prints as 'null', while status and canEvaluate appear unquoted; for example, a fresh
        // instance yields id='null', status=0 and canEvaluate=false. The field order differs from
        // declaration order, and the text includes phone numbers and names exactly as stored.
        return "ReturnFactoryOrder{" + "id='" + id + '\'' + ", imei='" + imei + '\'' + ", meid='" + meid + '\'' + ", mobile='"
                + mobile + '\'' + ", orderSn='" + orderSn + '\'' + ", status=" + status + ", username='" + username + '\'' + ", phoneModelId='"
                + phoneModelId + '\'' + ", phoneModel='" + phoneModel + '\'' + ", newImei='" + newImei + '\'' + ", newMeid='" + newMeid + '\'' + ", receiveExpressSn='"
                + receiveExpressSn + '\'' + ", receiveExpressBrand='" + receiveExpressBrand + '\'' + ", receiveExpressId='" + receiveExpressId + '\'' + ", receiveTime='"
                + receiveTime + '\'' + ", startRepairTime='" + startRepairTime + '\'' + ", finishRepairTime='" + finishRepairTime + '\'' + ", outTime='"
                + outTime + '\'' + ", outExpressSn='" + outExpressSn + '\'' + ", outExpressId='" + outExpressId + '\''
                + ", outExpressBrand='" + outExpressBrand + '\'' + ", outReceiver='" + outReceiver + '\'' + ", outMobile='"
                + outMobile + '\'' + ", repairCharge='" + repairCharge + '\'' + ", score='" + score + '\'' + ", userFeeback='" + userFeeback + '\''
                + ", invoiceSn='" + invoiceSn + '\'' + ", canEvaluate=" + canEvaluate + ", statusDesc='" + statusDesc + '\'' + '}';
    }
}
