/*
 * Holds one header menu entry (tag, name, url and view url), read-only once Gson fills it. It
 * implements Serializable so that a GetHeadMenu holding these items can itself be serialized.
 */
package cn.dradaria.nubiashop.gson.main;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetHeadMenuItem implements Serializable {
    @SerializedName("cate_tag")
    private String cateTag;
    private String name;
    private String url;
    @SerializedName("view_url")
    private String viewUrl;

    public String getCateTag() {
        return cateTag;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getViewUrl() {
        return viewUrl;
    }
}
