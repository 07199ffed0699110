/*
 * Read-only holder for a product card of a home-page section: names, image, link, a current and an
 * original price, an optional member price and a sale badge. The class never assigns its fields,
 * so strings stay null and both prices stay 0.0 unless filled externally.
 */
package cn.dradaria.nubiashop.gson;

import cn.dradaria.nubiashop.gson.main.Product;

/**
 * A product of a home-page section (hot phones, accessories).
 */
public class HomeProductsInfo {
    private String id;
    private String image;
    private String productName;
    private String subtitle;
    private String link;
    private double price;
    private double originalPrice;
    /**
     * Unlike extendSalePoint, this field has no initial value, so getMemberPrice returns null
     * unless one was filled in.
     */
    private MemberPrice memberPrice;
    /** The sale badge: its text and background colour. */
    private Product.BlackImageIcon extendSalePoint = new Product.BlackImageIcon();

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getProductName() {
        return productName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLink() {
        return link;
    }

    public double getPrice() {
        return price;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public MemberPrice getMemberPrice() {
        return memberPrice;
    }

    /**
     * The field starts as an empty BlackImageIcon, so this returns non-null unless something
     * outside overwrites it with null.
     */
    public Product.BlackImageIcon getExtendSalePoint() {
        return extendSalePoint;
    }
}
