/*
 * Holds two remaining-time counters, a membership flag, a URL and a list of LimiteSpikeItem
 * entries.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class LimiteSpike {

	/**
	 * Both remaining times are ints with no unit stated here, and no countdown runs in this class;
	 * they change only through the setters.
	 */
	private int beginlefttime;

	private int endlefttime;

	private boolean hasmembership;

	private List<LimiteSpikeItem> productinfo;

	private String url;

	public int getBeginlefttime() {
		return this.beginlefttime;
	}

	public int getEndlefttime() {
		return this.endlefttime;
	}

	public List<LimiteSpikeItem> getProductinfo() {
		return this.productinfo;
	}

	public String getUrl() {
		return this.url;
	}

	/**
	 * The boolean getter takes the is-prefix form, which makes its name isHasmembership.
	 */
	public boolean isHasmembership() {
		return this.hasmembership;
	}

	public void setBeginlefttime(int beginlefttime) {
		this.beginlefttime = beginlefttime;
	}

	public void setEndlefttime(int endlefttime) {
		this.endlefttime = endlefttime;
	}

	public void setHasmembership(boolean hasmembership) {
		this.hasmembership = hasmembership;
	}

	public void setProductinfo(List<LimiteSpikeItem> productinfo) {
		this.productinfo = productinfo;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
