/*
 * Runs the sign-in screen, where two tabs switch loginMode between password login (1) and SMS-code
 * login (2). The login button sends the choice to the matching method, which checks the input and
 * calls DataSourceProxy.signIn through loginRequest. The third-party buttons go through
 * ThirdLoginManager.doAuth, whose callback passes the token and openid on to loginByThirdParty.
 * Each successful response records the login in Account.INSTANCE, sets resultCode to 1 and calls
 * finish(), which passes resultCode to setResult, so the caller sees 1 after a login and 0
 * otherwise. onResume also finishes with 1 whenever Account already reports a logged-in state.
 */
package cn.dradaria.nubiashop.ui.account.authlogin;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AnalyticsHelper;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.ThirdLoginInfo;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.LoginedAccount;
import cn.dradaria.nubiashop.third.login.BindNubiaAccountActivity;
import cn.dradaria.nubiashop.third.login.ThirdLoginManager;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.utils.RsaCipher;
import cn.dradaria.nubiashop.view.LoadingView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import app.result.ApiResponse;

import app.ui2.ToastUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import login.third.LoginCallback;

import org.json.JSONObject;

import shop.init.ShopInitializer;

import util.ResultCallback;

public class NubiaLoginActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private static final String TAG = NubiaLoginActivity.class.getSimpleName();

	private TextView accountLoginTab;
	private TextView smsLoginTab;
	private LinearLayout passwordPanel;
	private LinearLayout smsPanel;

	private EditText userNameInput;
	private EditText passwordInput;

	private EditText smsCodeInput;
	private TextView sendSmsCodeView;

	private Button loginButton;

	private TextView weiboLoginView;

	private TextView weixinLoginView;

	/**
	 * 1 selects password login and 2 selects SMS-code login. The tab clicks set it and only the
	 * login button reads it, so the button uses password login until the SMS tab is clicked.
	 */
	private int loginMode= 1;

	private TextView forgetPasswordView;

	private TextView registerView;

	/**
	 * Looked up by the same id as passwordInput, so it refers to the same view; the show-password
	 * toggle works through this reference.
	 */
	private EditText passwordField;

	private ImageView showPasswordButton;

	/**
	 * Passed to setResult by finish(). It stays 0 unless a login completes, so the bind redirect
	 * on error 2121 also closes the screen with 0.
	 */
	private int resultCode=0;

	private LoadingView loadingView;

	/**
	 * Starts false to match the masked input type set in initViews and flips on each show_psw
	 * click, so the input type and icon alternate.
	 */
	private boolean passwordVisible=false;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the activity is already finishing after super.onCreate, setup stops here, so no
		// layout is inflated and no views are bound.
		if (isFinishing()) {
			return;
		}

		setContentView(R.layout.activity_nubia_account_login);

		setTitle(R.string.login);

		initViews();

	}

	/**
	 * Every clickable view is bound to this activity's onClick, which dispatches on the view id;
	 * the loading view is only shown and hidden by the login flows.
	 */
	private void initViews() {
		accountLoginTab = (TextView) findViewById(R.id.account_login);
		accountLoginTab.setOnClickListener(this);

		smsLoginTab = (TextView) findViewById(R.id.sms_login);
		smsLoginTab.setOnClickListener(this);

		passwordPanel = (LinearLayout) findViewById(R.id.password);
		smsPanel = (LinearLayout) findViewById(R.id.sms);

		userNameInput = (EditText) findViewById(R.id.user_name);
		passwordInput = (EditText) findViewById(R.id.user_password);
		// This is the same masked type the show_psw toggle restores, so the field starts hidden to
		// match passwordVisible = false.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		smsCodeInput = (EditText) findViewById(R.id.sms_code);
		sendSmsCodeView = (TextView) findViewById(R.id.send_sms_code);
		sendSmsCodeView.setOnClickListener(this);

		loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(this);

		weiboLoginView = (TextView) findViewById(R.id.weibologin);
		weiboLoginView.setOnClickListener(this);

		weixinLoginView = (TextView) findViewById(R.id.weixinlogin);
		weixinLoginView.setOnClickListener(this);

		forgetPasswordView = (TextView) findViewById(R.id.tx_forget_password);
		forgetPasswordView.setOnClickListener(this);

		registerView = (TextView) findViewById(R.id.register);
		registerView.setOnClickListener(this);

		passwordField = (EditText) findViewById(R.id.user_password);

		showPasswordButton = (ImageView) findViewById(R.id.show_psw);
		showPasswordButton.setOnClickListener(this);

		loadingView = (LoadingView) findViewById(R.id.loading);
	}

	/**
	 * 帐号密码登录
	 */
	private void loginWithPassword() {
		// Stops before validation when there is no network and shows a toast instead.
		if (!CommonUtils.isNetworkConnected(this)) {
			ToastUtil.showXToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
			return;
		}

		if(!validateInput()){
			return;
		}

		String username = userNameInput.getText().toString();
		String psw = passwordInput.getText().toString();

		// The last account is built from the username and the output of RsaCipher.encryptString on
		// the password. It is saved right after the request is sent, without waiting for the
		// response.
		LoginedAccount loginedAccount = new LoginedAccount();
		loginedAccount.setAccount(username);
		
		loginedAccount.setPassword(RsaCipher.getInstance().encryptString(psw));

		// An empty activeCode makes this a password request; loginWithSms does the reverse and
		// sends an empty password with the SMS code.
		loginRequest(username, psw, "");
		Account.INSTANCE.saveLastAccount(this, loginedAccount);
		
		showLoading();
	}

	/**
	 * 短信验证码登录
	 */
	private void loginWithSms() {
		// The checks run in order (empty phone, not a mobile number, empty code) and the first one
		// that fails shows a centered toast and returns; this path never calls showLoading.
		if (TextUtils.isEmpty(userNameInput.getText().toString())) {
			ToastUtil.showCenterToast(R.string.bind_phone_hint,Gravity.CENTER,Toast.LENGTH_SHORT);
			return;
		}

		if (!CommonUtils.isMobileNumber(userNameInput.getText().toString())) {
			ToastUtil.showCenterToast(R.string.section_register_by_mobile_number_error, Gravity.CENTER,Toast.LENGTH_SHORT);
			return;
		}

		if (TextUtils.isEmpty(smsCodeInput.getText().toString())) {
			ToastUtil.showCenterToast(R.string.verification_code_empty, Gravity.CENTER,Toast.LENGTH_SHORT);
			return;
		}

		loginRequest(userNameInput.getText().toString(),"",smsCodeInput.getText().toString());
	}

	/**
	 * Sends the access token, the openid and the numeric type turned into a string (type 2 becomes
	 * "2"); thirdPartyLogin has already shown the loading view.
	 */
	private void loginWithThirdParty(final ThirdLoginInfo thirdLoginInfo) {
		DataSourceProxy.getInstance().loginByThirdParty(new ResponseCallback(){

			@Override
			public void onComplete(Object loginResult,String errorMsg) {
				hideLoading();
				// A null result with no error only hides the loading view and leaves the screen
				// open.
				if(loginResult!=null){
					Account.INSTANCE.onLoginSuccess(loginResult, 1);
					// finish() sets this field as the result.
					resultCode = 1;
					ToastUtil.showXToast(R.string.login_success, Toast.LENGTH_SHORT);
					finish();
				}
			}
			
			@Override
			public void onError(AppException code,String errorMsg) {
				
				 // 错误码2121时跳转到帐号绑定页面
				 if(code.getCode()==2121)
				 {
                    Intent intent = new Intent(NubiaLoginActivity.this, BindNubiaAccountActivity.class);
                    NubiaLoginActivity.this.startActivity(intent);
                    finish();
				 }
				 else
				 {
					 ToastUtil.showCenterToast(code.getDescription(),Gravity.CENTER,Toast.LENGTH_SHORT);
				 }
				hideLoading();
			}
			
		},thirdLoginInfo.getAccess_token(),thirdLoginInfo.getOpenid(),"" +  thirdLoginInfo.getType());
		 								
	}

	/**
	 * Shared by password and SMS login; of psw and activeCode, the callers' checks make exactly
	 * one non-empty. A non-null token is recorded in Account, the result is set to 1 and the
	 * activity finishes, while onError hides the loading view and shows the server's description.
	 */
	private void loginRequest(final String username, final String psw, final String activeCode) {
		DataSourceProxy.getInstance().signIn(new ResponseCallback(){

			@Override
			public void onComplete(Object token, String errorMessage) {
				 if(token!=null)
				 {
					 Account.INSTANCE.onLoginSuccess(token, 1);
					 // Must be set before finish(), which sets this field as the result.
					 resultCode = 1;
					 ToastUtil.showXToast(R.string.login_success, Toast.LENGTH_SHORT);
					 finish();
				 }
				// Runs after finish() as well, and also when the token is null, so a null token
				// does not leave the spinner showing.
				hideLoading();
			}

			@Override
			public void onError(AppException code, String errorMessage) {
				 hideLoading();
				ToastUtil.showCenterToast(code.getDescription(), Gravity.CENTER,Toast.LENGTH_SHORT);
			}
				
		},username,psw,activeCode);
	}
	
	private void showLoading() {
		loadingView.showLoading();
	}
	
	/**
	 * Reached from both response callbacks, from onDestroy and from the fragment-independent
	 * third-party flow.
	 */
	public synchronized void hideLoading() {
		loadingView.hide();
	}
	
	/**
	 * Prefills only the username from the saved account and leaves the stored password out of the
	 * field. It runs only from onRestoreInstanceState, which the platform calls when the activity
	 * is recreated with saved state.
	 */
	public void restoreLastAccount()
	{
		LoginedAccount lastAccount = Account.INSTANCE.getLastAccount(this);
		if(lastAccount!=null && lastAccount.getAccount().length()>0)
		{
			userNameInput.setText(lastAccount.getAccount());
			LogUtils.debugWithTag("devtag", "last account restored");
		}
	}

	@Override
	public void finish() {
		// setResult has to come before super.finish() for the result to reach the calling
		// activity.
		setResult(resultCode);
		super.finish();
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every activity result on to ThirdLoginManager, so the authorization that doAuth
		// started with this activity can complete and invoke its LoginCallback.
		ThirdLoginManager.INSTANCE.onAuthResult(requestCode, resultCode,data);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		switch (id) {
			case R.id.account_login:
				loginMode = 1;
				accountLoginTab.setTextColor(Color.RED);
				smsLoginTab.setTextColor(Color.BLACK);
				passwordPanel.setVisibility(View.VISIBLE);
				smsPanel.setVisibility(View.GONE);
				forgetPasswordView.setVisibility(View.VISIBLE);
				registerView.setVisibility(View.VISIBLE);
				// In password mode the account can be a phone number or an email address, so the
				// hint lists both and the forgot-password and register links are shown.
				userNameInput.setHint("手机号 / 邮箱");
				break;  
			case R.id.sms_login:
				loginMode = 2;
				smsLoginTab.setTextColor(Color.RED);
				accountLoginTab.setTextColor(Color.BLACK);
				smsPanel.setVisibility(View.VISIBLE);
				passwordPanel.setVisibility(View.GONE);
				forgetPasswordView.setVisibility(View.GONE);
				registerView.setVisibility(View.GONE);
				// SMS mode takes only a phone number, so the hint narrows and the password-related
				// links are hidden.
				userNameInput.setHint("手机号");
				break;
			case R.id.login:
				if (loginMode == 1) {
					loginWithPassword();
				} else {
					loginWithSms();
				}
				// The keyboard closes after dispatch, whether or not validation passed.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制关闭键盘
				break;
			case R.id.send_sms_code:
				sendSmsCode();
				break;
			case R.id.weibologin:
				// Each button passes its own type to thirdPartyLogin: 1 for weibologin and 2 for
				// weixinlogin.
				thirdPartyLogin(1);
				break;
			case R.id.weixinlogin:
				thirdPartyLogin(2);
				break;
			case R.id.tx_forget_password:
				startActivity(new Intent(this, ForgetPswActivity.class));
				HashMap<String,String> map = new HashMap<>();
				map.put("key_forget_psw","forget_psw");
				// The click is also reported to AnalyticsHelper as the event forget_psw.
				AnalyticsHelper.trackEvent(AppContext.getContext(), "forget_psw", map);
				break;
			case R.id.register:
				startActivity(new Intent(this, RegisterActivity.class));
				break;
				
			case R.id.show_psw:
				// The first click reveals the text, because passwordVisible starts false; each
				// click sets the input type and the matching eye icon.
				if(!passwordVisible)
				{
					passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					showPasswordButton.setImageResource(R.drawable.ns_passwd_see);
					
				}
				else
				{
					passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					showPasswordButton.setImageResource(R.drawable.ns_passwd_hide);
					
				}
				// Puts the cursor back at the end of the text after the input type changes.
				Editable etable = passwordField.getText();
				if(etable!= null)
				{
					Selection.setSelection(etable, etable.length());
				}
				passwordVisible = !passwordVisible;
				break;
		}
	}


	/**
	 *  第三方授权登录
	 *
	 * @param type
	 */
		public void thirdPartyLogin(int type)
		{
			ThirdLoginManager.INSTANCE.doAuth(type, this,
					new LoginCallback() {

						@Override
						public void onLogin(ThirdLoginInfo thirdLoginInfo) {
							ToastUtil.showXToast("登录成功", Toast.LENGTH_SHORT);
							Account.INSTANCE.saveAccountThirdLoginInfo(thirdLoginInfo);									
							NubiaLoginActivity.this.showLoading();
							loginWithThirdParty(thirdLoginInfo);
						}
						
					});
		}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
    	// Hides the loading view so it does not outlive the activity.
    	hideLoading();
    }

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
        // Runs after super, so the saved username replaces whatever text the framework restored
        // into the field.
        restoreLastAccount();
	}

 	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so a login completed elsewhere while this screen was hidden
		// also closes it with result 1.
		if(Account.INSTANCE.getLoginStatus())
		{
			this.resultCode = 1;
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}
	
    private void sendSmsCode() {
        if (TextUtils.isEmpty(userNameInput.getText().toString())) {
            ToastUtil.showCenterToast(R.string.bind_phone_hint, Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }
        if (!CommonUtils.isMobileNumber(userNameInput.getText().toString())) {
            ToastUtil.showCenterToast(R.string.section_register_by_mobile_number_error, Gravity.CENTER, Toast.LENGTH_SHORT);
            return;
        }

        // Runs the same phone checks as loginWithSms, then asks the client to send a code; the
        // response only decides which toast appears.
        ShopInitializer.getClient(this).requestSmsCode(userNameInput.getText().toString(), 17, new ResultCallback<ApiResponse>() {
            @Override
            public void onResult(ApiResponse response) {
                if (response.getErrorCode() == 0) {
                    ToastUtil.showCenterToast(R.string.verification_code_success, Gravity.CENTER, Toast.LENGTH_SHORT);
                } else {
                	String message;
                	// Error 2015 gets a fixed message that the phone number is not registered; any
                	// other error shows the server's message.
                	if(response.getErrorCode() == 2015)
                	{
                		message = "手机号未注册";
                	}
                	else
                	{
                		message = response.getErrorMessage();
                	}
                    ToastUtil.showCenterToast(message, Gravity.CENTER, Toast.LENGTH_LONG);
                }
            }
        });
    }  
    
    /**
     * The first failing check wins: empty username, empty password, password shorter than 6, then
     * a username made only of spaces. A tipId of 0 means no problem, since resource ids are never
     * 0. For example, username "   " with password "abc" fails on length, so the all-space message
     * appears only once the password has 6 or more characters.
     */
    private boolean validateInput() {
        int tipId = 0;
        if (userNameInput.getText().toString().length() == 0) {
            tipId = R.string.user_name_empty;
        } else if (passwordInput.getText().toString().length() == 0) {
            tipId = R.string.password_null;
        } else if (passwordInput.getText().toString().length() < 6&&passwordInput.getText().toString().length()>0) {
            tipId = R.string.password_length_short;
        }else if(userNameInput.getText().toString().trim().length() == 0 ){//全格处理
        	tipId = R.string.all_space_invalid;
        }

        if (tipId != 0) {
            ToastUtil.showXToast(tipId, Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }  
    
    // 通过反射读取processState，找出处于前台顶层的进程
    private String getForegroundProcessName() {
        Field field = null;
        try {
            field = ActivityManager.RunningAppProcessInfo.class.getDeclaredField(
                    "processState");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo foregroundProcess = null;

        for (int p = 0; p < procList.size(); p++) {
            ActivityManager.RunningAppProcessInfo info = procList.get(p);

            if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Integer procstatus = null;
                try {
                    procstatus = field.getInt(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (procstatus != null &&
                        procstatus == 2) {
                    foregroundProcess = info;
                    break;
                }
            }
        }

        return foregroundProcess == null ? null : foregroundProcess.processName;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // When no process qualifies, a long toast announces that the app has gone to the
        // background.
        LogUtils.verboseWithTag(TAG, "life" + getForegroundProcessName());
        if (getForegroundProcessName() == null) {
            ToastUtil.showXToast("示例应用已切换到后台",
                    Toast.LENGTH_LONG);
        }
    }
    
	   /**
	    * Only logs what arrives: the class of the result, plus its text for String or JSONObject
	    * values; other types return after the class is logged.
	    */
	   private IUiListener loginListener = new IUiListener() {
	        @Override
	        public void onComplete(Object jsonObj) {
	          LogUtils.warnWithTag(TAG," onComplete:"+jsonObj.getClass().getName()+"   "+jsonObj.getClass().getSimpleName());
	         if(jsonObj instanceof String){
	        	 LogUtils.warnWithTag(TAG,(String)jsonObj);
	         }else if(jsonObj instanceof JSONObject){
	        	 LogUtils.warnWithTag(TAG,((JSONObject)jsonObj).toString());
	         }else{
	        	 return;
	         }
	        }

	        @Override
	        public void onWarning(int code) {

	        }

	        @Override
	        public void onError(UiError error) {
	        	  LogUtils.warnWithTag(TAG,"onError");
	        }

	        @Override
	        public void onCancel() {
	        	  LogUtils.warnWithTag(TAG,"onCancel");
	        }
	    };	  
}
