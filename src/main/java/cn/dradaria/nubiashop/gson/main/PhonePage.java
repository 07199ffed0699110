/*
 * Models a phone page that Gson parses: exhibit sections holding exhibit items, which can nest
 * sub-menus of further items; a list of Information entries; and the floating and service-center
 * links. An Information entry can itself hold an ExhibitInfo or a child list, and InformationChild
 * pairs two entries as left and right. Each type here implements Serializable. Inside this class
 * the name ExhibitInfo refers to the nested type below, not to any same-package class of that
 * name.
 */
package cn.dradaria.nubiashop.gson.main;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhonePage implements Serializable {
    /**
     * Defaults to an immutable empty list when "exhibit_info" is absent, so replace it through
     * setExhibitInfo rather than adding to it.
     */
    @SerializedName("exhibit_info")
    private List<ExhibitInfo> exhibitInfo = Collections.emptyList();
    private List<Information> informations = Collections.emptyList();
    /**
     * Unlike informations, starts as a mutable ArrayList, so callers can append to the returned
     * list.
     */
    private List<Information> allInfo = new ArrayList<>(); //所有信息
    private String suspensionImg = "";
    private String suspensionLink = "";//悬浮客服中心网页
    /**
     * Keeps the underscored name, so its JSON key is "cs_link"; setCsLink and setCs_link both
     * write this same field.
     */
    private String cs_link = "";    //服务中心网页

    /**
     * Gson can run this no-arg constructor, so the field initializers above supply the defaults
     * for absent keys.
     */
    public PhonePage() {
    }

    public List<Information> getAllInfo() {
        return allInfo;
    }

    public String getCsLink() {
        return cs_link;
    }

    public List<ExhibitInfo> getExhibitInfo() {
        return exhibitInfo;
    }

    /**
     * Returns the informations field, whose setter is setInformations.
     */
    public List<Information> getInformation() {
        return informations;
    }

    public String getSuspensionImg() {
        return suspensionImg;
    }

    public String getSuspensionLink() {
        return suspensionLink;
    }

    public void setAllInfo(List<Information> allInfo) {
        this.allInfo = allInfo;
    }

    /**
     * Has the same effect as setCs_link below; either name may be called.
     */
    public void setCsLink(String cs_link) {
        this.cs_link = cs_link;
    }

    public void setCs_link(String cs_link) {
        this.cs_link = cs_link;
    }

    public void setExhibitInfo(List<ExhibitInfo> exhibitInfo) {
        this.exhibitInfo = exhibitInfo;
    }

    public void setInformations(List<Information> informations) {
        this.informations = informations;
    }

    public void setSuspensionImg(String suspensionImg) {
        this.suspensionImg = suspensionImg;
    }

    public void setSuspensionLink(String suspensionLink) {
        this.suspensionLink = suspensionLink;
    }

    @Override
    public String toString() {
        return "PhonePage{" +
                "exhibitInfo=" + exhibitInfo +
                ", informations=" + informations +
                ", allInfo=" + allInfo +
                ", suspensionImg='" + suspensionImg + '\'' +
                ", suspensionLink='" + suspensionLink + '\'' +
                ", cs_link='" + cs_link + '\'' +
                '}';
    }

    /**
     * 展示项数据
     */
    public static class Exhibit implements Serializable {
        /**
         * Public, like parentId, productSpecId, menusList, image and isSelected, so these can be
         * read or written directly as well as through their accessors.
         */
        public int id;
        @SerializedName("parent_id")
        public int parentId;
        private String title;
        @SerializedName("sub_title")
        private String subTitle;
        /**
         * Small and big images come from separate keys; neither has a default, so each is null
         * when absent.
         */
        @SerializedName("small_image")
        private String smallImage;//小图
        @SerializedName("big_image")
        private String bigImage;//大图
        private String link;
        /**
         * The underscored name makes its JSON key "app_link".
         */
        private String app_link;
        @SerializedName("media_type")
        private int mediaType;
        private String description;
        /**
         * Kept as the raw string from "content_bg_color"; no format is checked here.
         */
        @SerializedName("content_bg_color")
        private String contentBgColor;//背景颜色

        //商品
        @SerializedName("product_id")
        private int productId;// 商品id
        @SerializedName("spec_id")
        private int specId;
        private String tips;//角标
        /**
         * Kept as a string rather than a number, so getPrice returns whatever text the JSON gives,
         * unchanged.
         */
        private String price;//自拟价格（优先）
        /**
         * An int flag, not a boolean, that stays 0 when the key is absent.
         */
        @SerializedName("need_login")
        private int needLogin;
        @SerializedName("product_spec_id")
        public int productSpecId;
        /**
         * Each sub-navigation entry is itself an Exhibit, so items can nest to any depth. The list
         * is null when absent, and toString prints the nested entries recursively.
         */
        @SerializedName("menus_list")
        public ArrayList<Exhibit> menusList;//子导航集合

        public String image;

        /**
         * Defaults to false; with no annotation, Gson also reads an "isSelected" key if one is
         * present.
         */
        public boolean isSelected;

        public Exhibit() {
        }

        public String getApp_link() {
            return app_link;
        }

        public String getBigImage() {
            return bigImage;
        }

        public String getContentBgColor() {
            return contentBgColor;
        }

        public String getDescription() {
            return description;
        }

        public int getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }

        public int getMediaType() {
            return mediaType;
        }

        public ArrayList<Exhibit> getMenusList() {
            return menusList;
        }

        public int getNeedLogin() {
            return needLogin;
        }

        public int getParentId() {
            return parentId;
        }

        public String getPrice() {
            return price;
        }

        public int getProductId() {
            return productId;
        }

        public int getProductSpecId() {
            return productSpecId;
        }

        public String getSmallImage() {
            return smallImage;
        }

        public int getSpecId() {
            return specId;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getTips() {
            return tips;
        }

        public String getTitle() {
            return title;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setApp_link(String app_link) {
            this.app_link = app_link;
        }

        public void setBigImage(String bigImage) {
            this.bigImage = bigImage;
        }

        public void setContentBgColor(String contentBgColor) {
            this.contentBgColor = contentBgColor;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setMediaType(int mediaType) {
            this.mediaType = mediaType;
        }

        public void setMenusList(ArrayList<Exhibit> menusList) {
            this.menusList = menusList;
        }

        public void setNeedLogin(int needLogin) {
            this.needLogin = needLogin;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setProductId(int productId) {
            this.productId = productId;
        }

        public void setProductSpecId(int productSpecId) {
            this.productSpecId = productSpecId;
        }

        /**
         * Writes the public isSelected field that isSelected() reads.
         */
        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public void setSmallImage(String smallImage) {
            this.smallImage = smallImage;
        }

        public void setSpecId(int specId) {
            this.specId = specId;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Lists every field, including the nested menusList, so deep menus give long output.
         */
        @Override
        public String toString() {
            return "Exhibit{" +
                    "title='" + title + '\'' +
                    ", subTitle='" + subTitle + '\'' +
                    ", smallImage='" + smallImage + '\'' +
                    ", bigImage='" + bigImage + '\'' +
                    ", link='" + link + '\'' +
                    ", app_link='" + app_link + '\'' +
                    ", mediaType=" + mediaType +
                    ", description='" + description + '\'' +
                    ", contentBgColor='" + contentBgColor + '\'' +
                    ", productId=" + productId +
                    ", specId=" + specId +
                    ", tips='" + tips + '\'' +
                    ", price='" + price + '\'' +
                    ", id=" + id +
                    ", productSpecId=" + productSpecId +
                    ", image='" + image + '\'' +
                    ", parentId=" + parentId +
                    ", menusList=" + menusList +
                    ", isSelected=" + isSelected +
                    '}';
        }
    }

    /**
     * exhibit_info数据
     */
    public static class ExhibitInfo implements Serializable {
        /**
         * Position defaults to 0 and exhibitItems to a mutable empty list of the Exhibit type
         * above when their keys are absent; neither field has a setter.
         */
        private int position = 0;
        @SerializedName("exhibit_items")
        private List<Exhibit> exhibitItems = new ArrayList<>();

        public List<Exhibit> getExhibitItems() {
            return exhibitItems;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public String toString() {
            return "ExhibitInfo{" +
                    "position=" + position +
                    ", exhibitItems=" + exhibitItems +
                    '}';
        }
    }

    /**
     * 首页活动介绍
     */
    public static class Information implements Serializable {
        /**
         * The string fields start empty and detailLinkType starts at 1, so absent keys give empty
         * strings and type 1 rather than null or 0.
         */
        @SerializedName("entry_name")
        private String entryName = "";
        @SerializedName("entry_link_name")
        private String entryLinkName = "";
        @SerializedName("entry_link")
        private String entryLink = "";
        @SerializedName("detail_link")
        private String detailLink = "";
        private String title = "";
        /**
         * Has no annotation, so unlike the Exhibit field its key is "subTitle".
         */
        private String subTitle = "";
        private String image = "";
        @SerializedName("detail_link_type")
        private int detailLinkType = 1;

        private int type;//类型
        private int position;
        private boolean isShowTitle;
        /**
         * Public, while the other fields are private.
         */
        public String tips;//角标
        /**
         * Nests one exhibit section inside an entry, and informationList nests child entries, so
         * an Information can form a tree.
         */
        private ExhibitInfo exhibitInfo;
        private List<Information> informationList;
        /**
         * Like Exhibit.price, this is a plain string with no default.
         */
        private String price;//自拟价格（优先）

        public Information() {
        }

        public String getDetailLink() {
            return detailLink;
        }

        public int getDetailLinkType() {
            return detailLinkType;
        }

        public String getEntryLink() {
            return entryLink;
        }

        public String getEntryLinkName() {
            return entryLinkName;
        }

        public String getEntryName() {
            return entryName;
        }

        public ExhibitInfo getExhibitInfo() {
            return exhibitInfo;
        }

        public String getImage() {
            return image;
        }

        public List<Information> getInformationList() {
            return informationList;
        }

        public int getPosition() {
            return position;
        }

        public String getPrice() {
            return price;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getTips() {
            return tips;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public boolean isShowTitle() {
            return isShowTitle;
        }

        public void setDetailLink(String detailLink) {
            this.detailLink = detailLink;
        }

        public void setDetailLinkType(int detailLinkType) {
            this.detailLinkType = detailLinkType;
        }

        public void setEntryLink(String entryLink) {
            this.entryLink = entryLink;
        }

        public void setEntryLinkName(String entryLinkName) {
            this.entryLinkName = entryLinkName;
        }

        public void setEntryName(String entryName) {
            this.entryName = entryName;
        }

        public void setExhibitInfo(ExhibitInfo exhibitInfo) {
            this.exhibitInfo = exhibitInfo;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setInformationList(List<Information> informationList) {
            this.informationList = informationList;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setShowTitle(boolean showTitle) {
            isShowTitle = showTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Omits isShowTitle, so two entries that differ only in that flag print the same.
         */
        @Override
        public String toString() {
            return "Information{" +
                    "entryName='" + entryName + '\'' +
                    ", entryLinkName='" + entryLinkName + '\'' +
                    ", entryLink='" + entryLink + '\'' +
                    ", detailLink='" + detailLink + '\'' +
                    ", title='" + title + '\'' +
                    ", subTitle='" + subTitle + '\'' +
                    ", image='" + image + '\'' +
                    ", detailLinkType=" + detailLinkType +
                    ", type=" + type +
                    ", position=" + position +
                    ", tips='" + tips + '\'' +
                    ", exhibitInfo=" + exhibitInfo +
                    ", informationList=" + informationList +
                    ", price='" + price + '\'' +
                    '}';
        }
    }


    /**
     * Pairs two Information entries as left and right. Its inherited fields stay at their defaults
     * unless set, and its toString prints only the pair.
     */
    public static class InformationChild extends Information {
        /**
         * Both fields are public and null until assigned.
         */
        public Information left, right;

        @Override
        public String toString() {
            return "InformationChild{" +
                    "left=" + left +
                    ", right=" + right +
                    '}';
        }
    }


}
