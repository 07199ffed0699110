/*
 * Keeps the app's single in-memory account record and sends login, logout, token checks and
 * session sync through DataSourceProxy. One shared AccountRequestListener receives the results and
 * tells them apart by the request-type string passed to onComplete or onError. Each callback
 * setter replaces the callback used by the next matching reply, so a second request of the same
 * kind made before the first returns reports both replies to the newer callback. AccountInfo
 * writes lasting state to the private preferences file account_INFO_file, and reStoreAccountInfo
 * reads it back and then checks the stored token. Most paths that change the account end by
 * sending the login-state broadcast.
 */
package cn.dradaria.nubiashop.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;

import cn.dradaria.accountsdk.aidl.SystemAccountInfo;
import cn.dradaria.neopush.sdk.NeoPushClient;
import cn.dradaria.nubiashop.AppContext;
import account2.AesCipher;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.ThirdLoginInfo;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.ReYunTracker;
import cn.dradaria.nubiashop.utils.RsaCipher;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Enum with one constant, used as a process-wide singleton; mInfo is shared by every caller and no
 * lock guards it.
 */
public enum Account {
    INSTANCE;

    private static final String TAG = Account.class.getSimpleName();

    /**
     * Current account, or null before a restore or after emptyAccount; the getters below treat
     * null as logged out and return 0, null or the empty string.
     */
    private AccountInfo mInfo;

    /**
     * Serves every request made from this class, so each of its callback fields holds whatever was
     * last set for that kind of request.
     */
    private AccountRequestListener mRequestListener = new AccountRequestListener();

    /**
     * Used for the token check that reStoreAccountInfo starts; errors are ignored.
     */
    private ICheckTokenCallback mCheckTokenCallback = new ICheckTokenCallback() {

        @Override
        public void onError(String errorMsg) {

        }

        @Override
        public void onRemainingDay(int days) {
            LogUtils.warnWithTag(TAG, "day:" + days);
            // When the server reports zero remaining days, the stored session is dropped:
            // preferences, web storage and cookies are wiped, mInfo becomes the blank record, and
            // the broadcast goes out.
            if (days == 0) {
                LoginedAccount loginedAccountt = Account.INSTANCE.getLastAccount(AppContext
                        .getContext());
                String password = loginedAccountt.getPassword();
                String decryPassword = RsaCipher.getInstance().decryptString(password);
                String username = loginedAccountt.getAccount();

                AccountInfo.clearAccountInfo(AppContext.getContext());
                // Passing null makes updateAccountInfo install a blank record with uid 0, so
                // getLoginStatus becomes false.
                Account.INSTANCE.updateAccountInfo(null);
                AppContext.getContext().sendBroadcast(new Intent("cn.dradaria.loginstate.change"));
            }

        }
    };

    /**
     * True only when info is non-null and both its secret key and token id are non-empty.
     */
    private boolean checkSystemIsNull(SystemAccountInfo info) {
        return info != null && !TextUtils.isEmpty(info.getSecretKey())
                && !TextUtils.isEmpty(info.getTokenId());
    }

    /**
     * The answer arrives in AccountRequestListener under request type check_token, with an Integer
     * day count on success.
     */
    public void checkToken(String tokenId, ICheckTokenCallback l) {
        mRequestListener.setCheckTokenCallback(l);
        DataSourceProxy.getInstance().checkToken(mRequestListener, tokenId);
    }

    /**
     * Clears only the in-memory record; preferences, cookies and web storage stay, so
     * reStoreAccountInfo can load it again.
     */
    public void emptyAccount() {
        mInfo = null;
    }

    /**
     * Missing values come back as empty strings and type -1, so a caller must check the type
     * before using the tokens.
     */
    public ThirdLoginInfo getAccountThirdLoginInfo() {
        SharedPreferences sharedPreferences = AppContext.getContext().getSharedPreferences(
                "account_INFO_file", Context.MODE_PRIVATE);

        String openId = sharedPreferences.getString("social_open_id", "");
        String access_token = sharedPreferences.getString("social_access_token", "");
        int type = sharedPreferences.getInt("social_account_type", -1);
        ThirdLoginInfo info = new ThirdLoginInfo(openId, access_token, type);
        return info;
    }

    public int getCartNum() {
        if (mInfo != null) {
            return mInfo.getCartNum();
        } else {
            return 0;
        }
    }

    public String getHeadImgUrl() {
        return mInfo != null ? mInfo.getAvatar() : null;
    }

    /**
     * Both values come from account_file and default to empty. The password is returned in the
     * form saveLastAccount stored it, and the token-check callback above passes it to
     * RsaCipher.decryptString.
     */
    public LoginedAccount getLastAccount(Context context) {
        LoginedAccount loginedAccount = new LoginedAccount();
        loginedAccount.setAccount(PrefEditor.readPrivateString(context,
                "account_file",
                "lastaccount", ""));
        loginedAccount.setPassword(PrefEditor.readPrivateString(context,
                "account_file",
                "lastpsw", ""));
        return loginedAccount;
    }

    /**
     * All three must hold: uid not 0, non-empty token id and non-empty avatar. For example, a
     * stored record with uid 12 and a token but an empty avatar counts as logged out.
     */
    public boolean getLoginStatus() {
        return (mInfo != null && mInfo.getUid() != 0)
                && (!TextUtils.isEmpty(mInfo.getTokenId()) &&
                (!TextUtils.isEmpty(mInfo.getAvatar())));
    }

    /**
     * Returns the value stored by saveLoginType, or 0 if none was stored or clearAccountInfo has
     * wiped the file.
     */
    public int getLoginType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "account_INFO_file", Context.MODE_PRIVATE);
        int loginType = sharedPreferences.getInt("login_state", 0);
        return loginType;

    }

    /**
     * Takes the first non-empty value of nickname, user name, mobile and email, in that order. A
     * record with only an email shows the email; no record, or all four empty, gives the empty
     * string.
     */
    public String getShowName() {

        if (mInfo == null) {
            return "";

        } else if (!TextUtils.isEmpty(mInfo.getNickName())) {
            return mInfo.getNickName();

        } else if (!TextUtils.isEmpty(mInfo.getUserName())) {
            return mInfo.getUserName();

        } else if (!TextUtils.isEmpty(mInfo.getMobile())) {
            return mInfo.getMobile();
        } else if (!TextUtils.isEmpty(mInfo.getEmail())) {
            return mInfo.getEmail();
        }
        return "";
    }

    public String getTokenId() {
        return mInfo != null ? mInfo.getTokenId() : null;
    }

    public int getUid() {
        return mInfo != null ? mInfo.getUid() : 0;
    }

    /**
     * The reply goes to the shared listener, and the branch that runs depends on the request type
     * the proxy reports.
     */
    public void loginNubiaShop(Context context, String userName, String password,
            ILoginCallback callback) {
        mRequestListener.setLoginCallback(callback);
        DataSourceProxy.getInstance().userLogin(mRequestListener, userName, password);
    }

    /**
     * With no record or an empty token, nothing is sent and normalCallback is never called, but it
     * still replaces the previous callback.
     */
    public void logoutNubiaShop(INormalCallback normalCallback) {
        mRequestListener.setNormalCallback(normalCallback);
        if (mInfo != null) {
            String tokenId = mInfo.getTokenId();
            if (!TextUtils.isEmpty(tokenId)) {
                DataSourceProxy.getInstance().logout(mRequestListener, tokenId);
            }
        }
    }

    /**
     * Order: the record is persisted and the login type saved before mInfo is replaced, the push
     * alias is set to the uid as a string, the sync-URL fetch is started, and the broadcast comes
     * last. obj must be an AccountInfo, or the cast throws ClassCastException.
     */
    public void onLoginSuccess(Object obj, int type) {
        AccountInfo info = (AccountInfo) obj;
        info.saveAccountInfo(AppContext.getContext());
        saveLoginType(AppContext.getContext(), type);

        updateAccountInfo(info);
        NeoPushClient.setAlias(AppContext.getContext(), info.getUid() + "");
        syncContext();
        AppContext.getContext().sendBroadcast(new Intent("cn.dradaria.loginstate.change"));
    }

    /**
     * Loaded fields default to 0 or empty strings. If a token was stored, the server is asked how
     * many days it has left, and mCheckTokenCallback handles the reply.
     */
    public void reStoreAccountInfo(Context context) {
        mInfo = AccountInfo.reconstructionFromStore(context);

        AppContext.initReYun();
        if (!TextUtils.isEmpty(getTokenId())) {
            INSTANCE.checkToken(getTokenId(), mCheckTokenCallback);
        }
    }

    /**
     * On success the returned record is persisted, made current and broadcast; errors are only
     * logged.
     */
    private void recordBack(String tokenId) {
        DataSourceProxy.getInstance().authLogin(new ResponseCallback() {

            @Override
            public void onComplete(Object result, String requestType) {
                AccountInfo info = (AccountInfo) result;
                info.saveAccountInfo(AppContext.getContext());
                LogUtils.warnWithTag(TAG, "authLogin onComplete");
                Account.INSTANCE.updateAccountInfo(info);

                AppContext.getContext().sendBroadcast(new Intent("cn.dradaria.loginstate.change"));
            }

            @Override
            public void onError(AppException error, String requestType) {
                LogUtils.warnWithTag(TAG, "onError===" + error.getDescription());
            }

            @Override
            public void onProgress(float progress, String requestType) {
            }

            @Override
            public void onStart(String requestType) {
            }
        }, tokenId);

    }

    /**
     * A null result on completion is ignored; any other result is persisted, made current and
     * broadcast, like a login.
     */
    protected void recordBackend(SystemAccountInfo info) {
        DataSourceProxy.getInstance().recordBackend(new ResponseCallback() {

            @Override
            public void onComplete(Object result, String requestType) {
                if (result != null) {
                    LogUtils.warnWithTag(TAG, "recordBackend onComplete");
                    AccountInfo info = (AccountInfo) result;
                    info.saveAccountInfo(AppContext.getContext());
                    Account.INSTANCE.updateAccountInfo(info);
                    AppContext.getContext().sendBroadcast(new Intent("cn.dradaria.loginstate.change"));
                }
            }

            @Override
            public void onError(AppException error, String requestType) {
                LogUtils.warnWithTag(TAG, "recordBackend onError:" + error.getMessage() + " code:"
                        + requestType);

            }

            @Override
            public void onProgress(float progress, String requestType) {
            }

            @Override
            public void onStart(String requestType) {
            }
        }, info.getTokenId(), getTokenInfo(info.getTokenId(), info.getSecretKey()));
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * readers in this process see the new values right away.
     */
    public void saveAccountThirdLoginInfo(ThirdLoginInfo info) {
        SharedPreferences.Editor editor = AppContext.getContext().getSharedPreferences(
                "account_INFO_file", Context.MODE_PRIVATE).edit();

        editor.putString("social_access_token", info.getAccess_token());
        editor.putString("social_open_id", info.getOpenid());
        editor.putInt("social_account_type", info.getType());

        editor.apply();
    }

    /**
     * Both values go to account_file through the application context; a null account leaves the
     * earlier values in place.
     */
    public void saveLastAccount(Context context, LoginedAccount account) {
        if (account != null) {
            PrefEditor.writePrivateString(AppContext.getContext(), "account_file", "lastaccount",
                    account.getAccount());
            PrefEditor.writePrivateString(AppContext.getContext(), "account_file", "lastpsw",
                    account.getPassword());
        }
    }

    /**
     * login_state lives in account_INFO_file, so clearAccountInfo also resets it, and getLoginType
     * then reads 0.
     */
    public void saveLoginType(Context context, int type) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "account_INFO_file", Context.MODE_PRIVATE).edit();
        editor.putInt("login_state", type);
        editor.apply();

    }

    /**
     * Only the nickname key is written before mInfo is updated; mInfo must be non-null, or a
     * NullPointerException follows after the write.
     */
    public void saveNickName(String nickname) {
        SharedPreferences.Editor editor = AppContext.getContext().getSharedPreferences(
                "account_INFO_file", Context.MODE_PRIVATE).edit();
        editor.putString("nickname", nickname);
        editor.apply();
        mInfo.setNickName(nickname);
    }

    /**
     * The cart count lives only in memory; saveAccountInfo does not write it, so a restored record
     * starts at 0.
     */
    public void setCartNum(int num) {
        if (mInfo != null) {
            mInfo.setCartNum(num);
        }
    }

    /**
     * Two steps: get the sync-URL list for the current uid (0 when there is no record), then
     * request each URL that passes the filter below, with the shared listener receiving each
     * reply.
     */
    public void syncContext() {
        DataSourceProxy.getInstance().getSyncContext(new ResponseCallback() {

            @Override
            public void onComplete(Object result, String requestType) {
                SycContextInfo info = (SycContextInfo) result;
                syncContext(info.getmSyncContext(), mRequestListener);
            }

            @Override
            public void onError(AppException error, String requestType) {

            }

            @Override
            public void onProgress(float progress, String requestType) {
            }

            @Override
            public void onStart(String requestType) {
            }
        }, Account.INSTANCE.getUid());

    }

    /**
     * A null list does nothing. URLs that start with neither of the two fixed prefixes are
     * skipped, and since the prefixes do not overlap, each URL is requested at most once.
     */
    private void syncContext(List<String> urls, ResponseCallback l) {
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++) {
                if (urls.get(i).startsWith("http://m.shop.example")) {
                    String url = urls.get(i);
                    DataSourceProxy.getInstance().requestSyncContextUrl(l, url);
                }
                if (urls.get(i).startsWith("http://open.account.example")) {
                    String url = urls.get(i);
                    DataSourceProxy.getInstance().requestSyncContextUrl(l, url);
                }
            }
        }
    }

    /**
     * Performs a blocking GET with a new client. On status 200 it reports success before copying
     * cookies, then copies each cookie the client collected into the WebView CookieManager as
     * name=value; domain=... under that domain. An IO failure or any other status reports error
     * code 10001 instead.
     */
    public static void syncCookies(ResponseCallback l, Context context, String url,
            String token_id) {
        AbstractHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet request = new HttpGet(url);
            HttpResponse httpResponse;
            try {
                httpResponse = httpClient.execute(request);
            } catch (IOException e) {
                l.onError(AppException.appOperate(10001), "");
                return;
            }

            int resCodeStatus = httpResponse.getStatusLine().getStatusCode();
            if (resCodeStatus == 200) {
                l.onComplete(null, "");
                List<Cookie> cookies = httpClient.getCookieStore().getCookies();

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                for (Cookie cookie : cookies) {
                    String cookieString = cookie.getName() + "=" + cookie.getValue()
                            + "; domain=" + cookie.getDomain();
                    cookieManager.setCookie(cookie.getDomain(), cookieString);
                }

            } else {
                l.onError(AppException.appOperate(10001),
                        "");
            }
        } finally {
            // Runs on every path, including the early return after an IO failure, so the client's
            // connections are released each time.
            httpClient.getConnectionManager().shutdown();
        }

    }

    /**
     * Null does not leave mInfo null: it installs a blank record with uid 0 and empty strings, so
     * the getters return those and not their null-record defaults. A non-null record also updates
     * the tracking profile with the uid.
     */
    public void updateAccountInfo(AccountInfo info) {
        if (info != null) {
            LogUtils.warnWithTag(TAG, " updateAccountInfo :" + info.getAvatar());
            mInfo = info;

            ReYunTracker.trackProfile(String.valueOf(info.getUid()), null);
        } else {
            LogUtils.warnWithTag(TAG, " updateAccountInfo is null ,set null");
            mInfo = AccountInfo.reconstructionFromStore();
        }
    }

    /**
     * Dispatches on requestType. Each callback field has its own lock object, which its setter
     * holds and which is held around most calls to that callback.
     */
    private static class AccountRequestListener implements ResponseCallback {
        private ILoginCallback mLoginCallback;
        private INormalCallback mNormalCallback;
        private RegisterCallback.registerCallBack mRegisterCallback;
        private ICheckTokenCallback mCheckTokenCallback;
        private Object mLoginLock = new Object();
        private Object mNormalLock = new Object();
        private Object mRegisterLock = new Object();
        private Object mCheckTokenLock = new Object();

        @Override
        public void onComplete(Object result, String requestType) {
            // A user-center login result is persisted and made current, but no callback is called
            // and no broadcast is sent.
            if (requestType.equals("request_login_user_center")) {
                AccountInfo info = (AccountInfo) result;
                info.saveAccountInfo(AppContext.getContext());
                Account.INSTANCE.updateAccountInfo(info);

            } else if (requestType.equals("request_login_nubia_shop")) {
                LogUtils.infoWithTag("zpy", "REQUEST_LOGIN_NUBIA_SHOP");
                if (mLoginCallback != null) {
                    LogUtils.infoWithTag("zpy", "REQUEST_LOGIN_NUBIA_SHOP 1");
                    synchronized (mLoginLock) {
                        mLoginCallback.loginShop();
                    }

                } else {
                    LogUtils.infoWithTag("zpy", "REQUEST_LOGIN_NUBIA_SHOP 2");
                    AppContext.getContext().sendBroadcast(
                            new Intent("cn.dradaria.loginstate.change"));

                }
            } else if (requestType.equals("logout_user_center")) {
                // The sync list is requested before local data is cleared, because the uid
                // argument is read at call time and so is still the uid of the user logging out.
                INSTANCE.syncContext();
                // Local data is cleared only when a normal callback is set.
                if (mNormalCallback != null) {
                    synchronized (mNormalLock) {
                        AccountInfo.clearAccountInfo(AppContext.getContext());
                        INSTANCE.updateAccountInfo(null);
                        mNormalCallback.onSuccess();
                        AppContext.getContext().sendBroadcast(
                                new Intent("cn.dradaria.loginstate.change"));

                    }
                }

            } else if (requestType.equals("check_token")) {
                if (mCheckTokenCallback != null) {
                    synchronized (mCheckTokenLock) {
                        // The result must be an Integer day count; a null result would throw when
                        // unboxed.
                        mCheckTokenCallback.onRemainingDay((Integer) result);
                    }
                }
            } else if (requestType.equals("sync_context")) {
            }
        }

        @Override
        public void onError(AppException error, String requestType) {
            if (requestType.equals("request_login_user_center")) {
                if (mLoginCallback != null) {
                    // The server's description is preferred, and a null description falls back to
                    // a localized message.
                    if (error.getDescription() != null) {

                        synchronized (mLoginLock) {
                            mLoginCallback.loginError(error.getDescription());
                        }
                    } else {
                        synchronized (mLoginLock) {
                            mLoginCallback.loginError(AppContext.getAppResources().getString(
                                    R.string.server_exception));
                        }
                    }
                }
            } else if (requestType.equals("request_login_nubia_shop")) {
                LogUtils.infoWithTag("zpy", "REQUEST_LOGIN_NUBIA_SHOP error");
                if (mLoginCallback != null) {
                    if (error.getDescription() != null) {
                        synchronized (mLoginLock) {
                            mLoginCallback.loginError(error.getDescription());
                        }
                    } else {
                        synchronized (mLoginLock) {
                            // Error code 40 with no description counts as success and calls
                            // loginShop.
                            if (error.getCode() == 40) {
                                mLoginCallback.loginShop();
                            } else {
                                mLoginCallback.loginError(AppContext.getAppResources().getString(
                                        R.string.login_exception));
                            }
                        }
                    }
                }

            } else if (requestType.equals("logout_user_center")) {
                // A failed logout still clears local data and reports success, like the completed
                // case, but does not request the sync list.
                if (mNormalCallback != null) {
                    AccountInfo.clearAccountInfo(AppContext.getContext());
                    INSTANCE.updateAccountInfo(null);
                    mNormalCallback.onSuccess();
                    AppContext.getContext().sendBroadcast(
                            new Intent("cn.dradaria.loginstate.change"));
                }
            } else if (requestType.equals("check_token")) {
                // Same fallback as the login errors: the server's description if present,
                // otherwise a localized failure message.
                if (error.getDescription() != null && mCheckTokenCallback != null) {
                    synchronized (mCheckTokenLock) {
                        mCheckTokenCallback.onError(error.getDescription());
                    }
                } else if (mCheckTokenCallback != null) {
                    synchronized (mCheckTokenLock) {
                        mCheckTokenCallback.onError(AppContext.getAppResources().getString(
                                R.string.check_account_fail));
                    }

                }
            }

        }

        @Override
        public void onProgress(float progress, String requestType) {
        }

        @Override
        public void onStart(String requestType) {
        }

        public void setCheckTokenCallback(ICheckTokenCallback l) {
            synchronized (mCheckTokenLock) {
                mCheckTokenCallback = l;
            }

        }

        public void setLoginCallback(ILoginCallback l) {
            synchronized (mLoginLock) {
                mLoginCallback = l;
            }
        }

        public void setNormalCallback(INormalCallback l) {
            synchronized (mNormalLock) {
                mNormalCallback = l;
            }
        }

        public void setRegisterCallback(RegisterCallback.registerCallBack l) {
            synchronized (mRegisterLock) {
                mRegisterCallback = l;
            }
        }
    }

    // Encrypts the token id and the current time in seconds, keyed by the first 16
    // characters of the secret key and of the token id.
    private String getTokenInfo(final String tokenId, final String secretKey) {
        // Dividing by 1000 truncates to whole seconds, e.g. 12345 ms becomes 12.
        String origin = "token_id=" + tokenId + "&time=" + System.currentTimeMillis() / 1000;
        String tokenInfo = AesCipher.encryptToHex(secretKey.substring(0, 16),
                tokenId.substring(0, 16), origin);
        return tokenInfo;

    }

}
