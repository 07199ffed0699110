/*
 * Collects a verification code and, by a type code passed in its arguments, either registers a new
 * account with the passed phone and password, resets a phone account's password to a newly typed
 * one, or, in email mode, only offers a link to open a mail app. A java.util.Timer ticks once a
 * second on a background thread and posts message 0 to the handler, which counts countdownSeconds
 * down on the resend button and re-enables it at zero. Server replies come back through
 * ResultCallback objects. Registration success posts message 11 and password-reset success posts
 * message 9; for each, the handler shows a toast and closes the host activity if one is attached.
 * parseArguments must run, as onCreate does, before the views are built, because verifyType
 * decides which fields are shown.
 */
package cn.dradaria.nubiashop.ui.account.authlogin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.LoginedAccount;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.RsaCipher;

import app.result.ApiResponse;
import app.ui2.ToastUtil;
import shop.init.ErrorMessageMapper;
import shop.init.ShopInitializer;
import util.ResultCallback;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class VerifyCodeFragment extends Fragment implements OnClickListener  {
    private View rootView;
    private TextView remindInfoView;
    private TextView goMailView;
    private Button countDownButton;
    private Button confirmButton;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left before the resend button is enabled again; at 0 the next tick enables it and
     * stops the timer.
     */
    private int countdownSeconds = 0;
    private EditText verifyCodeInput;
    private EditText newPasswordInput;
    /**
     * Both come from the arguments; password is the account password used for registration and the
     * follow-up sign-in, never the new password typed for a reset.
     */
    private String phone, password;
    
    /**
     * Stays REGISTER when the argument type is not 1, 2 or 3.
     */
    VerifyType verifyType = VerifyType.REGISTER;
    
    public static enum VerifyType {
        REGISTER, FORGET_PHONE_PSW, FORGET_EMAIL_PSW
    }

    /**
     * check if input is valid
     */
    private boolean checkInput() {
        // Checks run in order and stop at the first failure, which shows a toast; the two
        // new-password checks apply only in phone-reset mode, where that field is visible.
        if (TextUtils.isEmpty(verifyCodeInput.getText().toString())) {
            ToastUtil.showXToast(R.string.verification_code_empty, Toast.LENGTH_SHORT);
            return false;
        } else if (VerifyType.FORGET_PHONE_PSW == verifyType
                && TextUtils.isEmpty(newPasswordInput.getText().toString())) {
            ToastUtil.showXToast(R.string.new_pwd_empty, Toast.LENGTH_SHORT);
            return false;
        } else if (VerifyType.FORGET_PHONE_PSW == verifyType
                && !CommonUtils.isValidPassword(newPasswordInput.getText().toString())) {
            ToastUtil.showCenterToast(R.string.psw_check_two, Gravity.CENTER,
                    Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Expects arguments to have been set, as newInstance does. Type codes map 1 to REGISTER, 2 to
     * FORGET_PHONE_PSW and 3 to FORGET_EMAIL_PSW.
     */
    private void parseArguments() {
      Bundle data = getArguments();
      password = data.getString("psw");
      phone = data.getString("phone");
        int bundleData = data.getInt("type");
        if (bundleData == 1) {
            verifyType = VerifyType.REGISTER;
        } else if (bundleData == 2) {
            verifyType = VerifyType.FORGET_PHONE_PSW;
        } else if (bundleData == 3) {
            verifyType = VerifyType.FORGET_EMAIL_PSW;
        } else {
            return;
        }
    }

    /**
     * Stores values under the keys "psw", "phone" and "type" that parseArguments reads back in
     * onCreate; verifyType must be one of the codes 1, 2 or 3.
     */
    public static VerifyCodeFragment newInstance(String nickName, String password,
            String phone, int verifyType, Handler handler) {
        Bundle bundle = new Bundle();
        bundle.putString("nickName", nickName);
        bundle.putString("psw", password);
        bundle.putString("phone", phone);
        bundle.putInt("type", verifyType);

        VerifyCodeFragment fragment = new VerifyCodeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The first inflated view is kept and reused when the view is recreated, so it is detached
        // from its old parent first; a View can have only one parent, and adding it again while
        // attached throws IllegalStateException.
        View view = rootView;
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = createView(inflater, container);
        }
        // In phone-reset mode, each view creation locks the resend button for a fresh 60-second
        // countdown; other modes keep the state set in createView.
        if (verifyType == VerifyType.FORGET_PHONE_PSW) {
            startCountdown();
        }
        return rootView;
    }

    private View createView(LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.fragement_verify_code, container, false);
        remindInfoView = (TextView) layout.findViewById(R.id.remind_info);

        String info = AppContext.getAppResources().getString(R.string.phone_verification_code);
        SpannableString spannableString = new SpannableString(info);
        remindInfoView.setText(spannableString);

        goMailView = (TextView) layout.findViewById(R.id.go_mail2);
        // The mail link is made visible only in email-reset mode; otherwise it keeps its layout
        // visibility.
        if (verifyType == VerifyType.FORGET_EMAIL_PSW) {
            goMailView.setVisibility(View.VISIBLE);
        }
        goMailView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        goMailView.setOnClickListener(this);

        countDownButton = (Button) layout.findViewById(R.id.count_down);
        // Disabled until the first timer tick; with countdownSeconds still 0, that tick enables
        // it.
        countDownButton.setEnabled(false);
        countDownButton.setOnClickListener(this);
        info = AppContext.getAppResources().getString(R.string.get_verification_code);
        countDownButton.setText(info);

        // count down
        timer = new Timer();
        // The task runs on the Timer's own thread, so it only posts message 0 and leaves every
        // view update to the handler.
        timerTask = new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        // First tick after one second, then every second. Because countdownSeconds is 0 here, in
        // register mode the first tick enables the button and cancels this timer, making resend
        // available after about one second.
        timer.schedule(timerTask, 1000, 1000);

        confirmButton = (Button) layout.findViewById(R.id.confirm_btn);
        confirmButton.setOnClickListener(this);

        verifyCodeInput = (EditText) layout.findViewById(R.id.verify_code_et);

        verifyCodeInput.requestFocus();
        newPasswordInput = (EditText) layout.findViewById(R.id.new_password);
        if (verifyType == VerifyType.FORGET_PHONE_PSW) {
            // The new-password field appears only in phone-reset mode, matching the checks in
            // checkInput.
            newPasswordInput.setVisibility(View.VISIBLE);
        } else {
            newPasswordInput.setVisibility(View.GONE);

        }
        return layout;
    }

    private void startCountdown() {
        // stop the previous timer so only one ticks at a time
        if (timer != null) {
            timer.cancel();
        }
        // A cancelled Timer cannot schedule tasks again, so a new Timer and TimerTask are built
        // each time.
        timer = new Timer();
        timerTask = new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        // From 60, ticks display 59 down to 0, and the 61st tick sees 0 and enables the button, so
        // resending is locked for about 61 seconds.
        countdownSeconds = 60;
        timer.schedule(timerTask, 1000, 1000);
        countDownButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.count_down:
                // The countdown starts before the request so the button is locked at once,
                // whatever the reply; email mode sends no code.
                startCountdown();
                if (VerifyType.REGISTER == verifyType) {
                    ShopInitializer.getClient(AppContext.getContext()).sendRegisterCode(phone, new ResultCallback<ApiResponse>() {
                        @Override
                        public void onResult(ApiResponse result) {
                            // Code 0 means the code was sent; any other code is turned into a
                            // message by ErrorMessageMapper, with the given string as fallback.
                            int code = result.getCode();
                            if(code == 0) {
                                ToastUtil.showXToast(R.string.verification_code_success, Toast.LENGTH_SHORT);
                            }else{
                                ToastUtil.showXToast(ErrorMessageMapper.toErrorMessage(code, R.string.send_ems_failed), Toast.LENGTH_LONG);
                            }

                        }
                    });
                } else if (VerifyType.FORGET_PHONE_PSW == verifyType) {
                    ShopInitializer.getClient(AppContext.getContext()).sendForgetPhoneCode(phone, new ResultCallback<ApiResponse>() {
                        @Override
                        public void onResult(ApiResponse result) {
                            int code = result.getCode();
                            if(code == 0) {
                                ToastUtil.showXToast(R.string.verification_code_success, Toast.LENGTH_SHORT);
                            }else{
                                ToastUtil.showXToast(ErrorMessageMapper.toErrorMessage(code, R.string.send_ems_failed), Toast.LENGTH_LONG);
                            }

                        }
                    });
                }

                break;

            case R.id.go_mail2:
                try {
                    // Opens the launcher entry of an email app; when no app matches, the exception
                    // is caught and only its stack trace is printed.
                    startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.confirm_btn:
                if (!checkInput()) {
                    return;
                }
                String verifyCode = verifyCodeInput.getText().toString();
                // Only checked input reaches here; in email mode the confirm button does nothing
                // further.
                if (VerifyType.REGISTER == verifyType) {

                    ShopInitializer.getClient(AppContext.getContext()).registerAccount(phone, password, verifyCodeInput.getText().toString(), new ResultCallback<ApiResponse>() {
                        @Override
                        public void onResult(ApiResponse result) {
                            int code = result.getCode();
                            if(code == 0) {
                                // Message 11 makes the handler save the phone and encrypted
                                // password as the last account, log an analytics event and close
                                // the activity.
                                handler.sendEmptyMessage(11);
                                result.getResponseField("unique_code").toString();

                                // log in with the newly registered account
                                DataSourceProxy.getInstance().signIn(new ResponseCallback() {
                                    @Override
                                    public void onError(AppException e, String operation) {

                                    }

                                    @Override
                                    public void onComplete(Object result, String operation) {
                                        Account.INSTANCE.onLoginSuccess(result,1);
                                        ToastUtil.showXToast(R.string.login_success, Toast.LENGTH_SHORT);
                                    }
                                }, phone, password, "");

                            }else{
                                ToastUtil.showXToast(ErrorMessageMapper.toErrorMessage(code, R.string.regist_fail_title), Toast.LENGTH_LONG);
                            }
                        }
                    });
                } else if (VerifyType.FORGET_PHONE_PSW == verifyType) {
                    String newPassword = newPasswordInput.getText().toString();
                    // Sends the phone, the typed new password and the code; on code 0, message 9
                    // makes the handler show a success toast and close the activity.
                    ShopInitializer.getClient(AppContext.getContext()).resetPhonePassword(phone, newPassword, verifyCode, new ResultCallback<ApiResponse>() {
                        @Override
                        public void onResult(ApiResponse result) {
                            int code = result.getCode();
                            if(code == 0) {
                                handler.sendEmptyMessage(9);
                            }else{
                                ToastUtil.showXToast(ErrorMessageMapper.toErrorMessage(code, R.string.reset_pwd_failed), Toast.LENGTH_LONG);
                            }

                        }
                    });
                }
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so verifyType is set when createView decides which views to
        // show.
        parseArguments();
    }
    
    @Override
    public void onDestroy() {
        // Stops the countdown timer and removes queued messages, so no pending tick or result
        // message updates views after the fragment is destroyed.
        timer.cancel();
        timer.purge();
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * fragment; message codes: 0 timer tick, 11 registration success, 9 reset success, 2
     * registration error with an optional detail string in obj, 10 a toast of the string in obj, 5
     * code-sent toast, 6 email check result.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    LogUtils.debugWithTag("llxie","countdowm = "+ countdownSeconds);
                    if (countdownSeconds > 0) {
                        countdownSeconds--;
                        countDownButton.setText(AppContext.getAppResources()
                                .getString(R.string.get_countdown) + countdownSeconds);
                    } else {
                        countDownButton.setEnabled(true);
                        countDownButton.setText(R.string.get_verification_code);
                        // Stopping here ends the ticks once the button is enabled; startCountdown
                        // builds a new timer for the next countdown.
                        timer.cancel();
                        timer.purge();
                    }
                    break;
                case 11:
                    ToastUtil.showXToast(R.string.register_success, Toast.LENGTH_SHORT);
                    LoginedAccount lastAccount = new LoginedAccount();
                    lastAccount.setAccount(phone);
                    // The password is stored RSA-encrypted through RsaCipher, not as typed.
                    String psw = RsaCipher.getInstance().encryptString(password);
                    lastAccount.setPassword(psw);
                    Account.INSTANCE.saveLastAccount(AppContext.getContext(), lastAccount);
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("account_id", phone);
                    AnalyticsHelper.trackEvent(AppContext.getContext(),
                            "register_success", hashMap);
                    // getActivity() is null when the fragment was detached before the message was
                    // handled, so finishing is skipped then.
                    if (null != getActivity()) {
                        getActivity().finish();
                    }
                    break;
                case 2:
                    String info = (String) msg.obj;
                    if (info != null) {
                        ToastUtil.showXToast(AppContext.getAppResources()
                                .getString(R.string.register_error) + info, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showXToast(R.string.register_error, Toast.LENGTH_SHORT);
                    }
                    if (null != getActivity()) {
                        getActivity().finish();
                    }
                    break;
                case 9:
                    ToastUtil.showXToast(R.string.reset_pwd_success, Toast.LENGTH_SHORT);
                    if (null != getActivity()) {
                        getActivity().finish();
                    }
                    break;
                case 10:
                    ToastUtil.showXToast((String) msg.obj,
                            Toast.LENGTH_SHORT);
                    break;
                case 5:
                    LogUtils.debugWithTag("llxie", "get code success ");
                    ToastUtil.showXToast(R.string.verification_code_success, Toast.LENGTH_SHORT);
                    break;
                case 6:
                    String result = (String) msg.obj;
                    // obj must be a numeric string; "0" means the email does not exist, and a
                    // non-numeric value makes parseInt throw NumberFormatException.
                    if (Integer.parseInt(result) == 0) {
                        ToastUtil.showXToast(R.string.email_no_exist, Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
