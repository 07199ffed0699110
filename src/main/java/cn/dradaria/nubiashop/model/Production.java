/*
 * Describes one product in a purchase with identifiers, quantity, three prices, a subtotal, image
 * and link strings and several flags, all read and written through plain accessors. Every field
 * starts non-null, as empty strings or zeros, and stays so only while no setter is given null.
 * Serializable works because each field is a primitive or a String.
 */
package cn.dradaria.nubiashop.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or renaming a
 * field stops instances serialized before the change from being read back.
 */
public class Production implements Serializable {

    private String mSku = "";
    private int mNumber = 0;// 购买数量
    private String mImageId = "";
    private int mParented = 0;
    private int mProductId = 0;
    private String mProductName = "";
    private int mCateId = 0;
    private int mBrandId = 0;
    private int mProductType = 0;
    /**
     * Market, sale and plain price are independent floats; nothing here picks which one applies or
     * keeps them ordered.
     */
    private float mMarketPrice = 0;
    private float mSalePrice = 0;
    private float mPrice = 0;
    private String mUrl = "";
    private int mAdditional = 0;
    /**
     * Stored, not computed: setting number 2 and price 49.5 leaves subtotal at 0.0 until
     * setSubtotal(99.0) is called.
     */
    private float mSubtotal = 0.0f;
    private String mFeature = "";
    /**
     * A boolean held apart from the int mParented; the two are not kept in step.
     */
    private boolean mHasParent = false;
    private boolean mShowEnsurance = false;

    public int getAdditional() {
        return mAdditional;
    }

    public int getBrandId() {
        return mBrandId;
    }

    public int getCateId() {
        return mCateId;
    }

    public String getFeature() {
        return mFeature;
    }

    /**
     * This boolean getter uses the get prefix rather than is, as does getShowEnsurance.
     */
    public boolean getHasParent() {
        return mHasParent;
    }

    public String getImageId() {
        return mImageId;
    }

    public float getMarketPrice() {
        return mMarketPrice;
    }

    public int getNumber() {
        return mNumber;
    }

    public int getParented() {
        return mParented;
    }

    public float getPrice() {
        return mPrice;
    }

    public int getProductId() {
        return mProductId;
    }

    public String getProductName() {
        return mProductName;
    }

    public int getProductType() {
        return mProductType;
    }

    public float getSalePrice() {
        return mSalePrice;
    }

    public boolean getShowEnsurance() { return mShowEnsurance; }

    public String getSku() {
        return mSku;
    }

    public float getSubtotal() {
        return mSubtotal;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setAdditional(int additional) {
        mAdditional = additional;
    }

    public void setBrandId(int brandId) {
        mBrandId = brandId;
    }

    public void setCateId(int cateId) {
        mCateId = cateId;
    }

    public void setFeature(String feature) {
        mFeature = feature;
    }

    public void setHasParent(boolean hasParent) {
        this.mHasParent = hasParent;
    }

    public void setImageId(String imageId) {
        this.mImageId = imageId;
    }

    public void setMarketPrice(float marketPrice) {
        mMarketPrice = marketPrice;
    }

    /**
     * Any int is accepted, including 0 or negative values.
     */
    public void setNumber(int number) {
        this.mNumber = number;
    }

    public void setParented(int parented) {
        this.mParented = parented;
    }

    public void setPrice(float price) {
        this.mPrice = price;
    }

    public void setProductId(int productId) {
        this.mProductId = productId;
    }

    public void setProductName(String productName) {
        this.mProductName = productName;
    }

    public void setProductType(int productType) {
        this.mProductType = productType;
    }

    public void setSalePrice(float salePrice) {
        mSalePrice = salePrice;
    }

    public void setShowEnsurance(boolean showEnsurance) {
        mShowEnsurance = showEnsurance;
    }

    public void setSku(String sku) {
        this.mSku = sku;
    }

    public void setSubtotal(float subtotal) {
        mSubtotal = subtotal;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }
}
