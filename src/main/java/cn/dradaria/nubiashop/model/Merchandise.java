/*
 * Parcelable item record carrying a price, a type, a name, a picture, counts, ids and two nested
 * Merchandise lists for children and services. writeToParcel and the Parcel constructor must
 * handle fields in exactly the same order. Only the fields from mPrice to mCartId are sent, so
 * after unparcelling mInStock, minus, minusId, minusMsg, isShowChild and promotionType come back
 * at their defaults (false, false, 0, "", false, 0). hasChildren also counts service entries as
 * children.
 */
package cn.dradaria.nubiashop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Merchandise implements Parcelable {

    private double mPrice;
    /**
     * String fields start as "" rather than null, but setters and the Parcel constructor can still
     * store null in them.
     */
    private String mFeature ="";
    private MerchandiseType mType;
    private int mPreferentialType;
    private String mPic = "";
    private String mUri = "";
    private String mName = "";
    /**
     * Nested items of this same class. They may be null, and they are parcelled recursively
     * through CREATOR.
     */
    private List<Merchandise> mChildren;
    private int mLimitBuyNum;
    private List<Merchandise> mService;
    private int mProductId;
    /**
     * Quantity defaults to 1 only for items built with the no-arg constructor; the Parcel
     * constructor overwrites it.
     */
    private int mNumber = 1;
    private int mCateId;
    private int mCartId;
    private int minusId;
    private boolean mInStock;
    private boolean minus;
    /**
     * Unlike the other minus fields, this one starts as "" and keeps that value after unparcelling
     * because it is never sent.
     */
    private String minusMsg = "";
    private boolean isShowChild;

    public boolean isMinus() {
        return minus;
    }

    public void setMinus(boolean minus) {
        this.minus = minus;
    }

    public Merchandise() {
    }

    /**
     * Reads values in the exact order writeToParcel writes them, so any mismatch would shift every
     * later field. A list written as null comes back as null.
     */
    public Merchandise(Parcel source) {
        this.mPrice = source.readDouble();
        this.mFeature = source.readString();
        // The stored int is turned back into an enum, and unknown codes become OTHER instead of
        // failing.
        this.mType = MerchandiseType.parseType(source.readInt());
        this.mPreferentialType = source.readInt();
        this.mPic = source.readString();
        this.mUri = source.readString();
        this.mName = source.readString();
        // Children and services are rebuilt with this class's own CREATOR, so each nested item
        // runs through this same constructor, to any depth.
        this.mChildren = source.createTypedArrayList(CREATOR);
        this.mLimitBuyNum = source.readInt();
        this.mService = source.createTypedArrayList(CREATOR);
        this.mProductId = source.readInt();
        this.mNumber = source.readInt();
        this.mCateId = source.readInt();
        this.mCartId = source.readInt();
    }

    /**
     * Returns the stored unit price unchanged: with mPrice 12.5 and mNumber 3 it returns 12.5, and
     * neither quantity, children nor services are added.
     */
    public double calculatePrice() {
        return this.mPrice;
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    public int getCartId() {
        return mCartId;
    }

    public int getCateId() {
        return mCateId;
    }

    public List<Merchandise> getChildren() {
        return mChildren;
    }

    public String getFeature() {
        return mFeature;
    }

    public int getMinusId() {
        return minusId;
    }

    public String getMinusMsg() {
        return minusMsg;
    }

    public String getName() {
        return mName;
    }

    public int getNumber() {
        return mNumber;
    }

    public String getPic() {
        return mPic;
    }

    public int getPreferentialType() {
        return mPreferentialType;
    }

    public double getPrice() {
        return mPrice;
    }

    public int getProductId() {
        return mProductId;
    }

    public List<Merchandise> getService() {
        return mService;
    }

    public MerchandiseType getType() {
        return mType;
    }

    public String getUri() {
        return mUri;
    }
    public int getmLimitBuyNum() {
        return mLimitBuyNum;
    }

    /**
     * True when the service list is non-empty or mChildren is non-empty. An item with two services
     * and a null mChildren still returns true.
     */
    public boolean hasChildren() {
        if (hasService()){
            return true;
        }else{
            if (mChildren != null && mChildren.size() > 0) {
                return true;
            }else{
                return false;
            }
        }

    }

    /**
     * Null and empty lists both count as having no service.
     */
    public boolean hasService() {
        if (mService != null && mService.size() > 0) {
            return true;
        }
        return false;
    }

    public boolean isInStock() {
        return mInStock;
    }

    public boolean isShowChild() {
        return isShowChild;
    }

    public void setCartId(int cartId) {
        this.mCartId = cartId;
    }

    public void setCateId(int cateId) {
        this.mCateId = cateId;
    }

    public void setChildren(List<Merchandise> mChildren) {
        this.mChildren = mChildren;
    }

    public void setFeature(String feature) {
        this.mFeature = feature;
    }

    public void setInStock(boolean inStock) {
        this.mInStock = inStock;
    }

    public void setMinusId(int minusId) {
        this.minusId = minusId;
    }

    public void setMinusMsg(String minusMsg) {
        this.minusMsg = minusMsg;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setNumber(int number) {
        this.mNumber = number;
    }

    public void setPic(String pic) {
        this.mPic = pic;
    }

    public void setPreferentialType(int preferentialType) {
        this.mPreferentialType = preferentialType;
    }

    public void setPrice(double price) {
        this.mPrice = price;
    }

    public void setProductId(int productId) {
        this.mProductId = productId;
    }

    public void setService(List<Merchandise> service) {
        this.mService = service;
    }

    public void setShowChild(boolean isShowChild) {
        this.isShowChild = isShowChild;
    }

    public void setType(MerchandiseType type) {
        this.mType = type;
    }

    public void setUri(String uri) {
        this.mUri = uri;
    }

    public void setmLimitBuyNum(int mLimitBuyNum) {
        this.mLimitBuyNum = mLimitBuyNum;
    }

    /**
     * Prints every field, including those that writeToParcel skips, and expands the nested lists
     * through each element's own toString.
     */
    @Override
    public String toString() {
        return "Merchandise{" +
                "mPrice=" + mPrice +
                ", mFeature='" + mFeature + '\'' +
                ", mType=" + mType +
                ", mPreferentialType=" + mPreferentialType +
                ", mPic='" + mPic + '\'' +
                ", mUri='" + mUri + '\'' +
                ", mName='" + mName + '\'' +
                ", mChildren=" + mChildren +
                ", mLimitBuyNum=" + mLimitBuyNum +
                ", mService=" + mService +
                ", mProductId=" + mProductId +
                ", mNumber=" + mNumber +
                ", mCateId=" + mCateId +
                ", mCartId=" + mCartId+
                ", minusId=" + minusId+
                ", mInStock=" + mInStock+
                ", minus=" + minus+
                ", minusMsg='" + minusMsg + '\'' +
                ", isShowChild=" + isShowChild +
                ", promotionType=" + promotionType +
                '}';
    }

    public void setPromotionType(int promotionType) {
        this.promotionType = promotionType;
    }

    public int getPromotionType() {
        return promotionType;
    }

    /**
     * Declared after its accessors; it is not parcelled, so it resets to 0 across a Parcel.
     */
    private int promotionType;

    /**
     * Fields are written in the order that the Parcel constructor reads them, so both methods must
     * change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mPrice);
        dest.writeString(mFeature);
        // mType must be set before parcelling, since getTypeCode is called on it without a null
        // check.
        dest.writeInt(mType.getTypeCode());
        dest.writeInt(mPreferentialType);
        dest.writeString(mPic);
        dest.writeString(mUri);
        dest.writeString(mName);
        // writeTypedList accepts null and marks it, so the reader restores null rather than an
        // empty list.
        dest.writeTypedList(mChildren);
        dest.writeInt(mLimitBuyNum);
        dest.writeTypedList(mService);
        dest.writeInt(mProductId);
        dest.writeInt(mNumber);
        dest.writeInt(mCateId);
        dest.writeInt(mCartId);
    }
    /**
     * Android uses this to rebuild items from a Parcel, and the Parcel constructor uses it for the
     * nested children and service lists.
     */
    public static final Creator<Merchandise> CREATOR = new Creator<Merchandise>() {
        @Override
        public Merchandise createFromParcel(Parcel source) {
            return new Merchandise(source);
        }

        @Override
        public Merchandise[] newArray(int size) {
            return new Merchandise[size];
        }
    };

}
