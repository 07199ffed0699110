/*
 * Read-only banner holder; the class never assigns id, image or link, so each stays null unless
 * filled externally.
 */
package cn.dradaria.nubiashop.gson;

/**
 * The banner of a home-page section.
 */
public class HomeBannerInfo {
    private String id;
    private String image;
    private String link;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
