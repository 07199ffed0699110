/*
 * Holds one service-center record as plain fields: location (country, province, city and district,
 * each with an id), coordinates, contact numbers, service flags and opening hours for weekdays,
 * Saturday and Sunday. Every value except idNum is a String, and no field is parsed, checked or
 * derived from another. The class has no constructor of its own, no equals or hashCode, and no
 * parcel support, so instances compare by identity and cannot be placed in an Intent as a
 * Parcelable the way ServiceCenter can. Each field starts as null (idNum as 0) until its setter is
 * called.
 */
package cn.dradaria.nubiashop.model;

/**
 * 服务中心
 */
public class ServiceNewCenter {
	/**
	 * Each place name is stored beside its own id field (city and cityid, district and districtid,
	 * and so on). The two are set separately and never checked against each other.
	 */
	private String city;
	private String attribution;
	private String cityid;
	private String code;
	private String country;
	private String countryid;
	private String district;
	private String districtid;
	private String fixcenter;
	/**
	 * id and idNum are two independent values; setting one leaves the other unchanged.
	 */
	private String id;
	private int idNum;
	private String inchargeair;
	private String inchargequickly;
	private String indoor;
	/**
	 * Coordinates are kept as text, so any code placing this center on a map has to parse them
	 * itself and deal with null or badly formed values.
	 */
	private String latitude;
	private String legaladdress;
	private String level;
	private String longitude;
	private String multibrandname;
	private String name;
	private String province;
	private String provinceid;
	/**
	 * replephone and servicephone are single strings, unlike ServiceCenter, which keeps a list of
	 * phone numbers.
	 */
	private String replephone;
	private String runningtype;
	/**
	 * Saturday and Sunday hours are kept in their own open and close pairs beside the weekday pair
	 * workopentime and workclosetime. Each is an unparsed string, so any comparison of times is
	 * left to the caller.
	 */
	private String saturdayclosetime;
	private String saturdayopentime;
	private String servicephone;
	private String sundayclosetime;
	private String sundayopentime;
	private String traffictips;
	private String websiteorde;
	/**
	 * Field names are lower case and run together. A name-based mapper such as Gson would read and
	 * write them under exactly these spellings, so renaming one changes its key.
	 */
	private String workclosetime;
	private String workopentime;
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getAttribution() {
		return attribution;
	}
	public void setAttribution(String attribution) {
		this.attribution = attribution;
	}
	public String getCityid() {
		return cityid;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getCountryid() {
		return countryid;
	}
	public void setCountryid(String countryid) {
		this.countryid = countryid;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getDistrictid() {
		return districtid;
	}
	public void setDistrictid(String districtid) {
		this.districtid = districtid;
	}
	public String getFixcenter() {
		return fixcenter;
	}
	public void setFixcenter(String fixcenter) {
		this.fixcenter = fixcenter;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getIdNum() {
		return idNum;
	}
	public void setIdNum(int idNum) {
		this.idNum = idNum;
	}
	public String getInchargeair() {
		return inchargeair;
	}
	public void setInchargeair(String inchargeair) {
		this.inchargeair = inchargeair;
	}
	public String getInchargequickly() {
		return inchargequickly;
	}
	public void setInchargequickly(String inchargequickly) {
		this.inchargequickly = inchargequickly;
	}
	public String getIndoor() {
		return indoor;
	}
	public void setIndoor(String indoor) {
		this.indoor = indoor;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLegaladdress() {
		return legaladdress;
	}
	public void setLegaladdress(String legaladdress) {
		this.legaladdress = legaladdress;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getMultibrandname() {
		return multibrandname;
	}
	public void setMultibrandname(String multibrandname) {
		this.multibrandname = multibrandname;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getProvinceid() {
		return provinceid;
	}
	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}
	public String getReplephone() {
		return replephone;
	}
	public void setReplephone(String replephone) {
		this.replephone = replephone;
	}
	public String getRunningtype() {
		return runningtype;
	}
	public void setRunningtype(String runningtype) {
		this.runningtype = runningtype;
	}
	public String getSaturdayclosetime() {
		return saturdayclosetime;
	}
	public void setSaturdayclosetime(String saturdayclosetime) {
		this.saturdayclosetime = saturdayclosetime;
	}
	public String getSaturdayopentime() {
		return saturdayopentime;
	}
	public void setSaturdayopentime(String saturdayopentime) {
		this.saturdayopentime = saturdayopentime;
	}
	public String getServicephone() {
		return servicephone;
	}
	public void setServicephone(String servicephone) {
		this.servicephone = servicephone;
	}
	public String getSundayclosetime() {
		return sundayclosetime;
	}
	public void setSundayclosetime(String sundayclosetime) {
		this.sundayclosetime = sundayclosetime;
	}
	public String getSundayopentime() {
		return sundayopentime;
	}
	public void setSundayopentime(String sundayopentime) {
		this.sundayopentime = sundayopentime;
	}
	public String getTraffictips() {
		return traffictips;
	}
	public void setTraffictips(String traffictips) {
		this.traffictips = traffictips;
	}
	public String getWebsiteorde() {
		return websiteorde;
	}
	public void setWebsiteorde(String websiteorde) {
		this.websiteorde = websiteorde;
	}
	public String getWorkclosetime() {
		return workclosetime;
	}
	public void setWorkclosetime(String workclosetime) {
		this.workclosetime = workclosetime;
	}
	public String getWorkopentime() {
		return workopentime;
	}
	public void setWorkopentime(String workopentime) {
		this.workopentime = workopentime;
	}
	
	

}
