package cn.dradaria.oauthsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * An authorization result sent back to the caller: the parameters of the redirect (code and
 * state, or access_token and the rest).
 */
public class OAuthToken implements Parcelable {
    private final Map<String, String> values;

    public OAuthToken(Map<String, String> values) {
        this.values = new HashMap<String, String>(values);
    }

    /** The value of a redirect parameter ("code", "state", "access_token", ...), or null. */
    public String get(String name) {
        return values.get(name);
    }

    private OAuthToken(Parcel in) {
        values = new HashMap<String, String>();
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            values.put(in.readString(), in.readString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(values.size());
        for (Map.Entry<String, String> entry : values.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<OAuthToken> CREATOR = new Creator<OAuthToken>() {
        @Override
        public OAuthToken createFromParcel(Parcel in) {
            return new OAuthToken(in);
        }

        @Override
        public OAuthToken[] newArray(int size) {
            return new OAuthToken[size];
        }
    };
}
