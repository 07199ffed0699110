package cn.dradaria.nubiashop.gson;

/**
 * The lucky-draw page offered after an order is paid.
 */
public class OrderLuckDrwa {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
