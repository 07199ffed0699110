/*
 * Holds one price tied to a rank: price text, rank id, rank name and status.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;

public class MemberPrice implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * price is a string, so parse it before comparing or summing.
	 */
	private String price;
	private int rankid;
	private String rankname;
	/**
	 * status is an int whose values are not interpreted here; it reads 0 until set.
	 */
	private int status;
	
	public String getPrice() {
		return this.price;
	}
	
	public int getRankid() {
		return this.rankid;
	}
	
	public String getRankname() {
		return this.rankname;
	}
	
	public int getStatus() {
		return this.status;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}
	
	public void setRankid(int rankid) {
		this.rankid = rankid;
	}
	
	public void setRankname(String rankname) {
		this.rankname = rankname;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
}
