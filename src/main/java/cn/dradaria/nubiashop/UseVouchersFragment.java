/*
 * Lets the user enter a decimal voucher amount and checks it against the max_vouchers argument. A
 * valid amount goes to a VouchersSubmitListener on the parent fragment or host activity. The field
 * starts filled with the maximum. onClick parses it and validates it with checkInputValid, and on
 * success hides the soft keyboard and notifies the listener.
 */
package cn.dradaria.nubiashop;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.dradaria.nubiashop.utils.LogUtils;

import app.ui2.ToastUtil;

public class UseVouchersFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = UseVouchersFragment.class.getSimpleName();
	private EditText inputView;
	private float maxVouchers;
	private VouchersSubmitListener listener = null;
	private Button submitButton;

	public interface VouchersSubmitListener {
		void onVoucherSubmitted(float value);
	}

	/**
	 * Compares with a 1e-6 tolerance. Amounts under 0.000001, zero and negatives included, fail,
	 * and an amount may exceed maxVouchers by up to 1e-6 and still pass. E.g. with max 50.0, 50.0
	 * passes and 50.01 fails.
	 */
	private boolean checkInputValid(float number) {
		LogUtils.debugWithTag(TAG, "checkInputValid->number:" + number + " mMax:" + this.maxVouchers);
		if (number < 1.0E-6) {
			ToastUtil.showXToast(AppContext.getAppResources().getString(R.string.input_invalid_vouchers),
					Toast.LENGTH_SHORT);
			return false;
		} else if (number - this.maxVouchers > 1.0E-6) {
			ToastUtil.showXToast(AppContext.getAppResources().getString(R.string.beyond_max_number_vouchers),
					Toast.LENGTH_SHORT);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The field is cleared after a valid amount or a parse failure and left as typed when
	 * checkInputValid rejects it; a parse failure also logs the exception message.
	 */
	@Override
	public void onClick(View v) {
		Boolean checkValid = Boolean.valueOf(false);
		boolean inputFailed = false;
		String inputVouchers = this.inputView.getText().toString();
		try {
			if (TextUtils.isEmpty(inputVouchers)) {
				ToastUtil.showXToast(AppContext.getAppResources().getString(R.string.please_input_vouchers),
						Toast.LENGTH_SHORT);
			} else {
				float bean = Float.valueOf(inputVouchers).floatValue();
				checkValid = Boolean.valueOf(checkInputValid(bean));
				if (this.listener != null && checkValid.booleanValue()) {
					((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(this.inputView.getWindowToken(), 0);
					this.listener.onVoucherSubmitted(bean);
				}
			}
		} catch (Exception exception) {
			LogUtils.infoWithTag(TAG, "exception:" + exception.getMessage());
			ToastUtil.showXToast(AppContext.getAppResources().getString(R.string.invalid_input),
					Toast.LENGTH_SHORT);
			inputFailed = true;
		} finally {
			// a rejected input is cleared as well
			if (inputFailed || checkValid.booleanValue()) {
				this.inputView.setText("");
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getParentFragment() instanceof VouchersSubmitListener) {
			this.listener = (VouchersSubmitListener) getParentFragment();
		} else if (activity instanceof VouchersSubmitListener) {
			this.listener = (VouchersSubmitListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getFloat gives 0 when max_vouchers is absent, and then any amount above 1e-6 fails the
		// maximum check.
		this.maxVouchers = getArguments().getFloat("max_vouchers");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.use_vouchers_layout, null);
		this.inputView = (EditText) v.findViewById(R.id.input_number);
		// Prefilling with the maximum, shown as e.g. 50.0, means submitting the field untouched
		// passes the full allowed amount to the listener.
		this.inputView.setText(String.valueOf(this.maxVouchers));
		this.submitButton = (Button) v.findViewById(R.id.submit);
		this.submitButton.setOnClickListener(this);
		return v;
	}
}
