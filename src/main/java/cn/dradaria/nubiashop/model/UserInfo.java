/*
 * Holds a user's account details as nine strings (token id, uid, user number, area, nickname,
 * mobile, email, user name and avatar), each read and written through its own getter and setter.
 */
package cn.dradaria.nubiashop.model;

public class UserInfo {
    /**
     * No field is validated or trimmed: every setter stores its argument as given, null included,
     * and every field is null until set, so readers of any value must handle null.
     */
    private String mTokenId;
    private String mUid;
    private String mUserNo;
    private String mArea;
    private String mNickName;
    private String mMobile;
    private String mEmail;
    private String mUserName;
    private String mAvatar;

    public String getArea() {
        return mArea;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getMobile() {
        return mMobile;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getTokenId() {
        return mTokenId;
    }

    public String getUid() {
        return mUid;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getUserNo() {
        return mUserNo;
    }

    public void setArea(String area) {
        this.mArea = area;
    }

    public void setAvatar(String avatar) {
        this.mAvatar = avatar;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public void setMobile(String mobile) {
        this.mMobile = mobile;
    }

    public void setNickName(String nickName) {
        this.mNickName = nickName;
    }

    public void setTokenId(String tokenId) {
        this.mTokenId = tokenId;
    }

    public void setUid(String uid) {
        this.mUid = uid;
    }

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public void setUserNo(String userNo) {
        this.mUserNo = userNo;
    }
}
