/*
 * Resolves a shop login from the device's system account and reports the outcome to the caller
 * through the activity result. onCreate either runs a silent sync login, when the sync_login extra
 * is true and a system account is signed in, or an interactive auto login that can fall back to
 * NubiaLoginActivity. Account lookups answer through an account-info listener that only posts
 * messages to InitActivityHandler, which then picks ssoLogin, the account chooser, the system
 * sign-in screen or the fallback login. mSyncLogin is shared state that turns off the progress
 * dialog and toasts and selects the branch at each step.
 */
package cn.dradaria.nubiashop.ui.account.ssologin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.dradaria.accountsdk.aidl.GetAccountInfoListener;
import app.ui2.ToastUtil;
import cn.dradaria.accountsdk.aidl.SystemAccountInfo;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import account2.AesCipher;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.authlogin.NubiaLoginActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import shop.init.ShopInitializer;

import java.lang.ref.WeakReference;

public class InitActivity extends BaseFragmentActivity {
    private static final String TAG = "InitActivity";
    /**
     * Static, so it outlives each instance; -1 means no instance has been destroyed yet in this
     * process.
     */
    private static long lastDestroyTime = -1;

    private Context mContext;
    private SystemAccountInfo mAccountInfo;

    /**
     * True in silent mode; set from the intent in onCreate and overwritten by each
     * fetchSystemAccount call.
     */
    private boolean mSyncLogin = false;

    private InitActivityHandler mHandler;

    /**
     * Interactive entry: with a system account signed in, looks up its tokens in non-sync mode;
     * otherwise opens the fallback login screen. Exceptions from the client are only logged and
     * leave the activity open.
     */
    private void autoLogin() {
        try {
            if (ShopInitializer.getClient(mContext).isSystemAccountLoggedIn()) {
                fetchSystemAccount(false);
            } else {
                startLoginActivity();
            }
        } catch (Exception e) {
            LogUtils.debugWithTag(TAG, "nubiaShop Exception: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Both tokens must be non-empty, because ssoLogin and buildLoginSign read them.
     */
    private boolean isAccountInfoValid(final SystemAccountInfo info) {
        return info != null
                && !TextUtils.isEmpty(info.getTokenSecret())
                && !TextUtils.isEmpty(info.getTokenId());
    }

    /**
     * Asks the system account client for token data. The listener callbacks only post messages, so
     * every follow-up step runs in handleMessage on the thread that created mHandler, which is the
     * main thread in onCreate. A lookup error, valid tokens and incomplete tokens each map to a
     * different message.
     */
    private void fetchSystemAccount(final boolean syncLogin) {
        mSyncLogin = syncLogin;
        try {
            ShopInitializer.getClient(this).getSystemAccountInfo(new GetAccountInfoListener.Stub() {

                @Override
                public void onError(int state, String errorMessage) {
                    Message message = new Message();
                    message.what = InitActivityHandler.ACCOUNT_INVALID;
                    message.arg1 = state;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onAccountInfo(SystemAccountInfo systemAccountInfo) {
                    mAccountInfo = systemAccountInfo;
                    if (isAccountInfoValid(mAccountInfo)) {
                        mHandler.sendEmptyMessage(InitActivityHandler.LOGIN);
                    } else {
                        mHandler.sendEmptyMessage(InitActivityHandler.LOGIN_FAILED);
                    }
                }
            });
        } catch (Exception e) {
            // A client call that throws is handled like a listener error, only without a state
            // value.
            Message message = new Message();
            message.what = InitActivityHandler.ACCOUNT_INVALID;
            mHandler.sendMessage(message);
        }
     }

    /**
     * Builds the login signature from the current Unix time in seconds, e.g. the seconds value
     * 12345 gives token_id=<id>&time=12345, encrypted with the first 16 characters of the secret
     * and of the token id; both strings must be at least 16 characters long or substring throws.
     */
    private String buildLoginSign(final String tokenId, final String tokenSecret) {
        final String expiredTime = String.valueOf((System.currentTimeMillis() / 1000));
        final String inputLine = "token_id=" + tokenId + "&time=" + expiredTime;
        return AesCipher.encryptToHex(tokenSecret.substring(0, 16), tokenId.substring(0, 16), inputLine);
    }

    /**
     * Maps a result code returned under request 10001. Code 12 logs in when the tokens are valid,
     * otherwise shows a toast and falls through to 11, the fallback login. Code 10 sets
     * RESULT_CANCELED and falls through to 13, which only finishes and keeps whatever result was
     * set before. Any other code, including the -1 read when the extra is absent, does nothing.
     */
    private void handleLoginResult(final int resultId) {
        switch (resultId) {
        case 12:
            if (isAccountInfoValid(mAccountInfo)){
                ssoLogin();
                break;
            }
            ToastUtil.showXToast(R.string.system_account_login_invalid, Toast.LENGTH_SHORT);
        case 11:
            startLoginActivity();
            break;
        case 10:
            this.setResult(RESULT_CANCELED);
        case 13:
            this.finish();
            break;
        default:
            break;
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, NubiaLoginActivity.class);
        // Request code 2 is matched in onActivityResult, which passes the login screen's result
        // code straight on to this activity's caller.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // When offline, every returning request finishes the activity with its current result and
        // returns before the super call.
        if (!CommonUtils.isNetworkConnected(mContext)) {
            ToastUtil.showCenterToast(R.string.network_is_invalid, Gravity.CENTER,
                    Toast.LENGTH_SHORT);
            finish();
            return;
        }
        switch(requestCode) {
        case 2:
            int retCode = resultCode;
            setResult(retCode);
            this.finish();
            break;
        case 10000:
            // Code 10000, and 10001 without data, retry the lookup in sync mode, so valid tokens
            // go straight to ssoLogin instead of the chooser.
            fetchSystemAccount(true);
            break;
        case 10001:
            if (data != null) {
                int result = data.getIntExtra("result", -1);
                handleLoginResult(result);
            } else {
                fetchSystemAccount(true);
            }
            break;
        default:
            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long curTime = System.currentTimeMillis();
        mHandler = new InitActivityHandler(this);
        mSyncLogin = getIntent().getBooleanExtra("sync_login", false);
        LogUtils.warnWithTag(TAG, "mCreateTime:" + lastDestroyTime + " curTime:"
                + curTime + " abs:"
                + Math.abs(curTime - lastDestroyTime));

        // ignore a relaunch that comes too soon after the last destroy
        if (lastDestroyTime != -1 && Math.abs(curTime - lastDestroyTime) < 200) {
            // Example: a destroy at 1000 ms and a create at 1150 ms give a gap of 150, under 200,
            // so this instance finishes before any content is set.
            this.finish();
            return;
        }

        this.setContentView(R.layout.init_activity);
        mContext = this.getApplicationContext();
        // Sync mode with no signed-in system account ends at once with the default result.
        if (mSyncLogin) {
            if (ShopInitializer.getClient(mContext).isSystemAccountLoggedIn()) {
                fetchSystemAccount(mSyncLogin);
            } else {
                finish();
            }
        } else {
            autoLogin();
        }
    }

    @Override
    protected void onDestroy() {
        // Recorded before teardown so the next onCreate can measure the gap; pending handler
        // messages are then dropped so no login step runs after destruction.
        lastDestroyTime = System.currentTimeMillis();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        dismissProgress();
        super.onDestroy();
    }

    /**
     * Exchanges the token id and a fresh signature for a shop session. Success with data stores
     * the account and returns RESULT_FIRST_USER; null data or any error other than 2102 returns
     * RESULT_CANCELED. Error 2102 shows the server's message and reopens system sign-in before
     * finishing. mAccountInfo must hold valid tokens, which both callers check first.
     */
    private void ssoLogin() {
        if (!mSyncLogin) {
            showProgress(getString(R.string.section_login_connecting_server));
        }
        DataSourceProxy.getInstance().ssoLogin(new ResponseCallback() {

            @Override
            public void onComplete(Object data, String requestCode) {

                dismissProgress();
                if (data != null) {
                    LogUtils.warnWithTag(TAG, "ssoLogin onComplete data is not null");
                    Account.INSTANCE.onLoginSuccess(data, 0);
                    setResult(RESULT_FIRST_USER);

                    if (!mSyncLogin) {
                        ToastUtil.showXToast(R.string.login_success, Toast.LENGTH_SHORT);
                    }
                } else {
                    LogUtils.warnWithTag(TAG, "ssoLogin onComplete data is null");
                    setResult(RESULT_CANCELED);
                }
                finish();
            }

            @Override
            public void onError(AppException ce, String requestCode) {
                LogUtils.warnWithTag(TAG, "ssoLogin onError  and requestCode is:" + requestCode);

                if (ce.getCode() == 2102) {
                    ToastUtil.showXToast(ce.getDescription(), Toast.LENGTH_SHORT);
                    ShopInitializer.getClient(InitActivity.this).startSystemAccountLogin(InitActivity.this);
                } else {
                    dismissProgress();
                    setResult(RESULT_CANCELED);
                }
                finish();
            }

        }, mAccountInfo.getTokenId(), buildLoginSign(mAccountInfo.getTokenId(), mAccountInfo.getTokenSecret()));
    }

    /**
     * Holds the activity weakly and drops messages once it is collected or finishing, so a late
     * account callback cannot act on a closed screen.
     */
    private static class InitActivityHandler extends Handler {

        public static final int LOGIN = 1;
        public static final int LOGIN_FAILED = 2;
        public static final int ACCOUNT_INVALID = 3;

        private WeakReference<InitActivity> mActivity;

        public InitActivityHandler(InitActivity activity) {
            mActivity = new WeakReference<InitActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() == null || mActivity.get().isFinishing()) {
                return;
            }
            switch (msg.what) {
            // Valid tokens: silent mode logs in directly, while interactive mode shows the account
            // chooser.
            case LOGIN:
                if (mActivity.get().mSyncLogin) {
                    mActivity.get().ssoLogin();
                } else {
                    ShopInitializer.getClient(mActivity.get()).showAccountLoginChooser(mActivity.get());
                }
                break;
            // Incomplete tokens: interactive mode opens system sign-in and stays open; silent mode
            // cancels and finishes.
            case LOGIN_FAILED:
                if (!mActivity.get().mSyncLogin) {
                    ShopInitializer.getClient(mActivity.get()).startSystemAccountLogin(mActivity.get());
                    break ;
                }
                mActivity.get().setResult(RESULT_CANCELED);
                mActivity.get().finish();
                break;
            case ACCOUNT_INVALID:
                if (mActivity.get().mSyncLogin) {
                    ToastUtil.showXToast(
                            R.string.now_system_account_login_invalid, Toast.LENGTH_SHORT);
                    mActivity.get().setResult(RESULT_CANCELED);
                    mActivity.get().finish();
                } else {
                    mActivity.get().startLoginActivity();
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void showProgress(CharSequence message) {
        super.showProgress(message);
        // Once the dialog is shown, any dismissal of it, such as the user backing out, cancels the
        // login and closes this activity.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
