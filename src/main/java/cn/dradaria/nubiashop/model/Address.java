/*
 * Holds one shipping address and sends add, modify, delete and set-default requests for it through
 * the DataSourceProxy singleton, using its own fields as the request parameters. Each request
 * wraps the caller's IAddressCallback in an AddressRequestListener, which holds it weakly and
 * reports the result as onSuccess or onError tagged with the operation type. The class is also
 * Parcelable, so writeToParcel and the Parcel constructor must handle the fields in the same
 * order.
 */
package cn.dradaria.nubiashop.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;

import java.lang.ref.WeakReference;

public final class Address implements Parcelable {
    /**
     * -1 marks an address with no id yet; submitAddress, deleteAddress and setMyDefaultAddress
     * send String.valueOf(mID), so an unset id goes out as "-1".
     */
    private int mID = -1;
    private int mMemberId = -1;
    /**
     * The strings start as "" rather than null, so a request built from a fresh Address sends
     * empty values.
     */
    private String mConsignee = "";
    /**
     * Sent as String.valueOf(mRegionId) by addAddress and submitAddress, so an unset region is
     * sent as "-1".
     */
    private int mRegionId = -1;
    private String mRegionName = "";
    private String mAddress = "";
    private String mZipcode = "";
    private String mMobile = "";
    private String mPhone = "";
    private String mShippingTime = "";
    /**
     * Only the getter, the setter and the parcel use this field; addAddress and submitAddress take
     * isDefault as an argument instead.
     */
    private int mIsDefault;
    /**
     * mUsername and mEmail start as null, unlike the other strings, and neither is sent in any
     * request.
     */
    private String mUsername;
    private String mEmail;

    public Address() {

    }

    /**
     * Non-static, so each listener also keeps a reference to its Address. The callback is held
     * weakly, so a pending request does not keep the listener alive; if the listener is collected
     * first, the result is dropped without notice.
     */
    private class AddressRequestListener implements ResponseCallback {

        private WeakReference<IAddressCallback> mCallback;
        private IAddressCallback.AddressOperationType mType;

        private AddressRequestListener(IAddressCallback listener, IAddressCallback.AddressOperationType type) {
            mCallback = new WeakReference<>(listener);
            mType = type;
        }

        @Override
        public void onStart(String requestType) {

        }

        @Override
        public void onProgress(float percent, String requestType) {

        }

        /**
         * The result object is ignored; the callback learns only which operation succeeded.
         */
        @Override
        public void onComplete(Object result, String requestType) {
            IAddressCallback callback = mCallback.get();
            if (callback != null) {
                callback.onSuccess(mType);
            }
        }

        /**
         * Only the exception's description is passed on, together with the operation type.
         */
        @Override
        public void onError(AppException exception, String requestType) {
            IAddressCallback callback = mCallback.get();
            if (callback != null) {
                callback.onError(mType, exception.getDescription());
            }
        }
    }

    /**
     * errorType and type go only to the debug log; every call returns the same fixed string.
     */
    public static String getErrorDescription(int errorType, IAddressCallback.AddressOperationType type) {
        LogUtils.debugWithTag("zxl", "getErrorDescription->errorCode:" + errorType + " type:" + type);
        return "\u5730\u5740\u64cd\u4f5c\u5931\u8d25";
    }

    /**
     * Creates a new address from the current fields. Unlike submitAddress it sends no id, and
     * mPhone is not sent.
     */
    public void addAddress(IAddressCallback listener, String userToken, int isDefault) {
        LogUtils.debugWithTag("zxl", "addAddress->mConsignee:" + mConsignee + " mAddress:" + mAddress + " mZipcode:" + mZipcode + " mMobile:" + mMobile);
        DataSourceProxy.getInstance().addAddress(new AddressRequestListener(listener, IAddressCallback.AddressOperationType.ADD_ADDRESS)
                , userToken, mConsignee, String.valueOf(mRegionId),
                mRegionName, mAddress, mZipcode, mMobile, mShippingTime, isDefault);
    }

    /**
     * Sends mID together with the same fields that addAddress sends, so the id must be set before
     * calling.
     */
    public void submitAddress(IAddressCallback listener, String userToken, int isDefault) {
        DataSourceProxy.getInstance().modifyAddress(new AddressRequestListener(listener, IAddressCallback.AddressOperationType.SUBMIT_ADDRESS)
                , userToken, String.valueOf(mID), mConsignee,
                String.valueOf(mRegionId), mRegionName, mAddress, mZipcode, mMobile, mShippingTime, isDefault);

    }


    /**
     * Only the id is sent; the other fields do not affect the request.
     */
    public void deleteAddress(IAddressCallback listener, String userToken) {
        DataSourceProxy.getInstance().deleteAddress(new AddressRequestListener(listener, IAddressCallback.AddressOperationType.DELETE_ADDRESS)
                , userToken, String.valueOf(mID));

    }


    public void setMyDefaultAddress(IAddressCallback listener, String userToken) {
        DataSourceProxy.getInstance().setDefaultAddress(new AddressRequestListener(listener, IAddressCallback.AddressOperationType.SET_DEFAULT)
                , userToken, String.valueOf(mID));

    }

    public int getID() {
        return mID;
    }

    public void setID(int ID) {
        mID = ID;
    }

    public int getMemberId() {
        return mMemberId;
    }

    public void setMemberId(int mMemberId) {
        this.mMemberId = mMemberId;
    }


    public String getConsignee() {
        return mConsignee;
    }

    public void setConsignee(String consignee) {
        mConsignee = consignee;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public int getRegionId() {
        return mRegionId;
    }

    public void setRegionId(int regionId) {
        mRegionId = regionId;
    }

    public String getRegionName() {
        return mRegionName;
    }

    public void setRegionName(String mRegionName) {
        this.mRegionName = mRegionName;
    }


    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        mMobile = mobile;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public int getIsDefault() {
        return mIsDefault;
    }

    public void setIsDefault(int mIsDefault) {
        this.mIsDefault = mIsDefault;
    }

    public String getZipcode() {
        return mZipcode;
    }

    public void setZipcode(String zipcode) {
        this.mZipcode = zipcode;
    }


    /**
     * Returns "WorkingDay" when the field is null or empty. addAddress, submitAddress and
     * writeToParcel read the raw field, so they send or store "" instead of that default.
     */
    public String getShippingTime() {
        if (TextUtils.isEmpty(this.mShippingTime)) {
            return "WorkingDay";
        }
        return mShippingTime;
    }

    public void setShippingTime(String shippingTime) {
        this.mShippingTime = shippingTime;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes four ints and then nine strings; the Parcel constructor must read them in exactly
     * this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mID);
        dest.writeInt(mMemberId);
        dest.writeInt(mRegionId);
        dest.writeInt(mIsDefault);
        dest.writeString(mConsignee);
        dest.writeString(mAddress);
        dest.writeString(mMobile);
        dest.writeString(mPhone);
        dest.writeString(mRegionName);
        dest.writeString(mShippingTime);
        dest.writeString(mUsername);
        dest.writeString(mZipcode);
        dest.writeString(mEmail);
    }

    /**
     * Parcelable needs this CREATOR to rebuild instances; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    /**
     * Reads the fields in the same order writeToParcel wrote them; swapping any two reads would
     * put values into the wrong fields.
     */
    public Address(Parcel source) {
        mID = source.readInt();
        mMemberId = source.readInt();
        mRegionId = source.readInt();
        mIsDefault = source.readInt();
        mConsignee = source.readString();
        mAddress = source.readString();
        mMobile = source.readString();
        mPhone = source.readString();
        mRegionName = source.readString();
        mShippingTime = source.readString();
        mUsername = source.readString();
        mZipcode = source.readString();
        mEmail = source.readString();
    }

}
