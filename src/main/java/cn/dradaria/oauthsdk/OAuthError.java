/*
 * Holds an OAuth error as three strings and carries it across processes as a Parcelable;
 * writeToParcel writes error, description and state in that order, and the private parcel
 * constructor reads them back in the same order, so the two must change together.
 */
package cn.dradaria.oauthsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An authorization failure sent back to the caller: the error code, its description and the
 * state the request carried.
 */
public class OAuthError implements Parcelable {
    private final String error;
    private final String errorDescription;
    private final String state;

    public OAuthError(String error, String errorDescription, String state) {
        this.error = error;
        this.errorDescription = errorDescription;
        this.state = state;
    }

    /**
     * The state is left null here, but it still takes its slot in the parcel.
     */
    public OAuthError(String error, String errorDescription) {
        this(error, errorDescription, null);
    }

    public String getError() {
        return error;
    }

    private OAuthError(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(error);
        dest.writeString(errorDescription);
        dest.writeString(state);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a parcel.
     */
    public static final Creator<OAuthError> CREATOR = new Creator<OAuthError>() {
        @Override
        public OAuthError createFromParcel(Parcel in) {
            return new OAuthError(in);
        }

        @Override
        public OAuthError[] newArray(int size) {
            return new OAuthError[size];
        }
    };
}
