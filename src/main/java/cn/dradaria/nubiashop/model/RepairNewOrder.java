/*
 * Holds one appointment record as a Serializable bean whose values are mostly Strings, while
 * cancelStatus, idNum and submitTime are ints. Every accessor only reads or writes its own field,
 * with no validation, parsing or links between fields. So the begin and end times, the date fields
 * and the status strings stay exactly as given, and nothing keeps them consistent with each other.
 */
package cn.dradaria.nubiashop.model;

import java.io.Serializable;

/**
 * Without a declared serialVersionUID the JVM derives one from the class layout, so adding,
 * removing or retyping a field makes earlier serialized copies fail to read back.
 */
@SuppressWarnings("serial")
public class RepairNewOrder implements Serializable {
    /**
     * An int, so an order whose value was never set reads as 0; the shown code gives no meaning to
     * particular values.
     */
    private int cancelStatus; //取消状态
    private String detailaddress; //详细地址
    private String endtime; //预约结束时间
    private String id; //预约id
    /**
     * A primitive int defaulting to 0, kept apart from the String id below; nothing here assigns
     * or checks it.
     */
    private int idNum;//序号
    private String imei;//IMEI
    private String meid;//MEID
    private String ncode;
    private String openID; //唯一码
    private String orderSN;
    private String outletsmessage; //服务网点描述信息
    private String phoneModel; //手机型号
    private String serviceCenterName; //服务中心名字
    private String servicephone; //服务网点电话
    /**
     * Stored as int while every other time field here is a String; it defaults to 0 when unset and
     * cannot hold a value above 2,147,483,647.
     */
    private int submitTime;//预约单提交时间
    private String userCancelTime;
    private String appointmentdatestr; //预约日
    private String appointmentstatus; //预约状态
    private String begintime; //预约开始时间
    private String clientname; //用户姓名
    private String clientphone; //手机号码
    private String description; //问题描述
 
    /**
     * appointmentstatus and orderStatus are two separate free-text fields; setting one never
     * updates the other.
     */
    private String orderStatus; //状态
    
    private String source; //来源
   
    private String traffictips;
    
    private String userID;
    /**
     * The three date strings are kept apart from appointmentdatestr and the begin/end times; no
     * method derives one from another.
     */
    private String yydate; //预约日期
    private String yyjsdate; //预约截止日期
    private String yyksdate; //预约开始日期
	public String getAppointmentdatestr() {
		return appointmentdatestr;
	}
	public String getAppointmentstatus() {
		return appointmentstatus;
	}
	public String getBegintime() {
		return begintime;
	}
	public int getCancelStatus() {
		return cancelStatus;
	}
	
	public String getClientname() {
		return clientname;
	}
	public String getClientphone() {
		return clientphone;
	}
	public String getDescription() {
		return description;
	}
	public String getDetailaddress() {
		return detailaddress;
	}
	
	public String getEndtime() {
		return endtime;
	}
	public String getId() {
		return id;
	}
	public int getIdNum() {
		return idNum;
	}
	public String getImei() {
		return imei;
	}
	public String getMeid() {
		return meid;
	}
	
	public String getNcode() {
		return ncode;
	}
	public String getOpenID() {
		return openID;
	}
	public String getOrderSN() {
		return orderSN;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public String getOutletsmessage() {
		return outletsmessage;
	}
	public String getPhoneModel() {
		return phoneModel;
	}
	
	
	public String getServiceCenterName() {
		return serviceCenterName;
	}
	public String getServicephone() {
		return servicephone;
	}
	public String getSource() {
		return source;
	}
	/**
	 * Returns 0 until setSubmitTime is called, since the field is a primitive int.
	 */
	public int getSubmitTime() {
		return submitTime;
	}
	public String getTraffictips() {
		return traffictips;
	}
	public String getUserCancelTime() {
		return userCancelTime;
	}
	public String getUserID() {
		return userID;
	}
	public String getYydate() {
		return yydate;
	}
	public String getYyjsdate() {
		return yyjsdate;
	}
	public String getYyksdate() {
		return yyksdate;
	}
	public void setAppointmentdatestr(String appointmentdatestr) {
		this.appointmentdatestr = appointmentdatestr;
	}
	public void setAppointmentstatus(String appointmentstatus) {
		this.appointmentstatus = appointmentstatus;
	}
	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}
	public void setCancelStatus(int cancelStatus) {
		this.cancelStatus = cancelStatus;
	}
	
	public void setClientname(String clientname) {
		this.clientname = clientname;
	}
	public void setClientphone(String clientphone) {
		this.clientphone = clientphone;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setDetailaddress(String detailaddress) {
		this.detailaddress = detailaddress;
	}
	
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setIdNum(int idNum) {
		this.idNum = idNum;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public void setMeid(String meid) {
		this.meid = meid;
	}
	public void setNcode(String ncode) {
		this.ncode = ncode;
	}
	public void setOpenID(String openID) {
		this.openID = openID;
	}
	
	public void setOrderSN(String orderSN) {
		this.orderSN = orderSN;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public void setOutletsmessage(String outletsmessage) {
		this.outletsmessage = outletsmessage;
	}
	
	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}
	public void setServiceCenterName(String serviceCenterName) {
		this.serviceCenterName = serviceCenterName;
	}
	public void setServicephone(String servicephone) {
		this.servicephone = servicephone;
	}
	public void setSource(String source) {
		this.source = source;
	}
	/**
	 * Accepts any int, including negative values; no range is enforced.
	 */
	public void setSubmitTime(int submitTime) {
		this.submitTime = submitTime;
	}
	public void setTraffictips(String traffictips) {
		this.traffictips = traffictips;
	}
	public void setUserCancelTime(String userCancelTime) {
		this.userCancelTime = userCancelTime;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public void setYydate(String yydate) {
		this.yydate = yydate;
	}
	public void setYyjsdate(String yyjsdate) {
		this.yyjsdate = yyjsdate;
	}
	/**
	 * Like every setter here, it stores the reference as given, so passing null clears the value.
	 */
	public void setYyksdate(String yyksdate) {
		this.yyksdate = yyksdate;
	}
    
    
    
    
    
}
