package stats;

import android.content.Context;

/**
 * Statistics of the account SDK. AccountSdk.init hands it the application context and the client's
 * id and secret; nothing in the app records an event through it.
 */
public class StatsManager {

    private static final StatsManager instance = new StatsManager();

    private Context context;
    private String clientId;
    private String clientSecret;

    public static StatsManager getInstance() {
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret) {
        this.context = context;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }
}
