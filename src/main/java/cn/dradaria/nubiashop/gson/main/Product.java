/*
 * Models a product that Gson parses: name, color, image and link strings, two BigDecimal prices,
 * sale-point and member-price blocks, and a position. The nested objects start as new instances,
 * so a chain such as getSalePoint().getBlackImageIcon().getText() returns an empty string rather
 * than throwing when those keys are absent.
 */
package cn.dradaria.nubiashop.gson.main;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class Product {

    private String sid = "";
    @SerializedName("product_name")
    private String productName = "";
    @SerializedName("product_point")
    private String productPoint = "";
    @SerializedName("color_name")
    private String colorName = "";
    /**
     * Both prices stay null when absent. BigDecimal keeps the decimal text without binary
     * rounding, so "19.90" stays 19.90.
     */
    @SerializedName("origin_price")
    private BigDecimal originPrice;
    private BigDecimal price;
    private String image = "";
    private String link = "";
    @SerializedName("sale_point")
    private SalePoint salePoint = new SalePoint();
    @SerializedName("member_price")
    private MemberPrice memberPrice = new MemberPrice();
    /**
     * Defaults to 0 and is the only field with a setter.
     */
    private int position = 0;

    public Product() {
    }

    public String getColorName() {
        return colorName;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public MemberPrice getMemberPrice() {
        return memberPrice;
    }

    public BigDecimal getOriginPrice() {
        return originPrice;
    }

    public int getPosition() {
        return position;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPoint() {
        return productPoint;
    }

    public SalePoint getSalePoint() {
        return salePoint;
    }

    public String getSid() {
        return sid;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public static class SalePoint {

        /**
         * Read from "block_image_icon", although the field and its getter are named
         * blackImageIcon.
         */
        @SerializedName("block_image_icon")
        private BlackImageIcon blackImageIcon = new BlackImageIcon();

        public BlackImageIcon getBlackImageIcon() {
            return blackImageIcon;
        }

    }

    public static class BlackImageIcon {
        private String text = "";
        private String color = "";

        public String getColor() {
            return color;
        }

        public String getText() {
            return text;
        }
    }
}
