/*
 * Holds a prize name and a time, both as Strings.
 */
package cn.dradaria.nubiashop.gson;

public class PrizeShareItem {
    private String prizename;
    private String time;

    /**
     * Reads the field prizename, so the accessor pair is named name while the field is prizename.
     */
    public String getName() {
        return prizename;
    }

    public String getTime() {
        return time;
    }

    public void setName(String prizename) {
        this.prizename = prizename;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
