package login.third;

import android.content.Intent;

/**
 * auth starts the login; hosts forward onActivityResult into onAuthResult.
 */
public interface ThirdPartyAuthenticator {
    void auth();
    void onAuthResult(int requestCode, int resultCode, Intent data);
}
