package helper;

/**
 * Holds the service-centre page link that the home page data brings (cs_link), for the head
 * bar to open.
 */
public class CsLinkHelper {
    private static volatile String csLink = "";

    public static void setCsLink(String link) {
        csLink = link;
    }

    public static String getCsLink() {
        return csLink;
    }
}
