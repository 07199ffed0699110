package cn.dradaria.nubiashop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Coupon result that can be passed through a Parcel; all of its state goes along.
 */
public class UseCouponResult implements Parcelable{
    private List<PriceShowItem> mPriceShow;
    private String mCouponId;
    private int mMaxUseCreditNum;
    private float mMaxUseRecyleAmount;
    private String mCouponSn;

    public UseCouponResult(){}

    /**
     * Reads in the same order writeToParcel writes: sn, id, the list, then the limits. Changing
     * either side alone shifts every later value.
     */
    public UseCouponResult(Parcel in){
        mCouponSn = in.readString();
        mCouponId = in.readString();
        // The class loader lets the parcel rebuild the PriceShowItem entries.
        mPriceShow = in.readArrayList(PriceShowItem.class.getClassLoader());
        mMaxUseCreditNum = in.readInt();
        mMaxUseRecyleAmount = in.readFloat();
    }

    public List<PriceShowItem> getPriceShow() {
        return mPriceShow;
    }

    public String getCouponId() {
        return mCouponId;
    }

    public int getMaxUseCreditNum() {
        return mMaxUseCreditNum;
    }

    public float getMaxUseRecyleAmount() {
        return mMaxUseRecyleAmount;
    }

    public String getCouponSn() {
        return mCouponSn;
    }

    public void setCouponId(String useCouponId) {
        this.mCouponId = useCouponId;
    }

    public void setPriceShow(List<PriceShowItem> priceShow) {
        this.mPriceShow = priceShow;
    }

    public void setMaxUseCreditNum(int maxUseCreditNum) {
        this.mMaxUseCreditNum = maxUseCreditNum;
    }

    public void setMaxUseRecyleAmount(float maxUseRecyleAmount) {
        this.mMaxUseRecyleAmount = maxUseRecyleAmount;
    }

    public void setCouponSn(String couponSn) {
        this.mCouponSn = couponSn;
    }

    /**
     * 0 means no file descriptors are carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The credit and recycle limits are written after the list, so a copy rebuilt from the parcel
     * keeps them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCouponSn);
        dest.writeString(mCouponId);
        dest.writeList(mPriceShow);
        dest.writeInt(mMaxUseCreditNum);
        dest.writeFloat(mMaxUseRecyleAmount);
    }

    /**
     * Required by Parcelable to rebuild single objects and arrays of them.
     */
    public static final Creator<UseCouponResult> CREATOR = new Creator<UseCouponResult>() {

        @Override
        public UseCouponResult createFromParcel(Parcel source) {
            return new UseCouponResult(source);
        }

        @Override
        public UseCouponResult[] newArray(int size) {
            return new UseCouponResult[size];
        }
    };
}
