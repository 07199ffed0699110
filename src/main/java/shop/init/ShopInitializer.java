package shop.init;

import android.content.Context;

import account.AccountSdk;
import account2.TimeoutConfig;

/**
 * The app's way to the account SDK: the first call sets AccountSdk up with the app's client id
 * and secret, the default timeouts (10 s connect, 10 s read, no retry) and the production account
 * hosts; every call returns that one AccountSdk.
 */
public class ShopInitializer {

    public static final String CLIENT_ID = "ACCOUNT_CLIENT_ID_PLACEHOLDER";
    public static final String CLIENT_SECRET = "ACCOUNT_CLIENT_SECRET_PLACEHOLDER";

    /** 0 dev, 1 test, 2 production (account2.HttpClient picks the host from it). */
    private static final int ENVIRONMENT = 2;

    /** Read by ErrorMessageMapper for the screens' fallback strings. */
    static Context context;

    public static AccountSdk getClient(Context context) {
        AccountSdk client = AccountSdk.init(context, CLIENT_ID, CLIENT_SECRET, new TimeoutConfig(), ENVIRONMENT,
                false, "nubia");
        ShopInitializer.context = context.getApplicationContext();
        return client;
    }
}
