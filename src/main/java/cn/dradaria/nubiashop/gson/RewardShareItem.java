package cn.dradaria.nubiashop.gson;

/**
 * One row of RewardShareList: a product that can be shared for a reward. canShare is 1 while
 * the activity runs; productId is a decimal number held as a string.
 */
public class RewardShareItem {
    private String showName;
    private String imgurl;
    private String productName;
    private String price;
    private int canShare;
    private String content;
    private String url;
    private String productId;

    public String getShowName() {
        return showName;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getProductName() {
        return productName;
    }

    public String getPrice() {
        return price;
    }

    public int getCanShare() {
        return canShare;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getProductId() {
        return productId;
    }
}
