package cn.dradaria.nubiashop.gson;

/**
 * One tab of the discover screen: its title and the page it shows.
 */
public class MyDiscoverLinkInfo {
    private String title;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
