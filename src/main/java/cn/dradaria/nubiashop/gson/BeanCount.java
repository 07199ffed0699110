/*
 * Pairs a link with a count; until a setter runs they read as an empty string and zero.
 */
package cn.dradaria.nubiashop.gson;

public class BeanCount {

	private String link = "";
	private int count = 0;

	public int getCount() {
		return count;
	}

	public String getLink() {
		return link;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLink(String link) {
		this.link = link;
	}

}
