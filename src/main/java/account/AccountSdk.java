/*
 * Client-side entry point for account operations, built as a process-wide singleton by init. The
 * first init also sets up AccountService, the device id, debug logging and statistics. Each
 * network operation checks its arguments and throws IllegalArgumentException if they fail. It then
 * wraps one AccountService call in a CallbackTask and passes it to NetworkTaskRunner.runIfOnline;
 * if the runner does not start the task, the callback gets the shared failure response right away.
 * The remaining methods delegate to AccountManager or start an external login activity, and init
 * is the only way to obtain an instance.
 */
package account;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.log.DebugLog;
import app.log.DeviceIdentity;
import app.log.PackageUtils;
import app.result.ApiResponse;

import account.facade.AccountManager;
import account.service.ServiceErrors;

import account2.AccountService;
import account2.ErrorMessages;
import account2.TimeoutConfig;

import cn.dradaria.accountsdk.aidl.GetAccountInfoListener;

import stats.StatsManager;

import util.CallbackTask;
import util.DeviceIdUtils;
import util.NetworkTaskRunner;
import util.ResultCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AccountSdk {

    /**
     * Volatile so the double-checked lock in init publishes a fully built object; stays null until
     * the first init that passes validation.
     */
    private static volatile AccountSdk instance = null;

    /**
     * Built once at class load and shared by every operation whenever runIfOnline reports the task
     * was not started: code -1 with the message ErrorMessages gives for it.
     */
    private static final ApiResponse failResult = new ApiResponse(-1, ErrorMessages.getMessage(-1));

    /**
     * Runs each request's CallbackTask; the boolean from runIfOnline decides whether the caller
     * gets failResult instead.
     */
    private final NetworkTaskRunner storage;
    private final AccountManager sessionManager;

    /**
     * Receives the application context from init, so neither collaborator holds a reference to an
     * Activity.
     */
    private AccountSdk(Context context) {
        storage = new NetworkTaskRunner(context);
        sessionManager = AccountManager.getInstance(context);
    }

    /**
     * Validation runs on every call, even after initialization, and throws NullPointerException
     * for a null context or an empty clientId or clientSecret. Only the first call that passes
     * configures anything; later calls return the existing instance and ignore all their other
     * arguments.
     */
    public static AccountSdk init(Context context, String clientId, String clientSecret,
          TimeoutConfig timeoutSettings, int environment, boolean debug, String cookie) {
        if (context == null || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
            throw new NullPointerException("Params can not be null!");
        }

        // Double-checked locking: the outer check keeps later calls lock-free, and the inner one
        // stops two racing first calls from both initializing.
        if (instance == null) {
            synchronized (AccountSdk.class) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext();
                    AccountSdk created = new AccountSdk(appContext);
                    // Computed once, at first init, from the caller's context and current default
                    // locale.
                    Map<String, String> commParams = buildCommonParams(context);
                    AccountService.init(clientId, clientSecret, timeoutSettings, commParams, environment, cookie);

                    DeviceIdUtils.setUniqueId(DeviceIdentity.getUniqueId(context));
                    DebugLog.setDebug(debug);

                    // Statistics setup failures are printed and swallowed so they cannot abort
                    // initialization.
                    try {
                        StatsManager.getInstance().init(context.getApplicationContext(), clientId, clientSecret);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Assigned last, so other threads never see an instance before AccountService,
                    // the device id and logging have been set up.
                    instance = created;
                }
            }
        }
        return instance;
    }

    /**
     * Device and locale fields sent with requests; lang joins language and country with an
     * underscore, e.g. a default locale of English, United States gives "en_US", and a locale with
     * no country gives "en_".
     */
    private static Map<String, String> buildCommonParams(Context context) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("unique_id", DeviceIdentity.getDeviceId(context));
        paramsMap.put("mobile_mac", DeviceIdentity.getMacAddress(context));
        String appVersion = PackageUtils.getVersionName(context, context.getPackageName());
        paramsMap.put("apk_version", appVersion);
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        paramsMap.put("lang", lang + "_" + country);

        return paramsMap;
    }

    /**
     * Always throws, so the return placed after each call to it is never reached.
     */
    private void throwInvalidParams() {
        throw new IllegalArgumentException("Params error,please check it!");
    }

    public void changePassword(final String phone, final String verifyCode, final String checkCode,
          ResultCallback<ApiResponse> callback) {
        if (callback == null || TextUtils.isEmpty(phone) || TextUtils.isEmpty(verifyCode) || TextUtils
              .isEmpty(checkCode)) {
            throwInvalidParams();
            return;
        }

        // The CallbackTask computes the AccountService response on the runner and delivers it to
        // callback; when the runner declines, failResult is delivered synchronously on the calling
        // thread instead.
        boolean started = storage.runIfOnline(new CallbackTask<ApiResponse>(callback) {

            @Override
            public ApiResponse computeResult() {
                return AccountService.changePassword(phone, verifyCode, checkCode);
            }
        });
        if (!started) {
            callback.onResult(failResult);
        }
    }

    /**
     * dataFile is only checked for null; whether it exists or is readable is left to
     * AccountService.changeAvatar.
     */
    public void uploadHeadImage(final String token, final File dataFile, ResultCallback<ApiResponse> callback) {

        if (callback == null || TextUtils.isEmpty(token) || dataFile == null) {
            throwInvalidParams();
            return;
        }

        boolean started = storage.runIfOnline(new CallbackTask<ApiResponse>(callback) {

            @Override
            public ApiResponse computeResult() {
                return AccountService.changeAvatar(token, dataFile);
            }
        });
        if (!started) {
            callback.onResult(failResult);
        }

    }

    /**
     * mobile is rejected only when null, so an empty string passes; smscode is sent as its decimal
     * string, e.g. 4821 becomes "4821".
     */
    public void modifyUserInfo(final String token, final String mobile, final int smscode,
          ResultCallback<ApiResponse> callback) {
        if (callback == null || TextUtils.isEmpty(token) || mobile == null) {
            throwInvalidParams();
            return;
        }

        boolean started = storage.runIfOnline(new CallbackTask<ApiResponse>(callback) {

            @Override
            public ApiResponse computeResult() {
                return AccountService.updateUserInfo(token, mobile, String.valueOf(smscode));
            }
        });
        if (!started) {
            callback.onResult(failResult);
        }

    }

    public void verifyOldPhone(final String name, final String mobile, ResultCallback<ApiResponse> callback) {

        if (callback == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(mobile)) {
            throwInvalidParams();
            return;
        }

        boolean started = storage.runIfOnline(new CallbackTask<ApiResponse>(callback) {

            @Override
            public ApiResponse computeResult() {
                return AccountService.verifyActiveCode(name, mobile);
            }
        });
        if (!started) {
            callback.onResult(failResult);
        }

    }

    /**
     * Only callback is checked; key, username and mobile reach AccountService.setMobilePassword as
     * given, null included.
     */
    public void registerAccount(final String key, final String username, final String mobile,
          ResultCallback<ApiResponse> callback) {

        if (callback == null) {
            throwInvalidParams();
            return;
        }

        boolean started = storage.runIfOnline(new CallbackTask<ApiResponse>(callback) {

            @Override
            public ApiResponse computeResult() {
                return AccountService.setMobilePassword(key, username, mobile);
            }
        });
        if (!started) {
            callback.onResult(failResult);
        }

    }

    /**
     * As in registerAccount, only callback is validated; token goes through unchecked.
     */
    public void sendRegisterCode(final String token, ResultCallback<ApiResponse> callback) {

        if (callback == null) {
            throwInvalidParams();
            return;
        }

        boolean started = storage.runIfOnline(new CallbackTask<ApiResponse>(callback) {

            @Override
            public ApiResponse computeResult() {
                return AccountService.fetchRegisterCode(token);
            }
        });
        if (!started) {
            callback.onResult(failResult);
        }

    }

    /**
     * Only callback is validated; a null or empty mobile still reaches fetchResetCode.
     */
    public void sendForgetPhoneCode(final String mobile, ResultCallback<ApiResponse> callback) {

        if (callback == null) {
            throwInvalidParams();
            return;
        }

        boolean started = storage.runIfOnline(new CallbackTask<ApiResponse>(callback) {

            @Override
            public ApiResponse computeResult() {
                return AccountService.fetchResetCode(mobile);
            }
        });
        if (!started) {
            callback.onResult(failResult);
        }

    }

    /**
     * addressList must be non-empty, but smsCount is passed on without any range check.
     */
    public void requestSmsCode(final String addressList, final int smsCount, ResultCallback<ApiResponse> callback) {

        if (callback == null || TextUtils.isEmpty(addressList)) {
            throwInvalidParams();
            return;
        }

        boolean started = storage.runIfOnline(new CallbackTask<ApiResponse>(callback) {

            @Override
            public ApiResponse computeResult() {
                return AccountService.sendSmsCode(addressList, smsCount);
            }
        });
        if (!started) {
            callback.onResult(failResult);
        }

    }

    /**
     * Delegates straight to AccountManager without checking listener; results arrive through
     * GetAccountInfoListener rather than a ResultCallback.
     */
    public void getSystemAccountInfo(GetAccountInfoListener listener) {
        sessionManager.queryAccount(listener);
    }

    public void checkAccountExists(final String userName, ResultCallback<ApiResponse> callback) {
        if (callback == null || TextUtils.isEmpty(userName)) {
            throwInvalidParams();
            return;
        }

        boolean started = storage.runIfOnline(new CallbackTask<ApiResponse>(callback) {

            @Override
            public ApiResponse computeResult() {
                return AccountService.checkUsernameExists(userName);
            }
        });
        if (!started) {
            callback.onResult(failResult);
        }
    }

    /**
     * Returns whatever AccountManager.isAccountInstalled reports; no network call is made.
     */
    public boolean isSystemAccountLoggedIn() {
        return sessionManager.isAccountInstalled();
    }

    /**
     * Launches the login screen by explicit package, class and action with request code 10001, so
     * the result reaches the caller's onActivityResult under that code; the zero transitions
     * suppress the opening animation. If the target is missing, the exception is printed and, in
     * debug mode, the message for error -7 is logged, with no callback to the caller.
     */
    public void startSystemAccountLogin(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.setClassName("cn.dradaria.accounts", "cn.dradaria.accounts.login.SelectLoginActivity");
            intent.setAction("cn.dradaria.account.SELECT_LOGIN_WAY_ACTION");
            activity.startActivityForResult(intent, 10001);
            activity.overridePendingTransition(0, 0);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            if (DebugLog.debug) {
                DebugLog.logWarning(ServiceErrors.errorMessage(-7));
            }
        }
    }

    /**
     * Leaves the choice and launch of the screen entirely to AccountManager.startAccountIntro.
     */
    public void showAccountLoginChooser(Activity activity) {
        sessionManager.startAccountIntro(activity);
    }

    /**
     * addressList is the one argument not validated and may reach modifyMobile as null or empty.
     */
    public void changePhone(final String token, final String checkcode, final String smsCode, final String addressList,
          ResultCallback<ApiResponse> callback) {

        if (callback == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(checkcode) || TextUtils
              .isEmpty(smsCode)) {
            throwInvalidParams();
            return;
        }

        boolean started = storage.runIfOnline(new CallbackTask<ApiResponse>(callback) {

            @Override
            public ApiResponse computeResult() {
                return AccountService.modifyMobile(token, checkcode, smsCode, addressList);
            }
        });
        if (!started) {
            callback.onResult(failResult);
        }

    }

    /**
     * Only callback is validated; key, token and mobile go to setMobileInfo unchecked.
     */
    public void resetPhonePassword(final String key, final String token, final String mobile,
          ResultCallback<ApiResponse> callback) {

        if (callback == null) {
            throwInvalidParams();
            return;
        }

        boolean started = storage.runIfOnline(new CallbackTask<ApiResponse>(callback) {

            @Override
            public ApiResponse computeResult() {
                return AccountService.setMobileInfo(key, token, mobile);
            }
        });
        if (!started) {
            callback.onResult(failResult);
        }

    }

    /**
     * Requires cookie, username and mobile all non-empty, unlike sendRegisterCode and
     * sendForgetPhoneCode, which check only the callback.
     */
    public void requestVerifyCode(final String cookie, final String username, final String mobile,
          ResultCallback<ApiResponse> callback) {

        if (callback == null || TextUtils.isEmpty(cookie) || TextUtils.isEmpty(username) || TextUtils
              .isEmpty(mobile)) {
            throwInvalidParams();
            return;
        }

        boolean started = storage.runIfOnline(new CallbackTask<ApiResponse>(callback) {

            @Override
            public ApiResponse computeResult() {
                return AccountService.fetchModifyCode(cookie, username, mobile);
            }
        });
        if (!started) {
            callback.onResult(failResult);
        }

    }

    /**
     * userVerify is always called with the fixed second argument 1 on this path.
     */
    public void sendVerificationCode(final String mobile, ResultCallback<ApiResponse> callback) {
        if (callback == null || TextUtils.isEmpty(mobile)) {
            throwInvalidParams();
            return;
        }

        boolean started = storage.runIfOnline(new CallbackTask<ApiResponse>(callback) {

            @Override
            public ApiResponse computeResult() {
                return AccountService.userVerify(mobile, 1);
            }
        });
        if (!started) {
            callback.onResult(failResult);
        }
    }

}
