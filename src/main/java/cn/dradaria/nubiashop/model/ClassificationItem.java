/*
 * Holds one category's id, name, link and picture address as strings. getPic and setPic read and
 * write the field cateUrl.
 */
package cn.dradaria.nubiashop.model;

public class ClassificationItem {

    private String cateId;
    private String cateName;
    private String cateLink;
    private String cateUrl;

    public String getId() {
        return cateId;
    }

    public String getLink() {
        return cateLink;
    }

    public String getName() {
        return cateName;
    }

    public String getPic() {
        return cateUrl;
    }

    public void setId(String id) {
        this.cateId = id;
    }

    public void setLink(String link) {
        this.cateLink = link;
    }

    public void setName(String name) {
        this.cateName = name;
    }

    public void setPic(String pic) {
        this.cateUrl = pic;
    }

}
