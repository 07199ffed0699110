/*
 * Holds one service center's location, contact phones and service details, and moves it through an
 * Android Parcel. The Parcel constructor reads the eleven values in the same order writeToParcel
 * writes them, with the phone list in sixth place. Field initializers run before a constructor
 * body, so the phone list already exists when the Parcel constructor fills it.
 */
package cn.dradaria.nubiashop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ServiceCenter implements Parcelable {
	
	public static final Parcelable.Creator<ServiceCenter> CREATOR = new Parcelable.Creator<ServiceCenter>() {
		@Override
		public ServiceCenter createFromParcel(Parcel in) {
			return new ServiceCenter(in);
		}

		@Override
		public ServiceCenter[] newArray(int size) {
			return new ServiceCenter[size];
		}
	};
	
	public ServiceCenter() {
	}
	
	public ServiceCenter(Parcel in) {
		id = in.readString();
		regionId = in.readString();
		regionName = in.readString();
		agency = in.readString();
		address = in.readString();
		// Fills the list created by the field initializer instead of allocating a new one, so it
		// depends on phone being non-null at this point.
		in.readStringList(phone);
		serviceType = in.readString();
		onSiteService = in.readString();
		longitude = in.readString();
		latitude = in.readString();
		workingTime = in.readString();
	}

	private String id;
	private String regionId;    //地区ID
	private String regionName; //地区名称
	private String agency;    //所属机构
	private String address;	 //地址
	/**
	 * Starts as an empty list so the Parcel constructor has a target to fill. getPhone returns
	 * this same list, so a caller's changes to it show up here, and setPhone replaces it outright.
	 */
	private List<String> phone = new ArrayList<String>();
	private String serviceType;   //维修类型
	private String onSiteService;   //上门维修
	private String longitude;     //地图经度
	private String latitude;      //地图纬度
	private String workingTime;    //工作时间
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRegionId() {
		return regionId;
	}
	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}
	public String getRegionName() {
		return regionName;
	}
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
	public String getAgency() {
		return agency;
	}
	public void setAgency(String agency) {
		this.agency = agency;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public List<String> getPhone() {
		return phone;
	}
	public void setPhone(List<String> phone) {
		this.phone = phone;
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	public String getOnSiteService() {
		return onSiteService;
	}
	public void setOnSiteService(String onSiteService) {
		this.onSiteService = onSiteService;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getWorkingTime() {
		return workingTime;
	}
	public void setWorkingTime(String workingTime) {
		this.workingTime = workingTime;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order here is the wire format; it must stay identical to the reads in the Parcel
		// constructor.
		dest.writeString(id);
		dest.writeString(regionId);
		dest.writeString(regionName);
		dest.writeString(agency);
		dest.writeString(address);
		// Written between address and serviceType, matching where the constructor calls
		// readStringList.
		dest.writeStringList(phone);
		dest.writeString(serviceType);
		dest.writeString(onSiteService);
		dest.writeString(longitude);
		dest.writeString(latitude);
		dest.writeString(workingTime);
	}

}
