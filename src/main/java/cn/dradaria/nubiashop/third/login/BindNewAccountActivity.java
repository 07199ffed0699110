/*
 * Lets a user who signed in through a third-party provider create a new phone-number account and
 * bind it to that login. The next button requests an SMS code, which starts a 60-second countdown
 * that disables and relabels the button; the register button submits phone, password and code.
 * initViews loads the third-party info from Account once, and validateInput must pass before
 * bindNewAccount reads that info and hands everything to DataSourceProxy. On completion the
 * activity finishes, and onDestroy clears the button and cancels the timer so late callbacks leave
 * the views alone.
 */
package cn.dradaria.nubiashop.third.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.ThirdLoginInfo;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.AppException;

import app.result.ApiResponse;
import app.ui2.ToastUtil;
import shop.init.ShopInitializer;
import util.ResultCallback;

public class BindNewAccountActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    private EditText userNameEdit;
    private EditText passwordEdit;
    private EditText verificationCodeEdit;
    private Button nextButton;
    private Button registerButton;
    private TextView userProtocolView;
    private TextView privacyPolicyView;
    private CheckBox authorizeCheckBox;
    private ImageView showPasswordView;
    /**
     * Holds whether the password is shown as plain text; each toggle click flips it.
     */
    private boolean passwordVisible = false;

    /**
     * Null until initViews loads it, and stays null if that load throws; validateInput blocks
     * submission in that case.
     */
    private ThirdLoginInfo thirdLoginInfo;

    private void openPrivacyPolicy(){
        try{
            Intent intent = new Intent("android.settings.PRIVACY");
            intent.setClassName("com.android.settings","com.android.settings.PrivacyPolicyActivity");
            startActivity(intent);
        }catch(Exception ex){
        }
    }
    private void openUserAgreement(){
        try{
            Intent intent = new Intent();
            intent.setClassName("com.android.settings","com.android.settings.UserAgreementActivity");
            startActivity(intent);
        }catch(Exception ex){
        }
    }

    /**
     * Non-static inner class so it can reach nextButton; onFinish restores the label and
     * re-enables the button that was disabled when the countdown began.
     */
    class CodeCountdownTimer extends CountDownTimer {
        public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            nextButton.setEnabled(true);
            nextButton.setText(R.string.next);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 42,700 ms left shows as 42 followed by the seconds
            // character.
            nextButton.setText(millisUntilFinished / 1000 + "秒");
        }

    }

    private CodeCountdownTimer countdownTimer;

    // Shows a toast and returns true when the input is not valid.
    private boolean validateInput() {
        // -1 is the no-error sentinel; checks run in order and only the first failure's message is
        // kept, e.g. a 10-digit phone reports the number error even if the password is empty.
        int errMsgId = -1;

        if (TextUtils.isEmpty(userNameEdit.getText().toString())) {
            errMsgId = R.string.bind_phone_hint;
        } else if (userNameEdit.getText().toString().length() != 11) {
            errMsgId = R.string.section_register_by_mobile_number_error;
        } else if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            errMsgId = R.string.password_null;
        } else if (passwordEdit.getText().toString().length() < 6) {
            errMsgId = R.string.password_length_short;
        } else if (TextUtils.isEmpty(verificationCodeEdit.getText().toString())) {
            errMsgId = R.string.verification_code_empty;
        } else if (!authorizeCheckBox.isChecked()) {
            errMsgId = R.string.nubia_authorize;
        } else if (thirdLoginInfo == null) {
            errMsgId = R.string.third_login_info_err;
        }

        if (errMsgId != -1) {
            ToastUtil.showCenterToast(errMsgId, Gravity.CENTER,
                    Toast.LENGTH_SHORT);
            return true;
        }
        return false;
    }

    private void startCountdown(int second) {
        // Converts seconds to milliseconds with a long literal and ticks once per second;
        // startCountdown(60) gives 60,000 ms.
        countdownTimer = new CodeCountdownTimer(second * 1000L, 1000L);
        countdownTimer.start();
    }

    private void requestVerificationCode() {
        // Repeats only the first two phone checks of validateInput; password, code and agreement
        // aren't needed to request a code.
        if (TextUtils.isEmpty(userNameEdit.getText().toString())) {
            ToastUtil.showCenterToast(R.string.bind_phone_hint, Gravity.CENTER,
                    Toast.LENGTH_SHORT);
            return;
        }
        if (userNameEdit.getText().toString().length() != 11) {
            ToastUtil.showCenterToast(
                    R.string.section_register_by_mobile_number_error,
                    Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }
        ShopInitializer
                .getClient(BindNewAccountActivity.this)
                .requestSmsCode(userNameEdit.getText().toString(),
                        2,
                        new ResultCallback<ApiResponse>() {
                            @Override
                            public void onResult(ApiResponse response) {
                                // Code 0 means success; any other code shows the server message in
                                // a long toast and leaves the button enabled.
                                if (response.getCode() == 0) {
                                    ToastUtil
                                            .showCenterToast(
                                                    R.string.verification_code_success,
                                                    Gravity.CENTER,
                                                    Toast.LENGTH_SHORT);
                                    // onDestroy sets nextButton to null, so a reply that arrives
                                    // after the activity is gone stops here without starting a
                                    // timer.
                                    if (nextButton == null) {
                                        return;
                                    }
                                    // Cancels a previous countdown so two timers don't both write
                                    // to the button.
                                    if (countdownTimer != null) {
                                        countdownTimer.cancel();
                                    }
                                    startCountdown(60);
                                    // Stays disabled until CodeCountdownTimer.onFinish re-enables
                                    // it, which blocks repeat requests for 60 seconds.
                                    nextButton.setEnabled(false);
                                } else {
                                    ToastUtil.showCenterToast(response.getMessage(),
                                            Gravity.CENTER,
                                            Toast.LENGTH_LONG);
                                }
                            }
                        });
    }

    private void initViews() {
        userNameEdit = (EditText) findViewById(R.id.new_account_user_name);
        passwordEdit = (EditText) findViewById(R.id.new_account_user_password);
        verificationCodeEdit = (EditText) findViewById(R.id.new_account_identifying_code);
        nextButton = (Button) findViewById(R.id.new_account_next);
        nextButton.setOnClickListener(this);
        registerButton = (Button) findViewById(R.id.new_account_register);
        registerButton.setOnClickListener(this);
        authorizeCheckBox = (CheckBox) findViewById(R.id.authorize);
        userProtocolView = (TextView) findViewById(R.id.user_protocol);
        userProtocolView.setOnClickListener(this);
        privacyPolicyView = (TextView) findViewById(R.id.privacy_policy);
        privacyPolicyView.setOnClickListener(this);
        showPasswordView = (ImageView) findViewById(R.id.new_account_show_psw);
        showPasswordView.setOnClickListener(this);
        try {
            // If this throws, the field stays null and validateInput later shows
            // third_login_info_err instead of submitting.
            thirdLoginInfo = Account.INSTANCE.getAccountThirdLoginInfo();
        } catch (Exception e) {
        }
    }

    private void bindNewAccount() {
        // validateInput returns true on failure, so getting past here also guarantees
        // thirdLoginInfo is non-null below.
        if (validateInput()) {
            return;
        }
        DataSourceProxy.getInstance().bindThirdNewAccount(new ResponseCallback() {
                                                  @Override
                                                  public void onComplete(Object data, String requestCode) {
                                                      // Only non-null data logs in and sets result 1; the
                                                      // success toast and finish run either way.
                                                      if (data != null) {
                                                          Account.INSTANCE.onLoginSuccess(data, 1);
                                                          setResult(1);
                                                      }
                                                      ToastUtil.showXToast(R.string.login_success, Toast.LENGTH_SHORT);
                                                      finish();
                                                  }
                                                  @Override
                                                  public void onError(AppException e, String requestCode) {
                                                      // An error with an empty description shows nothing
                                                      // and the activity stays open.
                                                      if (!TextUtils.isEmpty(e.getDescription())) {
                                                          ToastUtil.showCenterToast(e.getDescription(), Gravity.CENTER, Toast.LENGTH_SHORT);
                                                      }
                                                  }
                                              },
                thirdLoginInfo.getAccess_token(), thirdLoginInfo.getOpenid()
        		, thirdLoginInfo.getType()+"", userNameEdit.getText().toString(),
                passwordEdit.getText().toString(), verificationCodeEdit
                        .getText().toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.new_account_next:
            try {
                requestVerificationCode();
            } catch (Exception e) {
            }
            break;
        case R.id.new_account_register:
            try {
                bindNewAccount();
            } catch (Exception e) {
            }
            break;
        case R.id.new_account_show_psw:
            if (!passwordVisible) {
                // passwordVisible still holds the state before this click here; it flips at the
                // end of the case.
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                showPasswordView.setImageResource(R.drawable.ns_passwd_see);
            } else {
                // XOR of these two non-overlapping flags sets the same bits as OR, giving a masked
                // text password field.
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT ^ InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPasswordView.setImageResource(R.drawable.ns_passwd_hide);
            }

            // Puts the caret back at the end of the typed text after the input type changes.
            Editable pw = passwordEdit.getText();
            if (pw != null) {
                Selection.setSelection(pw, pw.length());
            }

            passwordVisible = !passwordVisible;
            break;
        case R.id.user_protocol:
            openUserAgreement();
            break;
        case R.id.privacy_policy:
            openPrivacyPolicy();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_nubia_new_account);
        setTitle(R.string.bind_new_account);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled so the SMS callback's null check skips starting a new timer after destroy.
        nextButton = null;
        if (countdownTimer != null) {
            // Stops further ticks and onFinish from touching the button once the activity is gone.
            countdownTimer.cancel();
        }
    }
}
