package cn.dradaria.nubiashop.utils;

import cn.dradaria.nubiashop.gson.main.FooterMenu;

/**
 * App-wide settings: the keys this app uses at the upgrade server, and the footer menu last
 * fetched, which pages with a footer show without asking the server again.
 */
public class ShopSettings {

    private static final String UPGRADE_API_KEY = "UPGRADE_API_KEY_PLACEHOLDER";
    private static final String UPGRADE_API_SECRET = "UPGRADE_API_SECRET_PLACEHOLDER";

    /** Null until the main screen or a home page has loaded a non-empty footer menu. */
    public static FooterMenu cachedFooterMenu;

    public static String getApiKey() {
        return UPGRADE_API_KEY;
    }

    public static String getApiSecret() {
        return UPGRADE_API_SECRET;
    }
}
