/*
 * Describes one collected product record read from JSON. Some fields bind through @SerializedName,
 * for example product_id into productId and link into url. memberId, image, price, check and id
 * use their own names as keys. Ids and the price are kept as strings, while onSale is stored as an
 * int and exposed only as a boolean.
 */
package cn.dradaria.nubiashop.gson;

import com.google.gson.annotations.SerializedName;

public class CollectInfo {

    /**
     * Package-private fields with no initializers, so strings default to null and id and onSale to
     * 0.
     */
    String memberId;
    @SerializedName("product_id")
    String productId;
    @SerializedName("product_type")
    String productType;
    @SerializedName("product_name")
    String productName;
    String image;
    String price;
    @SerializedName("product_spec_id")
    String productSpecId;
    @SerializedName("product_spec_value")
    String productSpecValue;
    @SerializedName("color_name")
    String colorName;
    /**
     * Read from a JSON key check when present, otherwise false. setCheck changes it only in
     * memory.
     */
    boolean check;
    int id;
    /**
     * Has no setter. isOnSale is its only accessor.
     */
    @SerializedName("on_sale")
    int onSale;
    /**
     * The JSON key link is stored here as url.
     */
    @SerializedName("link")
    String url;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductSpecId() {
        return productSpecId;
    }

    public void setProductSpecId(String productSpecId) {
        this.productSpecId = productSpecId;
    }

    public String getProductSpecValue() {
        return productSpecValue;
    }

    public void setProductSpecValue(String productSpecValue) {
        this.productSpecValue = productSpecValue;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * True only for the value 1. Values such as 0, 2, -1, or a missing key (which gives 0) all
     * read as not on sale.
     */
    public boolean isOnSale() {
        return onSale == 1;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
