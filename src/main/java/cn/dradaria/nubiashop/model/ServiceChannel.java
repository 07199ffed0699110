/*
 * Holds three int values for one service entry (icon, title and detail), each replaceable after
 * construction; nothing in this class resolves or checks them.
 */
package cn.dradaria.nubiashop.model;

public class ServiceChannel {
	private int icon;
	private int title;
	private int detail;
	
	public ServiceChannel(int icon, int title, int detail) {
		this.icon = icon;
		this.title = title;
		this.detail = detail;
	}

	public int getDetail() {
		return detail;
	}

	public int getIcon() {
		return icon;
	}

	public int getTitle() {
		return title;
	}

	public void setDetail(int detail) {
		this.detail = detail;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setTitle(int title) {
		this.title = title;
	}
	
	
	
}
