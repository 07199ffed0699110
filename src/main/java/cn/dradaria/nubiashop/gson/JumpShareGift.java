package cn.dradaria.nubiashop.gson;

/**
 * The page of the gift earned by a share.
 */
public class JumpShareGift {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
