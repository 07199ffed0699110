/*
 * Groups a home-page title with a list of banners and a list of products. Each setter stores the
 * list it receives as is, and each getter returns that same reference, so a caller that changes a
 * returned list changes this object's content.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class HomeProductShow {

	private List<HomeBannerInfo> homeBanner;

	private List<HomeProductsInfo> homeProduct;

	private String homeTitle;

	public List<HomeBannerInfo> getHomeBanner() {
		return this.homeBanner;
	}

	public List<HomeProductsInfo> getHomeProduct() {
		return this.homeProduct;
	}

	public String getHomeTitle() {
		return this.homeTitle;
	}

	public void setHomeBanner(List<HomeBannerInfo> homeBanner) {
		this.homeBanner = homeBanner;
	}

	public void setHomeProduct(List<HomeProductsInfo> homeProduct) {
		this.homeProduct = homeProduct;
	}

	public void setHomeTitle(String homeTitle) {
		this.homeTitle = homeTitle;
	}

}
