package login.third;

import android.content.Intent;

/**
 * auth starts the login; hosts forward onActivityResult into onAuthResult2.
 */
public interface ThirdPartyAuthenticator {
    void auth();
    void onAuthResult2(int requestCode, int resultCode, Intent data);
}
