/*
 * Holds one String, alipayurl, which reads as "error" until a setter or assignment replaces it.
 */
package cn.dradaria.nubiashop.gson;

public class AliPaymetns
{


	private String alipayurl ="error";


	public String getAlipayurl() {
		return alipayurl;
	}
	public void setAlipayurl(String alipayurl) {
		this.alipayurl = alipayurl;
	}




}
