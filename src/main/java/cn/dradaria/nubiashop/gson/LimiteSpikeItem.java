/*
 * Holds one listed product's name, description, image and four price-related texts: price,
 * original price, member price and a member price description.
 */
package cn.dradaria.nubiashop.gson;

public class LimiteSpikeItem {
	private String img;
	/**
	 * Every price is a string, so no arithmetic or currency formatting happens here; callers parse
	 * before comparing, and an unset price is null. memberPrice and memberpricedesc differ in
	 * capitalisation, and each accessor follows its field's spelling exactly.
	 */
	private String memberPrice;
	private String memberpricedesc;
	private String originalPrice;
	private String price;
	private String productdesc;
	private String productname;

	public String getImg() {
		return this.img;
	}

	public String getMemberPrice() {
		return this.memberPrice;
	}

	public String getMemberpricedesc() {
		return this.memberpricedesc;
	}

	public String getOriginalPrice() {
		return this.originalPrice;
	}

	public String getPrice() {
		return this.price;
	}

	public String getProductdesc() {
		return this.productdesc;
	}

	public String getProductname() {
		return this.productname;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setMemberPrice(String memberPrice) {
		this.memberPrice = memberPrice;
	}

	public void setMemberpricedesc(String memberpricedesc) {
		this.memberpricedesc = memberpricedesc;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setProductdesc(String productdesc) {
		this.productdesc = productdesc;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

}
