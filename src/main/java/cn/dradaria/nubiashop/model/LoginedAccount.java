/*
 * Plain bean that holds an account string and a password string through getters and setters, with
 * no validation of either.
 */
package cn.dradaria.nubiashop.model;

public class LoginedAccount {

    private String mAccount;
    private String mPassword;

    public String getAccount() {
        return mAccount;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setAccount(String account) {
        this.mAccount = account;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

}
