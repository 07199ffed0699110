/*
 * Lets a signed-in user replace the account's phone number in two steps: sendVerifyCode checks the
 * number and requests an SMS code, then submitPhoneChange checks every input and sends the number
 * and the typed code to the shop client. Both requests carry the token from Account.INSTANCE and
 * the verifyCode string read from the launching intent. A successful change shows a toast and logs
 * out, and logoutCallback then sets result code 4 and closes the screen. After a code is sent,
 * CountdownTimer disables the send button and counts down for COUNT_DOWN_TIME seconds, and
 * onDestroy cancels it.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.INormalCallback;

import shop.init.ErrorMessageMapper;
import shop.init.ShopInitializer;
import app.endpoint.ShopEndpoints;
import app.result.ApiResponse;
import app.ui2.ToastUtil;
import util.ResultCallback;

/**
*
* @Description 修改手机号码
*/
public class ModifyPhoneNumberActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * Seconds the send-code button stays disabled; startCountdown turns this into 60000 ms with
	 * 1000 ms ticks.
	 */
	private static final int COUNT_DOWN_TIME = 60;
	private EditText inputPhoneNumber;
	private EditText inputIdentifyingCode;
	private CheckBox authorize;
	private TextView userProtocol;
	private TextView privacyPolicy;
	private Button validateButton;
	private Button cancleButton;
	private Button confirmButton;
	/**
	 * Replaced in onCreate by the account_verify_code extra and sent unchanged with both the code
	 * request and the change request.
	 */
	private String verifyCode = "";
	private CountdownTimer countdownTimer;
	/**
	 * Passed to the logout that follows a successful change; only success acts, returning result
	 * code 4 to the caller and finishing, while a logout error leaves the screen open.
	 */
	private INormalCallback logoutCallback = new INormalCallback() {
		@Override
		public void onError(String message) {

		}

		@Override
		public void onSuccess() {
			setResult(4);
			finish();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.chagne_uesr_phone);
		setContentView(R.layout.modify_phone_number);
		Intent endpoint = getIntent();
		// If the intent has no such extra, getStringExtra returns null, which replaces the empty
		// default.
		verifyCode = endpoint
				.getStringExtra("account_verify_code");

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the button lets a late send-code response see that the screen is gone and skip
		// the countdown; cancelling the timer stops its ticks from writing to the nulled button.
		validateButton = null;
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}

	private void initViews() {
		inputPhoneNumber = (EditText) findViewById(R.id.input_phone_number);
		inputIdentifyingCode = (EditText) findViewById(R.id.input_identifying_code);

		userProtocol = (TextView) findViewById(R.id.user_protocol);
		userProtocol.setOnClickListener(this);
		privacyPolicy = (TextView) findViewById(R.id.privacy_policy);
		privacyPolicy.setOnClickListener(this);
		validateButton = (Button) findViewById(R.id.get_identifying_code);
		validateButton.setOnClickListener(this);

		authorize = (CheckBox) findViewById(R.id.authorize);

		cancleButton = (Button) findViewById(R.id.btn_cancel);
		cancleButton.setOnClickListener(this);

		confirmButton = (Button) findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
	}

	/**
	 * 打开超链接
	 */
	private void openUserProtocol() {
		try {
			Intent intent = new Intent(this, WebActivity.class);
			// The agreement page opens in WebActivity with a fixed title, while openPrivacyPolicy
			// passes no title.
			intent.putExtra("load_url", "https://account.shop.example/res/html/agreement.html");
			intent.putExtra("title", "商城用户协议");
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * 打开隐私政策
	 */
	private void openPrivacyPolicy() {
		try {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("load_url", ShopEndpoints.privacyPath);
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	private void submitPhoneChange() {
		// validateInput returns true when a check failed, after it has shown its toast, so the
		// request runs only when every field passes.
		if (!validateInput()) {
			String tokenId = Account.INSTANCE.getTokenId();
			String modifyPhoneNumber = inputPhoneNumber.getText()
					.toString();
			String updateIdentifyCode = inputIdentifyingCode.getText()
					.toString();
			ShopInitializer.getClient(this).changePhone(tokenId, modifyPhoneNumber, verifyCode,
					updateIdentifyCode, new ResultCallback<ApiResponse>() {
						@Override
						public void onResult(ApiResponse result) {
							// Code 0 means the number was changed; the logout that follows
							// finishes the flow through logoutCallback.
							if (result.getCode() == 0) {
								ToastUtil.showCenterToast(
										R.string.chagne_uesr_phone_success,
										Gravity.CENTER, Toast.LENGTH_SHORT);
								Account.INSTANCE
										.logoutNubiaShop(logoutCallback);

							} else {
								// Any other code is turned into text by ErrorMessageMapper and
								// shown as a long toast; the screen stays open so the user can
								// retry.
								String message = ErrorMessageMapper
										.toErrorMessage(result.getCode(),
												R.string.password_error);
								ToastUtil.showCenterToast(message, Gravity.CENTER,
										Toast.LENGTH_LONG);
							}
						}

					});
		}
	}

	/**
	 * Checks in order and stops at the first failure with one toast: empty number, number not
	 * exactly 11 characters, empty code, agreement box unchecked. Returns true on failure and
	 * false when all pass; e.g. 1380013 is not empty but fails the length check.
	 */
	private boolean validateInput() {
		int warnMsgId = 0;
		if (TextUtils.isEmpty(inputPhoneNumber.getText().toString())) {
			warnMsgId = R.string.bind_phone_hint;
			ToastUtil.showCenterToast(warnMsgId, Gravity.CENTER,
					Toast.LENGTH_SHORT);
			return true;
		} else if (inputPhoneNumber.getText().toString().length() != 11) {
			warnMsgId = R.string.section_register_by_mobile_number_error;
			ToastUtil.showCenterToast(warnMsgId, Gravity.CENTER,
					Toast.LENGTH_SHORT);
			return true;
		} else if (TextUtils.isEmpty(inputIdentifyingCode.getText().toString())) {
			warnMsgId = R.string.verification_code_empty;
			ToastUtil.showCenterToast(warnMsgId, Gravity.CENTER,
					Toast.LENGTH_SHORT);
			return true;
		} else if (!authorize.isChecked()) {
			warnMsgId = R.string.nubia_authorize;
			ToastUtil.showCenterToast(warnMsgId, Gravity.CENTER,
					Toast.LENGTH_SHORT);
			return true;
		}
		return false;
	}

	/**
	 * Drives the send-code button label: each tick shows the whole seconds left, and onFinish
	 * re-enables the button and sets its text back.
	 */
	class CountdownTimer extends CountDownTimer {
		public CountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			validateButton.setEnabled(true);
			validateButton.setText(R.string.next);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 45300 ms left shows 45秒.
			validateButton.setText(millisUntilFinished / 1000L + "秒");
		}
	}

	private void startCountdown(int duration) {
		// A new timer is built on every call; the caller cancels any earlier one first so two
		// timers never write to the button.
		countdownTimer = new CountdownTimer(1000L * duration, 1000L);
		countdownTimer.start();
	}

	private void sendVerifyCode() {
		// Same number checks as validateInput, without the code and agreement checks, since no
		// code has been sent yet.
		if (TextUtils.isEmpty(inputPhoneNumber.getText().toString())) {
			ToastUtil.showCenterToast(R.string.bind_phone_hint,
					Gravity.CENTER, Toast.LENGTH_SHORT);
		} else if (inputPhoneNumber.getText().toString().length() != 11) {
			ToastUtil.showCenterToast(
					R.string.section_register_by_mobile_number_error,
					Gravity.CENTER, Toast.LENGTH_SHORT);
		} else {
			String tokenId = Account.INSTANCE.getTokenId();
			String phoneNumber = inputPhoneNumber.getText()
					.toString();
			ShopInitializer.getClient(this).requestVerifyCode(tokenId, phoneNumber, verifyCode,
					new ResultCallback<ApiResponse>() {

						@Override
						public void onResult(ApiResponse result) {
							if (result.getCode() == 0) {
								ToastUtil.showCenterToast(
										R.string.verification_code_success,
										Gravity.CENTER, Toast.LENGTH_SHORT);
								// Cancelling first means a second successful request restarts the
								// count from 60.
								if (countdownTimer != null) {
									countdownTimer.cancel();
								}
								// validateButton is null only after onDestroy, so a response that
								// arrives after the screen closed skips the countdown.
								if (validateButton != null) {
									startCountdown(COUNT_DOWN_TIME);
									validateButton.setEnabled(false);
								}

							} else {
								String message = ErrorMessageMapper
										.toErrorMessage(result.getCode(),
												R.string.password_error);
								ToastUtil.showCenterToast(message, Gravity.CENTER,
										Toast.LENGTH_LONG);
							}
						}
					});
		}
	}

	@Override
	public void onClick(View view) {
		// Routes each view registered in initViews; the cancel button closes the screen without
		// setting a result.
		switch (view.getId()) {
		case R.id.user_protocol: {
			openUserProtocol();
			break;
		}
		case R.id.privacy_policy: {
			openPrivacyPolicy();
			break;
		}
		case R.id.get_identifying_code: {
			try {
				sendVerifyCode();
			} catch (Exception e) {
			}
			;
			break;
		}
		case R.id.btn_cancel: {
			finish();
			break;
		}
		case R.id.btn_confirm: {
			try {
				submitPhoneChange();
			} catch (Exception e) {
			}
			break;
		}

		default:
			break;
		}
	}

}
