/*
 * Holds one account's profile and token and moves them to and from the private preferences file
 * account_INFO_file. saveAccountInfo writes every field except the cart count, and
 * reconstructionFromStore(Context) reads them back with 0 and empty-string defaults.
 * clearAccountInfo wipes that file together with all WebView storage and cookies. The no-argument
 * reconstructionFromStore builds a blank record, which Account uses as its logged-out state.
 */
package cn.dradaria.nubiashop.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.utils.LogUtils;

public class AccountInfo {
    private int mUid;

    private String mUserName;
    private String mNickName;
    private String mMobile;
    private String mEmail;
    private String mUserNo;
    private String mAvatar;
    private String mArea;

    private String mTokenId;

    /**
     * Kept in memory only; neither saving nor loading touches it.
     */
    private int mCartNum;

    private String mBirthday;

    private String mGender;

    private static final String TAG = "AccountInfo";

    /**
     * Clears every key in the file, not only the profile keys, so the login type and the
     * social-login fields are removed too; then all WebStorage data and all cookies are deleted.
     */
    public static void clearAccountInfo(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "account_INFO_file", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        WebStorage webStorage = WebStorage.getInstance();
        webStorage.deleteAllData();

        // Before Lollipop, cookie removal is flushed through CookieSyncManager; from Lollipop on,
        // removeAllCookies runs asynchronously and the empty callback ignores its result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(AppContext
                    .getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieSyncManager.sync();
        } else {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {

                }
            });

        }

    }

    /**
     * Blank record: uid 0 and empty strings, so Account.getLoginStatus is false. Gender and
     * birthday stay null, unlike in the loaded record.
     */
    public static AccountInfo reconstructionFromStore() {
        AccountInfo info = new AccountInfo();
        info.mUid = 0;
        info.mUserName = "";
        info.mNickName = "";
        info.mMobile = "";
        info.mEmail = "";
        info.mUserNo = "";
        info.mAvatar = "";
        info.mArea = "";
        info.mTokenId = "";
        return info;

    }

    public static AccountInfo reconstructionFromStore(Context context) {
        // Disk reads are allowed while the preferences load on this thread, and the saved policy
        // is restored before returning.
        StrictMode.ThreadPolicy tp = StrictMode.getThreadPolicy();
        StrictMode.allowThreadDiskReads();
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "account_INFO_file", Context.MODE_PRIVATE);
        LogUtils.warnWithTag(TAG, "get account info from sharePreferences");
        AccountInfo info = new AccountInfo();
        info.mUid = sharedPreferences.getInt("uid", 0);
        info.mUserName = sharedPreferences.getString("username", "");
        info.mNickName = sharedPreferences.getString("nickname", "");
        info.mMobile = sharedPreferences.getString("mobile", "");
        info.mEmail = sharedPreferences.getString("email", "");
        info.mUserNo = sharedPreferences.getString("userno", "");
        info.mAvatar = sharedPreferences.getString("avatar", "");
        LogUtils.warnWithTag(TAG, " info avatar:" + info.mAvatar);
        info.mArea = sharedPreferences.getString("area", "");
        info.mTokenId = sharedPreferences.getString("tokenid", "");
        info.mGender = sharedPreferences.getString("gender", "");
        info.mBirthday = sharedPreferences.getString("birthday", "");
        StrictMode.setThreadPolicy(tp);

        return info;
    }

    public String getArea() {
        return mArea;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public int getCartNum() {
        return mCartNum;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getGender() {
        return mGender;
    }

    public String getMobile() {
        return mMobile;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getTokenId() {
        return mTokenId;
    }

    public int getUid() {
        return mUid;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getUserNo() {
        return mUserNo;
    }

    /**
     * A null field removes its key, so it reads back as the empty default. The cart count is not
     * stored.
     */
    public void saveAccountInfo(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                "account_INFO_file", Context.MODE_PRIVATE).edit();
        editor.putInt("uid", mUid);
        editor.putString("username", mUserName);
        editor.putString("nickname", mNickName);
        editor.putString("mobile", mMobile);
        editor.putString("email", mEmail);
        editor.putString("userno", mUserNo);
        editor.putString("avatar", mAvatar);
        editor.putString("area", mArea);
        editor.putString("tokenid", mTokenId);
        editor.putString("gender", mGender);
        editor.putString("birthday", mBirthday);
        editor.apply();
    }

    public void setArea(String area) {
        this.mArea = area;
    }

    public void setAvatar(String avatar) {
        this.mAvatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.mBirthday = birthday;
    }

    public void setCartNum(int mCartNum) {
        this.mCartNum = mCartNum;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public void setGender(String gender) {
        this.mGender = gender;
    }

    public void setMobile(String mobile) {
        this.mMobile = mobile;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public void setTokenId(String tokenId) {
        this.mTokenId = tokenId;
    }

    public void setUid(int uid) {
        this.mUid = uid;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public void setUserNo(String userNo) {
        this.mUserNo = userNo;
    }

}
