/*
 * Collects a phone number or email and a password for sign-up, checks them, asks the shop client
 * whether the account already exists, and only then passes a RegisterInfo to the Handler given to
 * newInstance as message what 0. The phone, password and agreement checkbox are written to the
 * saved-state Bundle, read back into static fields in onCreate, and put into the views by
 * initView. The view tree is built once and reused across later onCreateView calls. The inner
 * messageHandler turns incoming message codes into toasts, or forwards or submits the form.
 */
package cn.dradaria.nubiashop.ui.account.authlogin;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.RegisterInfo;
import cn.dradaria.nubiashop.ui.account.PrivacyStatementActivity;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.LogUtils;

import app.result.ApiResponse;

import app.ui2.ToastUtil;

import shop.init.ErrorMessageMapper;

import shop.init.ShopInitializer;

import util.ResultCallback;

public class EditRegisterInfoFragemnt extends Fragment implements View.OnClickListener {
    /**
     * Static, so every instance of this fragment shares it: the latest newInstance call decides
     * where all RegisterInfo messages go.
     */
    private static Handler resultHandler;
    private View rootView;
    private EditText userNameView;
    private EditText phoneView;
    private EditText passwordView;
    /**
     * Static holders filled from the saved-state Bundle in onCreate and read by initView; because
     * they are static, they outlive the instance that wrote them.
     */
    private static String savedPhone;
    private static String savedPassword;

    private static boolean savedProtocolChecked;

    private CheckBox protocolCheckBox;
    private TextView serverProtocolView;

    private TextView privateProtocolView;
    private Button registerButton;
    private boolean passwordVisible = false;
    private ImageView showPswView;
    /**
     * Decodes messages by what: 0 is a check result whose meaning depends on arg1, 1 is a phone
     * error, 2 forwards the form unchecked, 3 shows a message, and 4 carries a Boolean that
     * decides whether to submit.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // With arg1 0, checkPhone runs again on the current field, so an empty or
                    // wrongly sized phone still shows its own toast here.
                    if (msg.arg1 == 0) {
                        String name = (String) msg.obj;
                        int checkPhone = checkPhone();
                        if ("username".equals(name)) {
                        } else if (checkPhone == 2) {
                        } else if (checkPhone == 1) {
                            getActivity();
                        }
                    } else if (msg.arg1 == 1) {

                        // With arg1 1, obj names the field already in use ("number", "username" or
                        // "email"), and each name picks its own toast key.
                        String reault = (String) msg.obj;

                        if ("number".equals(reault)) {
                            ToastUtil.showXToast("phone_account_register", Toast.LENGTH_SHORT);

                        }
                        if ("username".equals(reault)) {
                            ToastUtil.showXToast("bbs_username_in_use", Toast.LENGTH_SHORT);
                        }
                        if ("email".equals(reault)) {
                            ToastUtil.showXToast("login_fail_email_used", Toast.LENGTH_SHORT);
                        }

                    } else if (msg.arg1 == 2) {
                        ToastUtil.showXToast("network_error", Toast.LENGTH_SHORT);
                    }
                    break;
                case 1:
                    // With arg1 10004 the phone is reported as invalid; with arg1 0 a network
                    // error toast is shown; other arg1 values show nothing.
                    if (msg.arg1 == 10004) {
                        ToastUtil.showXToast("phone_invaild", Toast.LENGTH_SHORT);
                    } else if (msg.arg1 == 0) {
                        ToastUtil.showXToast("network_error", Toast.LENGTH_SHORT);
                    }
                    break;

                case 2:
                    // forward the entered phone and password to the registering screen
                    if (resultHandler != null) {
                        // Unlike submitRegister, this path sends whatever is in the fields without
                        // running isInputValid.
                        RegisterInfo info = new RegisterInfo();
                        info.setPhone(phoneView.getText().toString());
                        info.setPsw(passwordView.getText().toString());
                        Message tranferMsg = resultHandler.obtainMessage(0);
                        tranferMsg.obj = info;
                        tranferMsg.sendToTarget();
                    }

                    break;

                case 3:
                    String CheckUserName = (String) msg.obj;
                    // A null obj falls back to the fixed message; otherwise obj itself is shown.
                    if (CheckUserName == null) {
                        ToastUtil.showXToast("\u624B\u673A\u5DF2\u7ECF\u6CE8\u518C\u8FC7\u4E86", Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showXToast(CheckUserName, Toast.LENGTH_SHORT);
                    }
                    break;
                case 4:
                    // phone not registered yet: continue with the registration
                    Boolean hasRegiste = (Boolean) msg.obj;
                    // A null obj is treated like false, so it also goes on to submitRegister,
                    // which still validates before sending.
                    if (hasRegiste == null || hasRegiste == false) {
                        submitRegister();
                    } else {
                        ToastUtil.showXToast("\u624B\u673A\u5DF2\u7ECF\u6CE8\u518C\u8FC7\u4E86", Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Returns 0 when the field is empty or the wrong length (a toast is shown first), 1 when
     * CommonUtils accepts it as an email, and 2 for a phone of valid length. The email test runs
     * before the length test, so an accepted email never reaches the phone-length toast.
     */
    private int checkPhone() {
        String phone = phoneView.getText().toString();

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showXToast(R.string.mobile_phone_empty, Toast.LENGTH_SHORT);
            return 0;
        }
        if (CommonUtils.isEmailValid(phone)) {
            return 1;
        }
        if (!CommonUtils.isValidPhoneLength(phone)) {
            ToastUtil.showXToast(R.string.mobile_phone_wrong_format, Toast.LENGTH_SHORT);
            return 0;
        }
        return 2;
    }

    /**
     * Requires a non-empty password of at least six characters: "abc12" (5) fails with the
     * short-password toast, while "abc123" passes.
     */
    private boolean isPasswordValid() {
        String password1 = passwordView.getText().toString();
        if (TextUtils.isEmpty(password1)) {
            ToastUtil.showXToast(R.string.password_null, Toast.LENGTH_SHORT);

            return false;
        }

        if (password1.length() < 6) {
            ToastUtil.showXToast(R.string.password_length_short, Toast.LENGTH_SHORT);

            return false;
        }
        return true;
    }

    private boolean isAccountValid() {
        return true;
    }

    /**
     * Checks in order and stops at the first failure, so at most one toast shows: agreement
     * checkbox, then account, then phone or email (any checkPhone result above 0, so email is
     * accepted), then password.
     */
    private boolean isInputValid() {
        if (!protocolCheckBox.isChecked()) {
            ToastUtil.showCenterToast(R.string.nubia_authorize, Gravity.CENTER, Toast.LENGTH_SHORT);
            return false;
        }
        return isAccountValid() && checkPhone() > 0 && isPasswordValid();
    }

    /**
     * Sets the shared static resultHandler, not a per-instance field, so creating another instance
     * redirects this one's output as well.
     */
    public static EditRegisterInfoFragemnt newInstance(Handler callback) {
        EditRegisterInfoFragemnt mine = new EditRegisterInfoFragemnt();
        resultHandler = callback;
        return mine;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        // The username field is inflated but hidden, so only phone or email and password are
        // collected.
        View result = inflater.inflate(R.layout.reginster_edit_info, container, false);
        userNameView = (EditText) result.findViewById(R.id.user_name);
        userNameView.setVisibility(View.GONE);

        phoneView = (EditText) result.findViewById(R.id.phone_email);
        passwordView = (EditText) result.findViewById(R.id.psw1);
        showPswView = (ImageView) result.findViewById(R.id.show_psw);

        showPswView.setOnClickListener(this);

        registerButton = (Button) result.findViewById(R.id.reg_btn);

        registerButton.setOnClickListener(this);
        // Puts back the values restored in onCreate; this runs only when the view tree is first
        // built.
        phoneView.setText(savedPhone);

        passwordView.setText(savedPassword);

        serverProtocolView = (TextView) result.findViewById(R.id.server_protocol);
        // setFlags replaces the paint's flags with the underline flag, marking these texts as
        // links.
        serverProtocolView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        serverProtocolView.setOnClickListener(this);
        privateProtocolView = (TextView) result.findViewById(R.id.private_protocol);
        privateProtocolView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privateProtocolView.setOnClickListener(this);
        protocolCheckBox = (CheckBox) result.findViewById(R.id.read_protocol);
        protocolCheckBox.setChecked(savedProtocolChecked);
        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.debugWithTag("authlog", "argi " + isChecked);
                protocolCheckBox.setChecked(isChecked);
            }
        });

        return result;
    }

    /**
     * Checks again against the current field values, because it can be called from an asynchronous
     * callback after the user has edited them. The message is sent only when a resultHandler is
     * set.
     */
    private void submitRegister() {
        if (isInputValid() && resultHandler != null) {
            RegisterInfo info = new RegisterInfo();
            info.setPhone(phoneView.getText().toString());
            info.setPsw(passwordView.getText().toString());
            Message tranferMsg = resultHandler.obtainMessage(0);
            tranferMsg.obj = info;
            tranferMsg.sendToTarget();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.reg_btn:
                LogUtils.verboseWithTag("authlog", " reg btn press");
                if (!isInputValid()) {
                    return;
                }
                // The second isInputValid call repeats the checks above; the network lookup starts
                // only when a resultHandler is also set.
                if (isInputValid() && resultHandler != null) {
                    ShopInitializer.getClient(AppContext.getContext()).checkAccountExists(phoneView.getText()
                            .toString(), new ResultCallback<ApiResponse>() {
                        @Override
                        public void onResult(ApiResponse response) {
                            int code = response.getCode();
                            // A non-zero code is shown through ErrorMessageMapper, falling back to
                            // the registration-failed string.
                            if (code != 0) {
                                ToastUtil.showXToast(ErrorMessageMapper.toErrorMessage(
                                        code, R.string.regist_fail_title), Toast.LENGTH_LONG);
                            } else {
                                Integer isExist = (Integer) response.getResponseField("is_exist");
                                // is_exist 0 means the account is free, so the form is submitted;
                                // any other value shows the already-registered toast.
                                if (isExist == 0) {
                                    submitRegister();
                                } else {
                                    ToastUtil.showXToast(R.string.user_name_register_already,
                                            Toast.LENGTH_LONG);
                                }

                            }
                        }
                    });

                }
                break;
            case R.id.private_protocol:
                intent = new Intent(getActivity(), PrivacyStatementActivity.class);
                intent.putExtra("url", "http://account.shop.example/res/html/privacy.html");
                startActivity(intent);
                break;
            case R.id.server_protocol:
                intent = new Intent(getActivity(), PrivacyStatementActivity.class);
                intent.putExtra("url", "http://account.shop.example/res/html/agreement.html");
                startActivity(intent);
                break;
            case R.id.show_psw:
                // Switches between visible and masked password input. The shown icon and the
                // passwordVisible flag flip together, so each press reverses the last one.
                if (!passwordVisible) {
                    passwordView.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPswView.setImageResource(R.drawable.ns_passwd_see);
                } else {
                    passwordView.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPswView.setImageResource(R.drawable.ns_passwd_hide);
                }
                // Puts the cursor back at the end of the text after the input type change.
                Editable etable = passwordView.getText();
                if (etable != null) {
                    Selection.setSelection(etable, etable.length());
                }
                passwordVisible = !passwordVisible;
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys "name", "mima" and "changer" must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("name")) {
                savedPhone = savedInstanceState.getString("name");
            }
            if (savedInstanceState.containsKey("mima")) {
                savedPassword = savedInstanceState.getString("mima");
            }
            if (savedInstanceState.containsKey("changer")) {
                savedProtocolChecked = savedInstanceState.getBoolean("changer");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so a reused rootView is first removed from its old
        // container. A reused view keeps its current text, and initView does not run again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = initView(inflater, container);
        }

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages; the handler is then set to null, so nothing may post to it after
        // this point.
        messageHandler.removeCallbacksAndMessages(null);
        messageHandler = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Needs the views from initView, since it reads phoneView, passwordView and
        // protocolCheckBox directly.
        super.onSaveInstanceState(outState);
        outState.putString("name", phoneView.getText().toString());
        outState.putString("mima", passwordView.getText().toString());
        outState.putBoolean("changer", protocolCheckBox.isChecked());
    }
}
