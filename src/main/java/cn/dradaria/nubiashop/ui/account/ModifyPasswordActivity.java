/*
 * Lets a signed-in user change their password. Confirm runs validateInputs, which shows a toast
 * and returns true at the first failing rule. Only when it returns false is the change sent
 * through ShopInitializer's client with the current token. On response code 0 the account is
 * logged out, and changeCallback sets result code 4 and finishes once logout succeeds. Other codes
 * show the server's message.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.result.ApiResponse;
import app.ui2.ToastUtil;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.INormalCallback;
import cn.dradaria.nubiashop.utils.CommonUtils;
import shop.init.ShopInitializer;
import util.ResultCallback;

public class ModifyPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * A logout error does nothing, so the screen stays open.
     */
    private INormalCallback changeCallback = new INormalCallback() {

        @Override
        public void onError(String data) {
        }

        @Override
        public void onSuccess() {
            setResult(4);
            finish();
        }
    };

    private void submitPasswordChange() {
        // A true result means invalid input; the toast has already been shown, so no request is
        // made.
        if (validateInputs()) {
            return;
        }

        ShopInitializer.getClient(AppContext.getContext()).changePassword(Account.INSTANCE.getTokenId(),
                oldPasswordInput.getText().toString(), newPasswordInput.getText().toString(),
                new ResultCallback<ApiResponse>() {
                    @Override
                    public void onResult(ApiResponse apiResponse) {
                        // The success toast is shown as soon as logout starts, before
                        // changeCallback runs.
                        if (apiResponse.getCode() == 0) {
                            Account.INSTANCE.logoutNubiaShop(changeCallback);
                            ToastUtil.showImageToast(R.string.change_password_success, Gravity.CENTER,
                                    Toast.LENGTH_SHORT);
                        } else {
                            ToastUtil.showCenterToast(apiResponse.getMessage(), Gravity.CENTER, Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    private boolean validateInputs() {
        // Each failing branch sets strId, and only the first failure is reported. The checks run
        // in order: old, new and confirm must each be non-empty and at least 6 characters, then
        // the confirm value's format is checked, then new and confirm must match.
        int strId = R.string.old_pwd_empty;
        if (TextUtils.isEmpty(oldPasswordInput.getText().toString())) {
            strId = R.string.old_pwd_empty;
        } else if (oldPasswordInput.getText().toString().length() < 6) {
            strId = R.string.old_pwd_length;
        } else if (TextUtils.isEmpty(newPasswordInput.getText().toString())) {
            strId = R.string.new_pwd_empty;
        } else if (newPasswordInput.getText().toString().length() < 6) {
            strId = R.string.new_pwd_length;
        } else if (TextUtils.isEmpty(confirmPasswordInput.getText().toString())) {
            strId = R.string.confirm_pwd_empty;
        } else if (confirmPasswordInput.getText().toString().length() < 6) {
            strId = R.string.confirm_pwd_length;
        } else if (!CommonUtils.isValidPassword(confirmPasswordInput.getText().toString())) {
            strId = R.string.psw_check_two;
        } else if (!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            strId = R.string.psw_not_same;
        } else {
            return false;
        }
        ToastUtil.showCenterToast(strId, Gravity.CENTER, Toast.LENGTH_SHORT);
        return true;
    }

    private void initViews() {
        oldPasswordInput = (EditText) findViewById(R.id.input_old_password);
        newPasswordInput = (EditText) findViewById(R.id.input_new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.confirm_password);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel finishes without setting a result, unlike a successful change, which sets 4.
        switch (v.getId()) {
            case R.id.btn_confirm:
                submitPasswordChange();
                break;
            case R.id.btn_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.change_password);
        setContentView(R.layout.modify_password_activity);
        initViews();
    }
}
