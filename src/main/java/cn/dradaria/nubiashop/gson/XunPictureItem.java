/*
 * Describes one medal picture: id, name, product name, two image Strings imageLight and imageGrey,
 * and an int isReceived, with plain accessors and a field-by-field toString.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;

public class XunPictureItem implements Serializable{

    /**
     * id is a String, not a number, so comparisons need equals rather than ==.
     */
    private String id;
    private String name;
    private String productName;
    private String imageLight;
    private String imageGrey;
    /**
     * isReceived is an int, not a boolean; it defaults to 0 until set, and any value is stored
     * unchanged.
     */
    private int isReceived;

    public String getId() {
        return id;
    }

    public String getImageGrey() {
        return imageGrey;
    }

    public String getImageLight() {
        return imageLight;
    }

    public int getIsReceived() {
        return isReceived;
    }

    public String getName() {
        return name;
    }

    public String getProductName() {
        return productName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageGrey(String imageGrey) {
        this.imageGrey = imageGrey;
    }

    public void setImageLight(String imageLight) {
        this.imageLight = imageLight;
    }

    public void setIsReceived(int isReceived) {
        this.isReceived = isReceived;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    @Override
    public String toString() {
        // String fields print inside single quotes, and isReceived prints without them.
        return "XunPictureItem{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", productName='" + productName + '\'' +
                ", imageLight='" + imageLight + '\'' +
                ", imageGrey='" + imageGrey + '\'' +
                ", isReceived=" + isReceived +
                '}';
    }
}
