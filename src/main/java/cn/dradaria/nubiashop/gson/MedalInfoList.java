/*
 * Holds two lists side by side, medal pictures and receive records, with no link kept between
 * them; the setters store the given list references without copying.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;
import java.util.List;

public class MedalInfoList implements Serializable {

    private List<MedalPictureItem> medals;

    private List<MedalRecordItem> receiveLogs;

    public List<MedalPictureItem> getMedals() {
        return this.medals;
    }

    public List<MedalRecordItem> getReceiveLogs() {
        return this.receiveLogs;
    }

    public void setMedals(List<MedalPictureItem> medals) {
        this.medals = medals;
    }

    public void setReceiveLogs(List<MedalRecordItem> receiveLogs) {
        this.receiveLogs = receiveLogs;
    }

}
