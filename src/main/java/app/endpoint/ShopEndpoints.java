package app.endpoint;

import com.dradaria.reyun.sdk.ReYunSDK;

import settings.ServerHost;

/**
 * The shop's server addresses and app keys. Every host goes through ServerHost, so the one host
 * setting points them all at this machine.
 */
public class ShopEndpoints {

    private static final String MOBILE_BASE = "https://m.shop.example/";
    private static final String WEB_BASE = "https://www.shop.example/api";
    private static final String CDN_BASE = "https://img.shop.example/";
    private static final String CALLBACK_BASE = "https://pay.shop.example/notify/";

    /** Analytics and push keys of this app. */
    public static String reyunAppId = "shop_reyun_app_id";
    public static String reyunAppKey = "shop_reyun_app_key";

    /** Written by AppContext from the package info: versionCode and versionName. */
    public static int apiLevel;
    public static String title;

    public static String privacyPath = ServerHost.resolve(MOBILE_BASE + "shop/privacy?isinapk=1");
    public static String cookiesUrl = ServerHost.resolve(MOBILE_BASE + "shop/cookies?isinapk=1");
    public static String chatPath = ServerHost.resolve(MOBILE_BASE + "shop/chat?isinapk=1");
    public static String faqUrl1 = ServerHost.resolve(MOBILE_BASE + "shop/faq/order?isinapk=1");
    public static String faqUrl2 = ServerHost.resolve(MOBILE_BASE + "shop/faq/delivery?isinapk=1");
    public static String faqUrl3 = ServerHost.resolve(MOBILE_BASE + "shop/faq/aftersale?isinapk=1");
    public static String findStoreUrl = ServerHost.resolve(MOBILE_BASE + "shop/stores?isinapk=1");
    public static String spellingPath = ServerHost.resolve(MOBILE_BASE + "shop/active/group/rule?isinapk=1");

    /** API and mobile-web origin, with its trailing slash: callers append relative paths. */
    public static String getMobileBaseUrl() {
        return ServerHost.resolve(MOBILE_BASE);
    }

    public static String getWebBaseUrl() {
        return ServerHost.resolve(WEB_BASE);
    }

    public static String getCdnBaseUrl() {
        return ServerHost.resolve(CDN_BASE);
    }

    public static String getCallbackBaseUrl() {
        return ServerHost.resolve(CALLBACK_BASE);
    }

    /** Relative to the mobile base. */
    public static String getServiceUrl() {
        return "shop/service?isinapk=1";
    }

    public static String getCateUrl() {
        return getMobileBaseUrl() + "shop/category?isinapk=1";
    }

    public static String getPhoneUrl() {
        return getMobileBaseUrl() + "shop/list/phone?isinapk=1";
    }

    public static String getAccessoryUrl() {
        return getMobileBaseUrl() + "shop/list/accessory?isinapk=1";
    }

    /** A product page from the product's relative url. */
    public static String getProductUrl(String url) {
        if (url == null || url.startsWith("http")) {
            return url;
        }
        return getMobileBaseUrl() + (url.startsWith("/") ? url.substring(1) : url)
                + (url.contains("?") ? "&" : "?") + "isinapk=1";
    }

    public static ReYunSDK.Environment getEnvironment() {
        return ReYunSDK.Environment.Release;
    }

    public static String getAppKey() {
        return reyunAppKey;
    }

    public static String getAppId() {
        return reyunAppId;
    }
}
