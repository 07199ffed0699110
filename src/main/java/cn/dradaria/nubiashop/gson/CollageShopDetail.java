/*
 * Holds one detail record read from JSON. Each camelCase field is bound to a snake_case key by
 * @SerializedName, and item_users fills a list of UserItem records. No field has an initializer,
 * so missing strings and the list come back null and missing numbers come back 0. The accessors
 * only read or write the fields.
 */
package cn.dradaria.nubiashop.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollageShopDetail {

    @SerializedName("group_num")
    private int groupNum;
    /**
     * Kept as a string, so the price keeps its exact JSON text: "99.00" stays "99.00" and is not
     * reduced to 99.0.
     */
    @SerializedName("group_price")
    private String groupPrice;
    @SerializedName("image_id")
    private String imageId;
    @SerializedName("license_result_url")
    private String licenseResultUrl;
    private String name;
    /**
     * remainingNum and remainingTime are longs, so values beyond the int range, such as
     * 3000000000, still parse.
     */
    @SerializedName("remaining_num")
    private long remainingNum;
    @SerializedName("remaining_time")
    private long remainingTime;
    @SerializedName("share_content")
    private String shareContent;
    /**
     * Also a string, like groupPrice, so comparing the two prices requires parsing both first.
     */
    @SerializedName("single_price")
    private String singlePrice;
    /**
     * Raw int from status_tag, 0 when absent. No constants or checks for its values are defined
     * here.
     */
    @SerializedName("status_tag")
    private int statusTag;
    @SerializedName("sub_name")
    private String subName;
    @SerializedName("unique_code")
    private String uniqueCode;
    /**
     * The JSON key item_users maps to userItem. It is null when absent, so check for null before
     * iterating.
     */
    @SerializedName("item_users")
    private List<UserItem> userItem;

    public int getGroupNum() {
        return groupNum;
    }

    public String getGroupPrice() {
        return groupPrice;
    }

    public String getImageId() {
        return imageId;
    }

    public String getLicenseResultUrl() {
        return licenseResultUrl;
    }

    public String getName() {
        return name;
    }

    public long getRemainingNum() {
        return remainingNum;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getSinglePrice() {
        return singlePrice;
    }

    public int getStatusTag() {
        return statusTag;
    }

    public String getSubName() {
        return subName;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public List<UserItem> getUserItem() {
        return userItem;
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    public void setGroupPrice(String groupPrice) {
        this.groupPrice = groupPrice;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setLicenseResultUrl(String licenseResultUrl) {
        this.licenseResultUrl = licenseResultUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRemainingNum(long remainingNum) {
        this.remainingNum = remainingNum;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setSinglePrice(String singlePrice) {
        this.singlePrice = singlePrice;
    }

    public void setStatusTag(int statusTag) {
        this.statusTag = statusTag;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public void setUserItem(List<UserItem> userItem) {
        this.userItem = userItem;
    }

    public static class UserItem {
        @SerializedName("avatar_url")
        private String avatarUrl;
        @SerializedName("display_name")
        private String displayName;
        @SerializedName("master_tag")
        private boolean masterTag;
        @SerializedName("self_tag")
        private boolean selfTag;

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getDisplayName() {
            return displayName;
        }

        public boolean isMasterTag() {
            return masterTag;
        }

        public boolean isSelfTag() {
            return selfTag;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setMasterTag(boolean masterTag) {
            this.masterTag = masterTag;
        }

        public void setSelfTag(boolean selfTag) {
            this.selfTag = selfTag;
        }
    }
}
