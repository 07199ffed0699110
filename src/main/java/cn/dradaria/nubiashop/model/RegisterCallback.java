/*
 * Declares two listener contracts for registration. One reports whether the account exists,
 * success with an AccountInfo, or an error text; the other reports the outcome of checking a code.
 */
package cn.dradaria.nubiashop.model;

public class RegisterCallback {
	
	public interface registerCallBack {
	    public void isAccountExists(final boolean exists);
	    public void registerSuccess(AccountInfo accountInfo);
	    public void registerError(String error);
	}
	
	public interface verifyCodeCallBack {
	    public void verifySuccess();
	    public void verifyIdRegistered(String error,int Typeid);
	    public void verifyError(String error);
	}

}
