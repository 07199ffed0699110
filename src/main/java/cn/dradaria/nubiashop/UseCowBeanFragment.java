/*
 * Lets the user enter a whole number of beans and checks it against a maximum taken from the
 * max_cowbeans argument in onCreate. A valid number goes to a CowBeanSubmitListener found on the
 * parent fragment or host activity. The submit button runs onClick, which parses the text and
 * validates it with checkInputValid. On success it hides the soft keyboard, notifies the listener
 * and logs a use_cowbean analytics event.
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

import java.util.HashMap;
import java.util.Map;

public class UseCowBeanFragment extends Fragment implements View.OnClickListener {

	public interface CowBeanSubmitListener {
		void onBeanSubmitted(int number);
	}

	private int maxBeans;
	private EditText inputView;
	private CowBeanSubmitListener listener = null;
	private Button submitButton;

	/**
	 * Rejects zero, numbers above maxBeans and odd numbers, in that order, toasting the first rule
	 * broken. E.g. with maxBeans 100, 0 and 102 fail, 7 fails as odd, and 40 passes.
	 */
	private boolean checkInputValid(int number) {
		LogUtils.debugWithTag("UseCowBeanFragment", "checkInputValid->number:" + number + " mMax:" + this.maxBeans);
		if (number == 0) {
			ToastUtil.showXToast(AppContext.getAppResources().getString(R.string.input_invalid),
					Toast.LENGTH_SHORT);
			return false;
		} else if (number > this.maxBeans) {
			ToastUtil.showXToast(AppContext.getAppResources().getString(R.string.beyond_max_number),
					Toast.LENGTH_SHORT);
			return false;
		} else if (number % 2 != 0) {
			ToastUtil.showXToast(AppContext.getAppResources().getString(R.string.please_input_even_number),
					Toast.LENGTH_SHORT);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The finally block clears the field after a valid number, even with no listener attached, or
	 * after a parse failure. It leaves the field as typed when checkInputValid rejects the number.
	 */
	@Override
	public void onClick(View v) {
		Boolean checkValid = Boolean.valueOf(false);
		boolean inputFailed = false;
		String inputCowBeans = this.inputView.getText().toString();

		try {
			if (TextUtils.isEmpty(inputCowBeans)) {
				ToastUtil.showXToast(AppContext.getAppResources().getString(R.string.please_input_bean),
						Toast.LENGTH_SHORT);
			} else {
				// Integer.valueOf throws for text such as 12a or a value past int range. The catch
				// also covers failures in the listener or analytics calls and shows the same
				// invalid_input toast.
				int bean = Integer.valueOf(inputCowBeans).intValue();
				checkValid = Boolean.valueOf(checkInputValid(bean));
				if (this.listener != null && checkValid.booleanValue()) {
					((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(this.inputView.getWindowToken(), 0);
					this.listener.onBeanSubmitted(bean);
					Map<String, String> eventlabel = new HashMap<String, String>();
					eventlabel.put("use_cowbean", bean + "");
					AnalyticsHelper.trackEvent(AppContext.getContext(), "use_cowbean", eventlabel);
				}

			}
		} catch (Exception exception) {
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
		if (getParentFragment() instanceof CowBeanSubmitListener) {
			this.listener = (CowBeanSubmitListener) getParentFragment();
		} else if (activity instanceof CowBeanSubmitListener) {
			this.listener = (CowBeanSubmitListener) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.listener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInt gives 0 when max_cowbeans is absent, and then every positive number fails the
		// maximum check.
		this.maxBeans = getArguments().getInt("max_cowbeans");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.usecowbean_layout, null);
		this.inputView = (EditText) v.findViewById(R.id.input_number);
		this.submitButton = (Button) v.findViewById(R.id.submit);
		this.submitButton.setOnClickListener(this);
		return v;
	}
}
