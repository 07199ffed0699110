/*
 * Carries an open id, an access token and an int type for a third-party login; the only
 * constructor takes all three, and setters can replace each one afterwards.
 */
package cn.dradaria.nubiashop.gson;

public class ThirdLoginInfo {
    private String openid;
    private String access_token;
    private int type;

    /**
     * Assigns each argument directly, so null strings are kept as given.
     */
    public ThirdLoginInfo(String openId, String accessToken, int TYPE) {
        openid = openId;
        access_token = accessToken;
        type = TYPE;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public int getType() {
        return type;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setType(int type) {
        this.type = type;
    }
}
