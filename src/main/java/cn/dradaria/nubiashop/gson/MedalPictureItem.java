/*
 * Describes one medal with an id, a name, a product name, grey and light image strings and a
 * received marker.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;

public class MedalPictureItem implements Serializable {

    private String id;
    private String imageGrey;
    private String imageLight;
    /**
     * isReceived is an int, not a boolean; it reads 0 until set, and this class gives no meaning
     * to any value, so every test on it lives in callers.
     */
    private int isReceived;
    private String name;
    private String productName;

    public String getId() {
        return this.id;
    }

    public String getImageGrey() {
        return this.imageGrey;
    }

    public String getImageLight() {
        return this.imageLight;
    }

    /**
     * The getter name getIsReceived mirrors the field name exactly rather than using the is-prefix
     * form.
     */
    public int getIsReceived() {
        return this.isReceived;
    }

    public String getName() {
        return this.name;
    }

    public String getProductName() {
        return this.productName;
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
}
