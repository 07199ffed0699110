/*
 * Holds two product groups, hot and jingxuan, each with its own banner list and a stored count.
 * The counts are set separately and are not computed from the lists, and size() is based on the
 * hot list alone.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class HomeProductsList {

    private List<HomeProductsInfo> hot;

    private List<HomeBannerInfo> hotBanner;

    /**
     * This stored count may differ from hot.size(); nothing here keeps the two in step.
     */
    private int hotCount;

    private List<HomeProductsInfo> jingxuan;

    private int jingxuanCount;

    private List<HomeBannerInfo> jinxuanBanner;

    public List<HomeProductsInfo> getHot() {
        return this.hot;
    }

    public List<HomeBannerInfo> getHotBanner() {
        return this.hotBanner;
    }

    public int getHotCount() {
        return this.hotCount;
    }

    public List<HomeProductsInfo> getJingxuan() {
        return this.jingxuan;
    }

    public int getJingxuanCount() {
        return this.jingxuanCount;
    }

    public List<HomeBannerInfo> getJinxuanBanner() {
        return this.jinxuanBanner;
    }

    public void setHot(List<HomeProductsInfo> hot) {
        this.hot = hot;
    }

    public void setHotBanner(List<HomeBannerInfo> hotBanner) {
        this.hotBanner = hotBanner;
    }

    public void setHotCount(int hotCount) {
        this.hotCount = hotCount;
    }

    public void setJingxuan(List<HomeProductsInfo> jingxuan) {
        this.jingxuan = jingxuan;
    }

    public void setJingxuanCount(int jingxuanCount) {
        this.jingxuanCount = jingxuanCount;
    }

    public void setJinxuanBanner(List<HomeBannerInfo> jinxuanBanner) {
        this.jinxuanBanner = jinxuanBanner;
    }

    /**
     * Returns the hot list length plus one, so the entry total is one more than the hot products;
     * for example 4 hot products give 5. The hot list must be set first, since a null list makes
     * this throw NullPointerException.
     */
    public int size(){
        return hot.size() + 1;//条目总数为热门商品数量+1
    }
}
