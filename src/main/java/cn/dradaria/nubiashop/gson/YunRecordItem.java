/*
 * Records one receive log entry for a medal, holding imei, meid, add time, medal id and name and
 * two image Strings; all seven fields are Strings kept exactly as set, with plain accessors.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;

public class YunRecordItem implements Serializable {

    private String imei;
    private String meid;
    /**
     * addTime is stored as text, and nothing here parses or orders it, so comparing two values
     * compares strings.
     */
    private String addTime;
    /**
     * medalId is a String, like the picture item's id, so matching the two needs equals.
     */
    private String medalId;
    private String medalName;
    private String imageLight;
    private String imageGrey;

    public String getAddTime() {
        return addTime;
    }

    public String getImageGrey() {
        return imageGrey;
    }

    public String getImageLight() {
        return imageLight;
    }

    public String getImei() {
        return imei;
    }

    public String getMedalId() {
        return medalId;
    }

    public String getMedalName() {
        return medalName;
    }

    public String getMeid() {
        return meid;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setImageGrey(String imageGrey) {
        this.imageGrey = imageGrey;
    }

    public void setImageLight(String imageLight) {
        this.imageLight = imageLight;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMedalId(String medalId) {
        this.medalId = medalId;
    }

    public void setMedalName(String medalName) {
        this.medalName = medalName;
    }

    public void setMeid(String meid) {
        this.meid = meid;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order, each one quoted.
        return "YunRecordItem{" +
                "imei='" + imei + '\'' +
                ", meid='" + meid + '\'' +
                ", addTime='" + addTime + '\'' +
                ", medalId='" + medalId + '\'' +
                ", medalName='" + medalName + '\'' +
                ", imageLight='" + imageLight + '\'' +
                ", imageGrey='" + imageGrey + '\'' +
                '}';
    }
}
