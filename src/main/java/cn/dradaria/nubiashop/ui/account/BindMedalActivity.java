/*
 * Collects IMEI, MEID and MAC address, sends them to DataSourceProxy.bindMedal, and on success
 * returns a member rank and URL to the caller with result code 2. Each input field has an
 * InputWatcher that enables the get-medal button only when all three fields are non-empty, and a
 * click disables the button until the request answers. A completed response is stored in bindMedal
 * and message 1 is posted to BindMedalHandler, which reads that field on the main looper to show a
 * failure toast or finish. The handler holds the activity weakly and ignores the message once the
 * activity is collected.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.BindMedal;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.DeviceIdUtils;

import java.lang.ref.WeakReference;

import app.ui2.ToastUtil;

public class BindMedalActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText imeiInput;
    private EditText meidInput;
    private EditText macInput;
    private Button getMedalButton;
    private TextView autoGetImeiView;
    private BindMedalHandler medalHandler;
    private BindMedal bindMedal;

    /**
     * Each field gets its own instance, but every instance checks all three fields.
     */
    private class InputWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (TextUtils.isEmpty(imeiInput.getText()) || TextUtils.isEmpty(meidInput.getText())
                    || TextUtils.isEmpty(macInput.getText())) {
                getMedalButton.setEnabled(false);
            } else {
                getMedalButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    private void initViews() {
        medalHandler = new BindMedalHandler(getMainLooper(), this);

        imeiInput = (EditText) findViewById(R.id.user_imei);
        imeiInput.addTextChangedListener(new InputWatcher());
        meidInput = (EditText) findViewById(R.id.user_meid);
        meidInput.addTextChangedListener(new InputWatcher());
        macInput = (EditText) findViewById(R.id.user_mac);
        macInput.addTextChangedListener(new InputWatcher());
        // 自动获取
        autoGetImeiView = (TextView)findViewById(R.id.auto_get_imei);
        autoGetImeiView.setOnClickListener(this);
        // Auto-fill is offered only up to Android P (API 28) and is hidden on newer versions.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
            autoGetImeiView.setVisibility(View.GONE);
        }else{
            autoGetImeiView.setVisibility(View.VISIBLE);
        }

        getMedalButton = (Button) findViewById(R.id.get_medal);
        getMedalButton.setOnClickListener(this);
        // Starts disabled because all three fields start empty.
        getMedalButton.setEnabled(false);
    }

    private void requestBindMedal() {
        // The three field texts are read when the request is made.
        DataSourceProxy.getInstance().bindMedal(new ResponseCallback() {
            @Override
            public void onComplete(Object entity, String eTag) {
                // The button is re-enabled on both success and error. A null entity clears the
                // stored result, so the handler shows the failure toast.
                getMedalButton.setEnabled(true);
                if (entity != null) {
                    bindMedal = (BindMedal)entity;
                    medalHandler.sendEmptyMessage(1);
                } else {
                    bindMedal = null;
                    medalHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(AppException exception, String eTag) {
                // Errors are shown straight from the callback, without going through the handler,
                // and leave bindMedal unchanged.
                getMedalButton.setEnabled(true);
                ToastUtil.showXToast(exception.getDescription(), Toast.LENGTH_LONG);
            }
        }, imeiInput.getText().toString(), meidInput.getText().toString(), macInput.getText().toString());
    }

    private static class BindMedalHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep a finished activity alive.
         */
        WeakReference<BindMedalActivity> activityRef;

        public BindMedalHandler(Looper looper, BindMedalActivity activity) {
            super(looper);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BindMedalActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Only message 1 is handled, and bindMedal must be set before that message is posted.
            if (msg.what == 1) {
                if (activity.bindMedal == null) {
                    String toastInfo = "领取失败，请检查IMEI，MEID是否有误。如有疑问请联系客服";
                    ToastUtil.showXToast(toastInfo, Toast.LENGTH_LONG);
                } else {
                    Intent bindMedalRank = new Intent();
                    bindMedalRank.putExtra("bind_medal_rank", activity.bindMedal.getMemberRank());
                    bindMedalRank.putExtra("bind_medal_open_url", activity.bindMedal.getRankurl());
                    // Result code 2 carries the rank and URL under the "bind_medal_rank" and
                    // "bind_medal_open_url" keys.
                    activity.setResult(2, bindMedalRank);
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.auto_get_imei:
                // The fields fill in order. If the MEID read throws, the IMEI is already filled
                // and the MAC is not, and the exception is only printed. Each setText also runs
                // the watchers.
                try {
                    String imei = DeviceIdUtils.getPrimaryImei(AppContext.getContext());
                    imeiInput.setText(imei);
                    String meid = DeviceIdUtils.getMeid(AppContext.getContext());
                    meidInput.setText(meid);
                    String macAddress = CommonUtils.getMacAddress();
                    macInput.setText(macAddress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.get_medal:
                // Disabled before sending to block repeat submissions. Both callback paths
                // re-enable it.
                getMedalButton.setEnabled(false);
                requestBindMedal();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.get_medal);
        setContentView(R.layout.bind_medal_layout);
        initViews();
    }
}
