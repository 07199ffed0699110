package cn.dradaria.nubiashop.gson;

/**
 * The online customer-service page to open.
 */
public class OnlineService {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
