package cn.dradaria.nubiashop.gson;

/**
 * One step of a shipment's track: what happened and when.
 */
public class LogisticsInfo {
    private String info;
    private String time;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
