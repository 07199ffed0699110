package cn.dradaria.nubiashop.gson;

/**
 * One shortcut icon of the home screen. appLink 0 means webLink is opened in the web view;
 * another value names an app screen.
 */
public class EntranceItemInfo {
    private String id;
    private String image;
    private String title;
    private String webLink;
    private int appLink;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getWebLink() {
        return webLink;
    }

    public int getAppLink() {
        return appLink;
    }
}
