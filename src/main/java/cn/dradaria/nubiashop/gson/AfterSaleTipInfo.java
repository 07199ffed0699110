/*
 * Tip entry with four public String fields that can be sent through a Parcel. writeToParcel and
 * the Parcel constructor must write and read in the same order, title, desc, imgdesc, img; a
 * change to one needs the same change to the other.
 */
package cn.dradaria.nubiashop.gson;

import android.os.Parcel;
import android.os.Parcelable;

public class AfterSaleTipInfo implements Parcelable
{
    /**
     * Defaults to "" for new instances, but a value read back from a Parcel can be null if null
     * was written.
     */
    public String title = "";
    public String desc = "";
    public String imgdesc = "";
    public String img = "";

    public AfterSaleTipInfo()
    {
    }

    protected AfterSaleTipInfo(Parcel in) {
        title = in.readString();
        desc = in.readString();
        imgdesc = in.readString();
        img = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(imgdesc);
        dest.writeString(img);
    }

    /**
     * Used by the platform to rebuild instances and arrays when unparcelling, for example for the
     * lists in AfterSaleOrderPostDetail.
     */
    public static final Creator<AfterSaleTipInfo> CREATOR = new Creator<AfterSaleTipInfo>() {
        @Override
        public AfterSaleTipInfo createFromParcel(Parcel in) {
            return new AfterSaleTipInfo(in);
        }

        @Override
        public AfterSaleTipInfo[] newArray(int size) {
            return new AfterSaleTipInfo[size];
        }
    };
}
