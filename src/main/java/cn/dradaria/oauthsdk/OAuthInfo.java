/*
 * Serializable holder of OAuth request settings: client id, client key, redirect URI, response
 * type, scope, state and whether to skip the confirmation page. Instances come only from Builder,
 * because the constructor is private, and the Builder's fields are copied in at build time.
 * Chaining setters on the instance let fields change afterwards, and nothing validates any value.
 */
package cn.dradaria.oauthsdk;

import java.io.Serializable;

public class OAuthInfo implements Serializable {

    /**
     * Fixed at 1; changing it makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String            mClientId;
    private String            mClientKey;
    private String            mRedirectUri;
    private String            mResponseType;
    /**
     * The constructor overwrites this empty default with Builder.mScope, which stays null unless
     * setScope was called. A built instance therefore has a null scope by default.
     */
    private String            mScope           = "";

    private String            mState;

    /**
     * Defaults to false in both Builder and this class unless setSkipConfirm is called.
     */
    private boolean           mSkipConfirm;

    /**
     * 获取Client Id
     */
    public String getClientId() {
        return mClientId;
    }

    /**
     * 获取Client Key
     */
    public String getClientKey() {
        return mClientKey;
    }

    /**
     * 获取Redirect Uri
     */
    public String getRedirectUri() {
        return mRedirectUri;
    }

    /**
     * 获取Response Type
     */
    public String getResponseType() {
        return mResponseType;
    }

    /**
     * 获取Scope
     */
    public String getScope() {
        return mScope;
    }

    /**
     * 是否跳过确认页面
     */
    public boolean getSkipConfirm() {
        return mSkipConfirm;
    }

    /**
     * 获取State
     */
    public String getState() {
        return mState;
    }

    /**
     * 设置Client Id
     */
    public OAuthInfo setClientId(String clientID) {
        // Each setter returns this so calls chain, for example new
        // OAuthInfo.Builder().build().setScope(s).setState(t).
        this.mClientId = clientID;
        return this;
    }

    /**
     * 设置Client Key
     */
    public OAuthInfo setClientKey(String clientKy) {
        this.mClientKey = clientKy;
        return this;
    }

    /**
     * 设置Redirect Uri
     */
    public OAuthInfo setRedirectUri(String redirectUri) {
        this.mRedirectUri = redirectUri;
        return this;
    }

    /**
     * 设置Response type
     */
    public OAuthInfo setResponseType(String responseType) {
        this.mResponseType = responseType;
        return this;
    }

    /**
     * 设置作用域
     */
    public OAuthInfo setScope(String scope) {
        this.mScope = scope;
        return this;
    }

    /**
     * 是否跳过确认页面
     */
    public OAuthInfo setSkipConfirm(boolean skipConfirm) {
        this.mSkipConfirm = skipConfirm;
        return this;
    }

    /**
     * 设置State
     */
    public OAuthInfo setState(String state) {
        this.mState = state;
        return this;
    }

    /**
     * 私有构造，由Builder的值初始化
     */
    private OAuthInfo(Builder builder) {
        // Copies every Builder field without keeping the Builder, so later Builder changes do not
        // affect this instance.
        this.mClientId = builder.mClientId;
        this.mClientKey = builder.mClientKey;
        this.mRedirectUri = builder.mRedirectUri;
        this.mResponseType = builder.mResponseType;
        this.mScope = builder.mScope;
        this.mState = builder.mState;
        this.mSkipConfirm = builder.mSkipConfirm;
    }

    /**
     * Each setter overwrites its field and returns the Builder. build may be called more than
     * once, and each call gives a new instance holding the current values.
     */
    public static class Builder {
        private String  mClientId;
        private String  mClientKey;
        private String  mRedirectUri;
        private String  mResponseType;
        private String  mScope;
        private String  mState;
        private boolean mSkipConfirm;

        public Builder setClientId(String clientId) {
            this.mClientId = clientId;
            return this;
        }

        public Builder setClientKey(String clientKey) {
            this.mClientKey = clientKey;
            return this;
        }

        public Builder setRedirectUri(String redirectUri) {
            this.mRedirectUri = redirectUri;
            return this;
        }

        public Builder setResponseType(String responseType) {
            this.mResponseType = responseType;
            return this;
        }

        public Builder setScope(String scope) {
            this.mScope = scope;
            return this;
        }

        public Builder setState(String state) {
            this.mState = state;
            return this;
        }

        public Builder setSkipConfirm(boolean skipConfirm) {
            this.mSkipConfirm = skipConfirm;
            return this;
        }

        public OAuthInfo build() {
            return new OAuthInfo(this);
        }
    }

}
