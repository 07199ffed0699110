/*
 * Carries one repair submission as eleven String fields, each read and written through a plain
 * getter and setter with no checks or conversion, so any value, including null or empty, passes
 * through unchanged. Being Serializable lets an instance travel whole through Java serialization.
 * Times and ids stay as text, so any ordering or numeric use is up to the reader.
 */
package cn.dradaria.nubiashop.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class layout; adding, removing
 * or retyping a field makes copies serialized before the change fail to read back.
 */
@SuppressWarnings("serial")
public class RepairAdd implements Serializable {
    private String centerAddress; //服务中心地址 
    private String centerId; //服务中心id
    private String centerName; //服务中心名称
    private String commitTime;//提交时间
    private String description; //问题描述
    private String id;//订单id
    private String mobileImei; //IMEI
    private String mobileNum; //联系电话
    private String typeId; //机型id
    private String typeName; //机型名称
    private String userName; //用户姓名
    /**
     * Leaves all eleven fields null; values are filled only through the setters.
     */
    public RepairAdd() {
    	
    }
	public String getCenterAddress() {
		return centerAddress;
	}
	public String getCenterId() {
		return centerId;
	}
	public String getCenterName() {
		return centerName;
	}
	public String getCommitTime() {
		return commitTime;
	}
	public String getDescription() {
		return description;
	}
	public String getId() {
		return id;
	}
	public String getMobileImei() {
		return mobileImei;
	}
	public String getMobileNum() {
		return mobileNum;
	}
	public String getTypeId() {
		return typeId;
	}
	public String getTypeName() {
		return typeName;
	}
	public String getUserName() {
		return userName;
	}
	public void setCenterAddress(String centerAddress) {
		this.centerAddress = centerAddress;
	}
	public void setCenterId(String centerId) {
		this.centerId = centerId;
	}
	public void setCenterName(String centerName) {
		this.centerName = centerName;
	}
	public void setCommitTime(String commitTime) {
		this.commitTime = commitTime;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setMobileImei(String mobileImei) {
		this.mobileImei = mobileImei;
	}
	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}
	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

	
}
