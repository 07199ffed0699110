/*
 * Real-name verification screen that loads the member's stored name, phone and ID number, lets the
 * user request an SMS code, and submits all four fields. onCreate binds the views and the
 * 60-second countdown in initViews, then loadMemberInfo fetches existing data, and its can_edit
 * flag decides through updateEditState whether the inputs and buttons are usable or hidden.
 * sendCode and commitAuth each validate locally and check the network before calling
 * DataSourceProxy. commitAuth and loadMemberInfo wrap their requests in the shared rotating
 * progress view, while a successful sendCode starts the shared countdown that locks the send
 * button.
 */
package cn.dradaria.nubiashop.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.main.CodeBean;
import cn.dradaria.nubiashop.gson.main.YunSaveMem;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.AppUtils;
import cn.dradaria.nubiashop.utils.LogUtils;

import app.ui2.ToastUtil;

import net.NetUtils;

/**
 * Real-name authentication screen: name, phone with SMS code and ID card number.
 */
public class YunAuthActivity extends BaseFragmentActivity {
    private static final String TAG = YunAuthActivity.class.getSimpleName();

    /**
     * A null context is ignored instead of throwing; otherwise an explicit intent opens this
     * screen.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, YunAuthActivity.class);
        context.startActivity(intent);
    }

    /**
     * Accepts 11 digits split as 3+8 or 4+7 with an optional hyphen at the split: 13812345678,
     * 138-12345678 and 1381-2345678 match, while 12345 or 138 1234 5678 do not, because matches()
     * requires the whole string to fit.
     */
    private static String PHONE_PATTERN = "^([0-9]{3}-?[0-9]{8}|[0-9]{4}-?[0-9]{7})$";
    /**
     * Callers check for empty input first so that an empty field gets its own message before this
     * pattern check runs.
     */
    private boolean isValidPhone(String phone){
        if (phone.matches(PHONE_PATTERN)) {
            return true;
        }
        return false;
    }
    /**
     * Created in initViews as 60000 ms with 1000 ms ticks, started only after a successful SMS
     * send, and cancelled in onDestroy.
     */
    private CodeCountDownTimer timer;
    private class CodeCountDownTimer extends CountDownTimer{
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Once the time runs out, restores the send button to clickable, enabled, its normal
         * background and its original label.
         */
        @Override
        public void onFinish() {
            sendButton.setClickable(true);
            sendButton.setEnabled(true);
            sendButton.setBackground(getResources().getDrawable(R.drawable.bt_sure_bg1_));
            sendButton.setText("发送验证码");
        }

        /**
         * Each tick keeps the button disabled and grey and shows the whole seconds left; integer
         * division truncates, so 45500 ms shows 45.
         */
        @Override
        public void onTick(long l) {
            sendButton.setClickable(false);
            sendButton.setEnabled(false);
            sendButton.setBackground(getResources().getDrawable(R.drawable.bt_sure_bg1_gray));
            sendButton.setText(l/1000+"秒后发送");
        }
    }

    /**
     * Checks that the phone is non-empty, then that it matches the pattern, then that the network
     * is up, before asking DataSourceProxy to send the code; each failure shows one toast and
     * stops.
     */
    public void sendCode() {
        LogUtils.verboseWithTag(TAG, "send start...");
        LogUtils.verboseWithTag(TAG, "send start1...");

        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showXToast(R.string.tx_guo_phone_null, Toast.LENGTH_SHORT);
            return;
        }
        if (!isValidPhone(phone)) {
            ToastUtil.showXToast(R.string.tx_guo_phone_error, Toast.LENGTH_SHORT);
            return;
        }

        LogUtils.verboseWithTag(TAG, "send start...");
        if (!NetUtils.isNetworkAvailable(this)) {
            ToastUtil.showXToast(R.string.tx_guo_net_error, Toast.LENGTH_SHORT);
            return;
        }

        DataSourceProxy.getInstance().sendSms(new ResponseCallback() {
            @Override
            public void onComplete(Object data, String message) {
                // The countdown starts before the data check, so a success with null data still
                // locks the button for 60 seconds.
                timer.start();

                ToastUtil.showXToast(R.string.tx_send_success, Toast.LENGTH_SHORT);
                if (data == null) {
                    return;
                }

                CodeBean codeBean = (CodeBean)data;
                LogUtils.verboseWithTag(TAG, "codeBean is:" + codeBean.toString());
            }

            // On failure the countdown is not started, so the user can retry at once.
            @Override
            public void onError(AppException e, String message) {
                LogUtils.verboseWithTag(TAG, "onError start...");
                ToastUtil.showXToast(R.string.tx_guo_send_fail, Toast.LENGTH_SHORT);
            }
        }, phone);
    }

    /**
     * View references bound in initViews; every method that uses them assumes initViews has
     * already run.
     */
    EditText nameInput;
    EditText phoneInput;
    EditText codeInput;
    EditText cardInput;
    TextView sendButton;
    TextView commitButton;
    ImageView progressView;
    LinearLayout codeLayout;
    /**
     * Spinner shared by loadMemberInfo and commitAuth; their success and error callbacks call
     * hideProgress to stop it.
     */
    public void showProgress() {
        progressView.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.anim_rotate));
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.auth_layout);

        // initViews must come first, because loadMemberInfo calls showProgress, which dereferences
        // progressView.
        initViews();
        loadMemberInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the timer, which initViews created, stops onTick from touching the send
        // button after the screen is gone.
        timer.cancel();
        hideProgress();
    }

    /**
     * Checks run in a fixed order (name, phone empty, phone pattern, code, card empty, card
     * format, network), and only the first failure is reported.
     */
    public void commitAuth() {
        String guoName = nameInput.getText().toString();
        if (TextUtils.isEmpty(guoName)) {
            ToastUtil.showXToast(R.string.tx_guo_name_null, Toast.LENGTH_SHORT);
            return;
        }

        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showXToast(R.string.tx_guo_phone_null, Toast.LENGTH_SHORT);
            return;
        }
        if (!isValidPhone(phone)) {
            ToastUtil.showXToast(R.string.tx_guo_phone_error, Toast.LENGTH_SHORT);
            return;
        }

        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showXToast(R.string.tx_guo_code_null, Toast.LENGTH_SHORT);
            return;
        }

        String card = cardInput.getText().toString();
        if (TextUtils.isEmpty(card)) {
            ToastUtil.showXToast(R.string.tx_guo_card_null, Toast.LENGTH_SHORT);
            return;
        }
        if (!AppUtils.isValidIdCard(card)) {
            ToastUtil.showXToast(R.string.tx_guo_card_error, Toast.LENGTH_SHORT);
            return;
        }

        if (!NetUtils.isNetworkAvailable(this)) {
            ToastUtil.showXToast(R.string.tx_guo_net_error, Toast.LENGTH_SHORT);
            return;
        }

        showProgress();

        // The arguments go as name, phone, card, code, an order the proxy's parameters must match.
        DataSourceProxy.getInstance().saveYunAuth(new ResponseCallback() {
            @Override
            public void onComplete(Object data, String message) {
                hideProgress();
                // Null data ends the callback with the spinner hidden, but the screen stays open
                // and no toast is shown.
                if (data == null) {
                    return;
                }

                YunSaveMem mem = (YunSaveMem) data;
                ToastUtil.showXToast(R.string.tx_guo_commit_success, Toast.LENGTH_SHORT);
                LogUtils.verboseWithTag(TAG, "mem is:" + mem.toString());
                // Success notifies listeners through an app-wide broadcast, then closes this
                // screen.
                AppContext.getContext().sendBroadcast(new Intent("add_name_success"));
                finish();
            }

            @Override
            public void onError(AppException e, String message) {
                LogUtils.verboseWithTag(TAG, "onError start...");
                // hideProgress runs on error too, so a failed submit does not leave the spinner
                // running.
                hideProgress();
                ToastUtil.showXToast(R.string.tx_guo_commit_fail, Toast.LENGTH_SHORT);
            }
        }, guoName, phone, card, code);
    }

    /**
     * Starts as true so the form is usable until loadMemberInfo replaces it with the server's
     * can_edit value.
     */
    boolean editable = true;
    /**
     * Toggles all four inputs and both buttons together; when not editable, the send button, the
     * code row and the commit button are also hidden, leaving the fetched details read-only.
     */
    public void updateEditState() {
        if (editable) {
            nameInput.setEnabled(true);
            phoneInput.setEnabled(true);
            codeInput.setEnabled(true);
            cardInput.setEnabled(true);
            sendButton.setEnabled(true);
            commitButton.setEnabled(true);
            sendButton.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
            commitButton.setVisibility(View.VISIBLE);
        }else {
            nameInput.setEnabled(false);
            phoneInput.setEnabled(false);
            codeInput.setEnabled(false);
            cardInput.setEnabled(false);
            sendButton.setEnabled(false);
            commitButton.setEnabled(false);
            sendButton.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
            commitButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the stored member record; only non-empty fields overwrite the inputs, so blank
     * server values keep whatever is already typed.
     */
    public void loadMemberInfo() {
        showProgress();
        DataSourceProxy.getInstance().getAuthUserInfo(new ResponseCallback() {
            @Override
            public void onComplete(Object data, String message) {
                hideProgress();
                if (data == null) {
                    return;
                }
                YunSaveMem mem = (YunSaveMem) data;
                LogUtils.verboseWithTag(TAG, "mem is:" + mem.toString());
                if (TextUtils.isEmpty(mem.name) == false) {
                    nameInput.setText(mem.name);
                }
                if (TextUtils.isEmpty(mem.mobile) == false) {
                    phoneInput.setText(mem.mobile);
                }
                if (TextUtils.isEmpty(mem.id_number) == false) {
                    cardInput.setText(mem.id_number);
                }

                // The edit state changes only on a non-null success; on error or null data the
                // form keeps the default editable state.
                editable = mem.can_edit;
                updateEditState();
            }

            @Override
            public void onError(AppException e, String message) {
                // Errors only log and hide the spinner; no toast is shown.
                LogUtils.verboseWithTag(TAG, "onError start...");
                hideProgress();
            }
        });
    }

    public void hideProgress() {
        progressView.clearAnimation();
        progressView.setVisibility(View.GONE);
    }

    public void initViews() {
        setTitle(getText(R.string.yun_auth));

        nameInput = (EditText)findViewById(R.id.et_name);
        phoneInput = (EditText)findViewById(R.id.et_phone);
        codeInput = (EditText)findViewById(R.id.et_code);
        cardInput = (EditText)findViewById(R.id.et_card);
        sendButton = (TextView)findViewById(R.id.tx_send);
        commitButton = (TextView)findViewById(R.id.tx_commit);
        progressView = (ImageView)findViewById(R.id.process);
        LinearLayout phoneLayout = (LinearLayout)findViewById(R.id.ll_phone);
        codeLayout = (LinearLayout)findViewById(R.id.ll_code);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode();
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitAuth();
            }
        });

        // A 60-second countdown with one-second ticks, used by sendCode; it must exist before
        // onDestroy cancels it.
        timer = new CodeCountDownTimer(60000, 1000);
    }
}
