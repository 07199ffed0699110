/*
 * Login listener with five outcomes: success with an AccountInfo, an error message, authorization
 * success, shop login and cancellation.
 */
package cn.dradaria.nubiashop.model;

public interface ILoginCallback {

    public void loginSuccess(AccountInfo account);

    public void loginError(String msg);
    
    public void authorizeSuccess();
    
    public void loginShop();
    
    public void loginCancel();
}
