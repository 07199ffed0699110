/*
 * Mutable holder for a phone, a user name and a password. The accessors store and return values
 * with no validation, and every field starts null.
 */
package cn.dradaria.nubiashop.model;

public class RegisterInfo {
	private String phone;
	private String usename;
	private String psw;
	
	
	public String getPhone() {
		return phone;
	}
	public String getPsw() {
		return psw;
	}
	public String getUsename() {
		return usename;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setPsw(String psw) {
		this.psw = psw;
	}
	public void setUsename(String usename) {
		this.usename = usename;
	}
	
	

}
