/*
 * Holds one draw result: a ret flag, three flags iscoupon, iscredit and isnetflow, a prize image
 * and name, an int chancetime and a String allJson, all with plain accessors.
 */
package cn.dradaria.nubiashop.gson;

public class doLuckDrawItem {

    /**
     * All four booleans default to false, so an unset flag reads the same as a false one.
     */
    private boolean ret;
    private boolean iscoupon;
    private boolean iscredit;
    private boolean isnetflow;
    private String prizeimg;
    private String prizeName;
    private int chancetime;
    private String allJson;

    /**
     * allJson is a plain String kept as set; nothing here parses it.
     */
    public String getAllJson() {
        return allJson;
    }

    public int getChancetime() {
        return chancetime;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public String getPrizeimg() {
        return prizeimg;
    }

    /**
     * Boolean getters add the is prefix to names that already start with is, giving isIscoupon,
     * isIscredit and isIsnetflow.
     */
    public boolean isIscoupon() {
        return iscoupon;
    }

    public boolean isIscredit() {
        return iscredit;
    }

    public boolean isIsnetflow() {
        return isnetflow;
    }

    public boolean isRet() {
        return ret;
    }

    public void setAllJson(String allJson) {
        this.allJson = allJson;
    }

    public void setChancetime(int chancetime) {
        this.chancetime = chancetime;
    }

    public void setIscoupon(boolean iscoupon) {
        this.iscoupon = iscoupon;
    }

    public void setIscredit(boolean iscredit) {
        this.iscredit = iscredit;
    }

    public void setIsnetflow(boolean isnetflow) {
        this.isnetflow = isnetflow;
    }

    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public void setPrizeimg(String prizeimg) {
        this.prizeimg = prizeimg;
    }

    public void setRet(boolean ret) {
        this.ret = ret;
    }
}
