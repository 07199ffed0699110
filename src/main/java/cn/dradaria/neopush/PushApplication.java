package cn.dradaria.neopush;

import android.content.Context;

/**
 * The application context of the push client, for the parts that are not handed one (the
 * socket writer, FanIconAckProvider). NeoPushClient and NeoPushService set it.
 */
public class PushApplication {

    private static volatile Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
