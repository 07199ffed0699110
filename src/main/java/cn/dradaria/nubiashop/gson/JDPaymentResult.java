/*
 * Holds a payment status and an extra message, both plain strings stored and returned without
 * interpretation, so callers compare the status text themselves.
 */
package cn.dradaria.nubiashop.gson;

public class JDPaymentResult {
	private String extraMsg;
	private String payStatus;
	
	public String getExtraMsg() {
		return this.extraMsg;
	}
	
	public String getPayStatus() {
		return this.payStatus;
	}
	
	public void setExtraMsg(String extraMsg) {
		this.extraMsg = extraMsg;
	}
	
	public void setPayStatus(String payStatus) {
		this.payStatus = payStatus;
	}
}
