package cn.dradaria.accountsdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The signed-in system account, as the accounts app ({@code cn.dradaria.accounts}) hands it over
 * the binder: its token id and the token secret that signs SSO requests, in that order.
 */
public class SystemAccountInfo implements Parcelable {

    private final String tokenId;
    private final String tokenSecret;

    public SystemAccountInfo(String tokenId, String tokenSecret) {
        this.tokenId = tokenId;
        this.tokenSecret = tokenSecret;
    }

    private SystemAccountInfo(Parcel in) {
        this(in.readString(), in.readString());
    }

    public String getTokenId() {
        return tokenId;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    /** The same token secret, under the name AccountUserCenterActivity reads. */
    public String getSecretKey() {
        return tokenSecret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tokenId);
        dest.writeString(tokenSecret);
    }

    public static final Parcelable.Creator<SystemAccountInfo> CREATOR = new Parcelable.Creator<SystemAccountInfo>() {

        @Override
        public SystemAccountInfo createFromParcel(Parcel in) {
            return new SystemAccountInfo(in);
        }

        @Override
        public SystemAccountInfo[] newArray(int size) {
            return new SystemAccountInfo[size];
        }
    };
}
