/*
 * Binds a third-party login to an existing phone-number account using phone and password.
 * initViews loads the third-party info from Account once, validateInput checks the fields in
 * order, and bindOldAccount sends token, openid, type, phone and password through DataSourceProxy.
 * A non-null reply logs the user in and closes the screen; an error shows its description and
 * keeps it open. A toggle button switches the password field between hidden and visible text.
 */
package cn.dradaria.nubiashop.third.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.ThirdLoginInfo;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.AppException;

import app.ui2.ToastUtil;

public class BindOldAccountActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    private EditText userNameEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private ImageView showPasswordView;
    private boolean passwordVisible = false;
    /**
     * Null if loading throws in initViews; validateInput then refuses to submit.
     */
    private ThirdLoginInfo thirdLoginInfo;

    // Shows a toast and returns true when the input is not valid.
    private boolean validateInput() {
        // -1 means no error; only the first failing check's message is shown, e.g. an empty phone
        // reports bind_phone_hint whatever the password holds. Unlike new-account binding, no
        // verification code or agreement check applies.
        int errMsgId = -1;

        if (TextUtils.isEmpty(userNameEdit.getText().toString())) {
            errMsgId = R.string.bind_phone_hint;
        } else if (userNameEdit.getText().toString().length() != 11) {
            errMsgId = R.string.section_register_by_mobile_number_error;
        } else if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
            errMsgId = R.string.password_null;
        } else if (passwordEdit.getText().toString().length() < 6) {
            errMsgId = R.string.password_length_short;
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

    private void initViews() {
        userNameEdit = (EditText) findViewById(R.id.old_account_user_name);
        passwordEdit = (EditText) findViewById(R.id.old_account_user_password);
        loginButton = (Button) findViewById(R.id.old_account_login);
        loginButton.setOnClickListener(this);
        showPasswordView = (ImageView) findViewById(R.id.old_account_show_psw);
        showPasswordView.setOnClickListener(this);
        try {
            thirdLoginInfo = Account.INSTANCE.getAccountThirdLoginInfo();
        } catch (Exception e) {
        }
    }

    private void bindOldAccount() {
        // A true return means invalid input; passing this check also ensures thirdLoginInfo is
        // non-null for the call below.
        if (validateInput()) {
            return;
        }
        DataSourceProxy.getInstance().bindThirdOldAccount(new ResponseCallback() {
            @Override
            public void onComplete(Object data, String requestCode) {
                // Only non-null data logs the user in, sets result 1, shows the success toast and
                // finishes.
                if (data != null) {
                    Account.INSTANCE.onLoginSuccess(data, 1);
                    setResult(1);
                    ToastUtil.showXToast(R.string.login_success, Toast.LENGTH_SHORT);
                    finish();
                }
            }

            @Override
            public void onError(AppException e, String requestCode) {
                // An error with an empty description shows nothing and the screen stays open.
                if (!TextUtils.isEmpty(e.getDescription())) {
                    ToastUtil.showCenterToast(e.getDescription(), Gravity.CENTER, Toast.LENGTH_SHORT);
                }
            }
        },  thirdLoginInfo.getAccess_token(), thirdLoginInfo.getOpenid(), thirdLoginInfo.getType() + "",
                userNameEdit.getText().toString(), passwordEdit.getText().toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.old_account_login: {
                // Any exception thrown while validating or sending is caught here and ignored.
                try {
                    bindOldAccount();
                } catch (Exception e) {
                }
                break;
            }
            case R.id.old_account_show_psw:{
                if (!passwordVisible) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPasswordView.setImageResource(R.drawable.ns_passwd_see);
                } else {
                    // XOR of these two non-overlapping flags sets the same bits as OR, giving a
                    // masked text password field.
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT ^ InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPasswordView.setImageResource(R.drawable.ns_passwd_hide);
                }

                Editable pw = passwordEdit.getText();
                if (pw != null) {
                    Selection.setSelection(pw, pw.length());
                }

                // Flipped last, so the branch above tests the state from before this click.
                passwordVisible = !passwordVisible;
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_nubia_old_account);
        setTitle(R.string.bind_old_account);
        initViews();
    }
}
