/*
 * Forgot-password screen: the user enters a phone number and the send button checks its format,
 * asks the shop client whether the account exists, then asks for a reset code. Network callbacks
 * and verification steps report back through messageHandler, which adds a VerifyCodeFragment to
 * the froget_psw_view container and later replaces it with a ResetPswFragment. The same handler is
 * passed to each VerifyCodeFragment, so those fragments can post messages back here. The send
 * button is locked for three seconds after each accepted press.
 */
package cn.dradaria.nubiashop.ui.account.authlogin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.LoadingView;

import app.result.ApiResponse;

import app.ui2.ToastUtil;

import shop.init.ErrorMessageMapper;

import shop.init.ShopInitializer;

import util.ResultCallback;

public class ForgetPswActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText phoneView;
    private Button sendCodeButton;
    private TextView appealView;
    private LoadingView loadingView;
    /**
     * Cleared on each accepted press of the send button and set again by a runnable posted three
     * seconds later.
     */
    private boolean canSendCode = true;
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive while the activity is finishing are dropped before any view or
            // fragment is touched.
            if (isFinishing()) {
                return;
            }
            // Every message hides the loading view first; case 5 may show it again.
            loadingView.hide();
            String msgString = "";
            switch (msg.what) {
                case 0:
                    LogUtils.debugWithTag("authlog", "get code success ");

                    // Mode 3 adds the verify step on top and changes the title, while case 2 adds
                    // it with mode 2 and keeps the title.
                    VerifyCodeFragment f3 = VerifyCodeFragment.newInstance(null, null, phoneView.getText().toString(), 3, messageHandler);
                    FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                    transaction2.add(R.id.froget_psw_view, f3);
                    transaction2.addToBackStack(null);
                    // commitAllowingStateLoss lets the transaction go through even if the message
                    // arrives after the activity's state was saved, where a plain commit would
                    // throw.
                    transaction2.commitAllowingStateLoss();

                    setTitle(R.string.input_verifycode);
                    break;
                case 2:
                    LogUtils.debugWithTag("authlog", "get code success ");

                    VerifyCodeFragment f4 = VerifyCodeFragment.newInstance(null, null, phoneView.getText().toString(), 2, messageHandler);
                    FragmentTransaction transaction3 = getSupportFragmentManager().beginTransaction();
                    transaction3.add(R.id.froget_psw_view, f4);
                    transaction3.addToBackStack(null);
                    transaction3.commitAllowingStateLoss();

                    break;
                case 3:
                    LogUtils.verboseWithTag("authlog", "get code error ");
                    msgString = (String) msg.obj;
                    ToastUtil.showXToast(msgString, Toast.LENGTH_SHORT);
                    break;

                case 5:
                    Boolean hasRegiste = (Boolean) msg.obj;
                    // A null obj counts as registered, so loading stays visible; only an explicit
                    // false shows the not-registered toast.
                    if (hasRegiste == null || hasRegiste == true) {
                        loadingView.showLoading();
                    } else {
                        ToastUtil.showXToast("手机未注册过", Toast.LENGTH_SHORT);
                    }
                    break;
                case 6:
                    msgString = (String) msg.obj;
                    // A null obj falls back to a fixed failure message.
                    if (msgString == null) {
                        msgString = "手机号验证失败";
                    }
                    ToastUtil.showXToast(msgString, Toast.LENGTH_SHORT);
                    break;
                case 4:

                    // obj is the entered code and arg1 is passed through to ResetPswFragment. The
                    // verify step is replaced rather than stacked, and the back stack entry lets
                    // Back return to it.
                    String code = (String) msg.obj;
                    LogUtils.debugWithTag("authlog", "code " + code);
                    LogUtils.debugWithTag("authlog", "account " + phoneView.getText().toString());
                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction();

                    transaction.replace(R.id.froget_psw_view, ResetPswFragment.newInstance(code,
                            phoneView.getText().toString(), msg.arg1));
                    transaction.addToBackStack(null);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                    transaction.commitAllowingStateLoss();

                    setTitle(R.string.reset_psw);

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Returns 0 (with a toast) for an empty field or an invalid phone length, 1 for an email that
     * CommonUtils accepts, and 2 for a phone. Both failure cases show the same toast.
     */
    private int checkPhoneType() {
        String phone = phoneView.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showXToast(R.string.please_input_correct_phone, Toast.LENGTH_SHORT);
            return 0;
        }
        if (CommonUtils.isEmailValid(phone)) {
            return 1;
        }
        if (!CommonUtils.isValidPhoneLength(phone)) {
            ToastUtil.showXToast(R.string.please_input_correct_phone, Toast.LENGTH_SHORT);
            return 0;
        }
        return 2;
    }

    private void initViews() {
        setTitle(R.string.find_passwd);
        phoneView = (EditText) findViewById(R.id.phone_email2);
        appealView = (TextView) findViewById(R.id.appeal);
        appealView.setOnClickListener(this);
        sendCodeButton = (Button) findViewById(R.id.send_code_btn);
        sendCodeButton.setOnClickListener(this);

        loadingView = (LoadingView) findViewById(R.id.loading);
    }

    @Override
    public void onClick(View v) {

        Intent intent = null;
        switch (v.getId()) {
            case R.id.appeal:
                intent = new Intent(this,WebActivity.class);
                // Opens WebActivity, passing the address under the "load_url" extra.
                intent.putExtra("load_url", "https://account.brand.example/sdk/appeal/next_step.do?step=cancelAccount01");
                startActivity(intent);
                break;

            case R.id.send_code_btn:
                LogUtils.debugWithTag("authlog", " reg btn press");
                if (!canSendCode) {
                    return;
                }

                LogUtils.debugWithTag("authlog", " reg btn press succ");

                // An email (1) is rejected with a toast, and a failed check (0) has already shown
                // its own toast; only a phone (2) starts the network calls.
                int phoneType = checkPhoneType();
                if (phoneType == 1) {
                    ToastUtil.showXToast("暂不支持邮箱找回", Toast.LENGTH_SHORT);
                } else if (phoneType == 2) {
                    loadingView.showLoading();
                    ShopInitializer.getClient(AppContext.getContext()).checkAccountExists(phoneView.getText()
                            .toString(), new ResultCallback<ApiResponse>() {
                        @Override
                        public void onResult(ApiResponse response) {
                            int code = response.getCode();
                            // Only the response code is read here; code 0 moves on to sending the
                            // verification code, any other code is shown.
                            if (code == 0) {
                                // The account check and the code request are chained, so the code
                                // is requested only after the check returns code 0.
                                loadingView.showLoading();
                                ShopInitializer.getClient(AppContext.getContext())
                                        .sendForgetPhoneCode(phoneView.getText().toString(), new ResultCallback<ApiResponse>() {
                                            @Override
                                            public void onResult(ApiResponse apiResponse) {
                                                int code = apiResponse.getCode();
                                                if (code == 0) {
                                                    ToastUtil.showXToast(R.string.verification_code_success,
                                                            Toast.LENGTH_SHORT);
                                                    loadingView.hide();
                                                    // Message 2 is what pushes the VerifyCodeFragment;
                                                    // failures only show a toast and hide the loading
                                                    // view.
                                                    messageHandler.obtainMessage(2).sendToTarget();
                                                } else {
                                                    // A non-zero code is mapped through
                                                    // ErrorMessageMapper, with the send-failed string as
                                                    // fallback.
                                                    ToastUtil.showXToast(ErrorMessageMapper.toErrorMessage(
                                                            code, R.string.send_ems_failed),
                                                            Toast.LENGTH_SHORT);

                                                    loadingView.hide();
                                                }
                                            }
                                        });
                            } else {
                                ToastUtil.showXToast(ErrorMessageMapper.toErrorMessage(
                                        code, R.string.check_account_fail), Toast.LENGTH_SHORT);
                                loadingView.hide();
                            }
                        }
                    });
                }
                // block repeated presses for three seconds
                canSendCode = false;
                // The lock is set on every press that gets past the guard, even a failed format
                // check. A press at 0 ms locks presses until about 3000 ms.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        canSendCode = true;
                    }
                }, 3 * 1000);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_psw_main);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending messages together with the delayed unlock runnable, since both were
        // posted to this handler.
        messageHandler.removeCallbacksAndMessages(null);
    }
}
