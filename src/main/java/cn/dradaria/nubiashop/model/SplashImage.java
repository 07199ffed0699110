/*
 * Holds one splash screen entry (image, type, link, title, sort number, start and end time) and
 * static string constants naming stored keys, a store name and an image file name. The instance
 * fields only pass through setters and getters, and the constants need no instance.
 */
package cn.dradaria.nubiashop.model;

public class SplashImage {
    /**
     * Code that reads and writes these keys must use the same text, so a value such as "imgeSize"
     * has to stay spelled exactly as it is.
     */
    public static final String RESULT_CODE_PRE_KEY = "code";
    public static final String IMAGE_SIZE_PRE_KEY = "imgeSize";
    public static final String URL_PRE_KEY = "url";
    public static final String BEGIN_TIME_PRE_KEY = "begintime";
    public static final String END_TIME_PRE_KEY = "endtime";
    public static final String IMAGE_DOWNLOADING_PRE_KEY = "isDownloading";
    public static final String PRE_NAME = "splash";
    public static final String SPLASH_EXIST = "splash_exist";

    public static final String SPLASH_IMGE_NAME = "splash.jpg";
    private long mEndTime;
    private String mImage;

    private String mImageType;
    private String mLink;
    private String mSortNum;
    /**
     * Start and end times are longs with no unit or range check here, and an end time earlier than
     * the start time is not rejected.
     */
    private long mStartTime;
    private String mTitle;

    public long getEndTime() {
        return mEndTime;
    }

    public String getImage() {
        return mImage;
    }

    public String getImageType() {
        return mImageType;
    }

    public String getLink() {
        return mLink;
    }

    public String getSortNum() {
        return mSortNum;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public void setImageType(String imageType) {
        this.mImageType = imageType;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public void setSortNum(String sortNum) {
        this.mSortNum = sortNum;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }
}
