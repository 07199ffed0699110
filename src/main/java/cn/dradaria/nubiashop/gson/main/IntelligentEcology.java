/*
 * Groups a page's category entries, content and recommended products, and exhibit sections, all
 * parsed by Gson. The four parsed lists stay null when their keys are absent, and setters let
 * callers replace them.
 */
package cn.dradaria.nubiashop.gson.main;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class IntelligentEcology {

    @SerializedName("cate_acc")
    private List<CateSingleInfo> cateAcc;
    private List<Product> content;
    private List<Product> recommend;
    /**
     * Has no setter and starts as a mutable ArrayList, so it can only be filled through the list
     * that getImageList returns.
     */
    private List<ExhibitInfo.ExhibitItem> imageList = new ArrayList<>();
    @SerializedName("exhibit_info")
    private List<ExhibitInfo> exhibitInfo;

    public IntelligentEcology() {
    }

    public List<CateSingleInfo> getCateAcc() {
        return cateAcc;
    }

    public List<Product> getContent() {
        return content;
    }

    public List<ExhibitInfo> getExhibitInfo() {
        return exhibitInfo;
    }

    public List<ExhibitInfo.ExhibitItem> getImageList() {
        return imageList;
    }

    public List<Product> getRecommend() {
        return recommend;
    }

    public void setCateAcc(List<CateSingleInfo> cateAcc) {
        this.cateAcc = cateAcc;
    }

    public void setContent(List<Product> content) {
        this.content = content;
    }

    public void setExhibitInfo(List<ExhibitInfo> exhibitInfo) {
        this.exhibitInfo = exhibitInfo;
    }

    public void setRecommend(List<Product> recommend) {
        this.recommend = recommend;
    }
}
