/*
 * Describes one product that a coupon applies to: name, color, spec, price, image and link, all
 * held as strings. Gson maps the snake_case JSON keys onto camel-case fields through
 * @SerializedName, and some fields differ from their key, such as imageFile from image and url
 * from link. The getters and setters only store and return values.
 */
package cn.dradaria.nubiashop.gson;

import com.google.gson.annotations.SerializedName;

/**
 * 可以使用该优惠券的产品信息
 *
 */
public class CanUseCouponInfo {

    @SerializedName("color_name")
    private String colorName;

    // 产品图片
    @SerializedName("image")
    private String imageFile;

    /**
     * Price and spec id are strings, so any numeric use needs parsing by the caller.
     */
    @SerializedName("price")
    private String price;

    // 产品名称
    @SerializedName("product_name")
    private String productName;

    // specid
    @SerializedName("spec_id")
    private String productSpecId;

    // producttype
    private String productType;

    @SerializedName("spec_value")
    private String specValue;

    // url
    @SerializedName("link")
    private String url;

    public String getColorName() {
        return colorName;
    }

    public String getImageFile() {
        return imageFile;
    }

    public String getPrice() {
        return price;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductSpecId() {
        return productSpecId;
    }

    public String getProductType() {
        return productType;
    }

    public String getSpecValue() {
        return specValue;
    }

    public String getUrl() {
        return url;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public void setImageFile(String imageFile) {
        this.imageFile = imageFile;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductSpecId(String productSpecId) {
        this.productSpecId = productSpecId;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setSpecValue(String specValue) {
        this.specValue = specValue;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
