/*
 * Records one medal receipt: add time, medal id and name, and two further strings, imei and meid.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;

public class MedalRecordItem implements Serializable {
    /**
     * addTime is a raw string; no parsing or ordering by time happens here.
     */
    private String addTime;
    private String imei;

    /**
     * medalId and medalName are kept apart from MedalPictureItem, so callers match a record to a
     * picture by comparing ids.
     */
    private String medalId;

    private String medalName;
    private String meid;

    public String getAddTime() {
        return this.addTime;
    }

    public String getImei() {
        return this.imei;
    }

    public String getMedalId() {
        return this.medalId;
    }

    public String getMedalName() {
        return this.medalName;
    }

    public String getMeid() {
        return this.meid;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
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
}
