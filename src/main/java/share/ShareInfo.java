/*
 * Mutable value object carrying what a share channel sends: title, summary text, image URL and
 * link, plus extra text, an int flag and a spec id. The fields are public and QqShare rewrites
 * title and content in place, so an instance reused across calls keeps those changes.
 */
package share;

public class ShareInfo {

    public String title;

    public String imageUrl;

    public String content;

    public String targetUrl;

    /**
     * Defaults to an empty string rather than null; flag defaults to 0.
     */
    public String extra = "";

    public int flag;

    /**
     * Spec of the shared product page, 0 when none; the share-url and share-reward requests send
     * it as the product id.
     */
    private int specId;

    public ShareInfo(String title, String imageUrl, String content, String targetUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.content = content;
        this.targetUrl = targetUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getExtra() {
        return extra;
    }

    public int getFlag() {
        return flag;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setSpecId(int specId) {
        this.specId = specId;
    }

    public int getProductId() {
        return specId;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /**
     * Leaves out extra, flag and specId, so logged text shows only the four constructor fields.
     */
    @Override
    public String toString() {
        return "ShareInfo{" + "title='" + title + '\'' + ", imageUrl='" + imageUrl + '\'' + ", content='"
                + content + '\'' + ", targetUrl='" + targetUrl + '\'' + '}';
    }

}
