package cn.dradaria.nubiashop.gson;

/**
 * The page that a product share message links to.
 */
public class ShareMessageParam {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
