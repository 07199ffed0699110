/*
 * Receives the id, token and login type after a third-party sign-in succeeds.
 */
package login.third;

import cn.dradaria.nubiashop.gson.ThirdLoginInfo;

public interface LoginCallback {
    void onLogin(ThirdLoginInfo thirdLoginInfo);
}
