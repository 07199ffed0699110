/*
 * Carries a callback binder across a Parcel so that the OAuth outcome can be reported back to the
 * caller's OAuthCallback. Instances are built only from a Parcel: the private constructor reads a
 * strong binder and wraps it with Stub.asInterface, and writeToParcel writes the same binder back
 * out. sendError and sendToken forward to that remote callback and print any RemoteException
 * instead of throwing it.
 */
package cn.dradaria.oauthsdk.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import cn.dradaria.oauthsdk.OAuthCallback;
import cn.dradaria.oauthsdk.OAuthError;
import cn.dradaria.oauthsdk.OAuthToken;

public class OAuthResponse implements Parcelable {
	private OAuthCallback authService;

	private OAuthResponse(Parcel in) {
		authService = OAuthCallback.Stub.asInterface(in.readStrongBinder());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStrongBinder(authService.asBinder());
	}

	public static final Parcelable.Creator<OAuthResponse> CREATOR = new Parcelable.Creator<OAuthResponse>() {

		@Override
		public OAuthResponse createFromParcel(Parcel in) {
			return new OAuthResponse(in);
		}

		@Override
		public OAuthResponse[] newArray(int size) {
			return new OAuthResponse[size];
		}

	};

	public void sendError(OAuthError error) {
		try {
			// With no callback the result is dropped and the call returns quietly.
			if (authService != null) {
				authService.onError(error);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void sendToken(OAuthToken token) {
		try {
			if (authService != null) {
				authService.onToken(token);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

}
