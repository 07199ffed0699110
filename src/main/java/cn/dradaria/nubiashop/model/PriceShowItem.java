/*
 * A name, title, value and prefix string that can travel inside an Android Parcel. writeToParcel
 * and the Parcel constructor form the round trip, and CREATOR lets the platform rebuild instances.
 */
package cn.dradaria.nubiashop.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PriceShowItem implements Parcelable {
    private String mName;
    private String mTitle;
    private String mValue;
    private String mPrefix;

    public PriceShowItem() {
    }

    /**
     * Reads in the order writeToParcel writes: name, title, value, prefix. Changing one order
     * without the other shifts each value into the wrong field.
     */
    public PriceShowItem(Parcel in) {
        mName = in.readString();
        mTitle = in.readString();
        mValue = in.readString();
        mPrefix = in.readString();
    }

    /**
     * The static CREATOR field is how Android finds the factory when unparcelling; newArray
     * returns an array of nulls.
     */
    public static final Creator<PriceShowItem> CREATOR = new Creator<PriceShowItem>() {
        @Override
        public PriceShowItem createFromParcel(Parcel in) {
            return new PriceShowItem(in);
        }

        @Override
        public PriceShowItem[] newArray(int size) {
            return new PriceShowItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return mName;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getValue() {
        return mValue;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPrefix(String prefix) {
        mPrefix = prefix;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setValue(String value) {
        mValue = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mTitle);
        dest.writeString(mValue);
        dest.writeString(mPrefix);
    }
}
