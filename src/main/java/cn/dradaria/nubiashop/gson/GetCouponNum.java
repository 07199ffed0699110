/*
 * Holds three coupon counts, expire, use and used, all kept as strings, so callers must parse them
 * before doing arithmetic and handle null when a value was never set.
 */
package cn.dradaria.nubiashop.gson;

public class GetCouponNum {
	private String expire;
	private String use;
	private String used;
	
	public String getExpire() {
		return this.expire;
	}
	
	public String getUse() {
		return this.use;
	}
	
	public String getUsed() {
		return this.used;
	}
	
	public void setExpire(String expire) {
		this.expire = expire;
	}
	
	public void setUse(String use) {
		this.use = use;
	}
	
	public void setUsed(String used) {
		this.used = used;
	}
}
