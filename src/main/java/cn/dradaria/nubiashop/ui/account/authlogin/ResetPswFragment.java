/*
 * Collects a new password twice for a reset flow. newInstance stores the active code, the account
 * and a type in the arguments, and onCreate maps that type to a VerifyType. The reset button
 * checks both fields, branches by VerifyType into the email or phone reset method and then shows
 * the loading view. resetHandler hides the loading view for messages 2, 3 and 4 and shows a
 * success toast for 1.
 */
package cn.dradaria.nubiashop.ui.account.authlogin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.ui2.ToastUtil;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.LogUtils;
import cn.dradaria.nubiashop.view.LoadingView;

public class ResetPswFragment extends Fragment implements View.OnClickListener{
    /**
     * @Description : verify type code.
     */
    VerifyCodeFragment.VerifyType verifyType = VerifyCodeFragment.VerifyType.FORGET_EMAIL_PSW;

    private EditText newPasswordInput, confirmPasswordInput;
    
    private Button resetButton;

    private View rootView;

    private LoadingView loadingView;
    
    /**
     * Checks the first field for empty or fewer than 6 characters, then the second field the same
     * way, then equality, and stops at the first failure. For example, "abcdef" and "abcdeg" pass
     * both length checks and fail with psw_not_same.
     */
    private boolean validateInputs() {
        String password1, password2;
        password1 = newPasswordInput.getText().toString();
        password2 = confirmPasswordInput.getText().toString();
        
        if(TextUtils.isEmpty(password1)) {
            ToastUtil.showXToast(R.string.password_null,Toast.LENGTH_SHORT);
            return false;
        }
        if(password1.length() < 6) {
            ToastUtil.showXToast(R.string.password_length_short,Toast.LENGTH_SHORT);
            return false;
        }
        if(TextUtils.isEmpty(password2)) {
            ToastUtil.showXToast(R.string.password_null,Toast.LENGTH_SHORT);
            return false;
        }
        if(password2.length() < 6) {
            ToastUtil.showXToast(R.string.password_length_short,Toast.LENGTH_SHORT);
            return false;
        }
        
        if(!password1.equals(password2)) {
            ToastUtil.showXToast(R.string.psw_not_same,Toast.LENGTH_SHORT);
            return false;
        }
        
        return true;
    }  
    
    private void readVerifyType() {
        // Relies on the arguments set by newInstance; a missing "type" reads as 0 and keeps the
        // default.
        int type = getArguments().getInt("type");
        if (type == 1) {
            verifyType = VerifyCodeFragment.VerifyType.REGISTER;
        } else if (type == 2) {
            verifyType = VerifyCodeFragment.VerifyType.FORGET_PHONE_PSW;
        } else if (type == 3) {
            verifyType = VerifyCodeFragment.VerifyType.FORGET_EMAIL_PSW;
        } else {
            return;
        }
    }

    /**
     * activecode and account are stored alongside type, but this class reads only type.
     */
    public static ResetPswFragment newInstance(String activeCode, String account, int type) {
        ResetPswFragment fragment = new ResetPswFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activecode",activeCode);
        bundle.putString("account", account);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    private View createView(LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.fragment_reset_psw, container, false);
        newPasswordInput = (EditText) layout.findViewById(R.id.reset_psw_et1);
        confirmPasswordInput = (EditText) layout.findViewById(R.id.reset_psw_et2);
        newPasswordInput.requestFocus();
        resetButton = (Button) layout.findViewById(R.id.reset_btn);
        resetButton.setOnClickListener(this);
        loadingView = (LoadingView) layout.findViewById(R.id.loading);
        return layout;
    }
    private void resetPasswordByEmail()
    {
    }
    
    private void resetPasswordByPhone()
    {
    }

    private void showLoading() {
        loadingView.showLoading();
    }

    public void hideLoading() {
        loadingView.hide();
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.reset_btn:
                if (validateInputs()) {
                	// Type 1 (REGISTER) matches neither branch, so for it only the loading view is
                	// shown.
                	if(verifyType==VerifyCodeFragment.VerifyType.FORGET_EMAIL_PSW)
                	{
                		resetPasswordByEmail();
                	}
                	else if(verifyType== VerifyCodeFragment.VerifyType.FORGET_PHONE_PSW)
                	{
                		resetPasswordByPhone();
                	}
                    showLoading();
                }
                break;
            default:
                break;
        }
        
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readVerifyType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; on later calls it is first removed from its old
        // parent, because a view can have only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = createView(inflater, container);
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the loading view on detach so it is not left showing when the fragment is reused.
        hideLoading();
    }
    
    /**
     * Message 1 only shows the success toast and leaves the loading view up; 2 and 4 hide it, and
     * 3 hides it and logs.
     */
    Handler resetHandler = new Handler(){
    	
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.showXToast(R.string.reset_pwd_success, Toast.LENGTH_SHORT);
				break;				
			case 2:
			case 4:
				hideLoading();
				break;
			case 3:
                hideLoading();
                LogUtils.verboseWithTag("devtag", "login succ  ");
				break;
			default:
				break;
			}
		};
		
	};
}
