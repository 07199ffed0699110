/*
 * Holds one recommended hot-selling product with its id, name, selling point, price, image, link
 * and member price. The constructor fills every field except price with an empty string or a new
 * MemberPrice. Gson builds the object through this no-arg constructor, so keys absent from the
 * JSON keep these defaults while price stays null.
 */
package cn.dradaria.nubiashop.gson;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 购物车为空时推荐的热销商品实体
 *
 */
public class CartRecommendInfo implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String sid;

    @SerializedName("product_name")
    private String productName;

    private String productPoint;

    private String price;

    private String image;

    private String link;

    @SerializedName(value = "member_price")
    private cn.dradaria.nubiashop.gson.main.MemberPrice memberPrice;

    public CartRecommendInfo() {
        sid = "";
        productName = "";
        productPoint = "";
        image = "";
        link = "";
        memberPrice = new cn.dradaria.nubiashop.gson.main.MemberPrice();
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public cn.dradaria.nubiashop.gson.main.MemberPrice getMemberPrice() {
        return memberPrice;
    }

    public String getPrice() {
        return price;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPoint() {
        return productPoint;
    }

    public String getSid() {
        return sid;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMemberPrice(cn.dradaria.nubiashop.gson.main.MemberPrice memberPrice) {
        this.memberPrice = memberPrice;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductPoint(String productPoint) {
        this.productPoint = productPoint;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

}
