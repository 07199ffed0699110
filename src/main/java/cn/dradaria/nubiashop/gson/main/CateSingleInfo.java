/*
 * Carries one category entry that Gson fills from "cate_id", "cate_name" and "image_id", and
 * setters let callers build or edit entries. Absent keys leave cateId at 0 and the strings empty
 * rather than null.
 */
package cn.dradaria.nubiashop.gson.main;

import com.google.gson.annotations.SerializedName;

public class CateSingleInfo {

    @SerializedName("cate_id")
    private int cateId = 0;
    @SerializedName("cate_name")
    private String cateName = "";
    @SerializedName("image_id")
    private String imageId = "";

    public CateSingleInfo() {
    }

    public int getCateId() {
        return cateId;
    }

    public String getCateName() {
        return cateName;
    }

    public String getImageId() {
        return imageId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public void setCateName(String cateName) {
        this.cateName = cateName;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    /**
     * Prints all three fields and quotes the two strings.
     */
    @Override
    public String toString() {
        return "CateSingleInfo{" +
            "cateId=" + cateId +
            ", cateName='" + cateName + '\'' +
            ", imageId='" + imageId + '\'' +
            '}';
    }
}
