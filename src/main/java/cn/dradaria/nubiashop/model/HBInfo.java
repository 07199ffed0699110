/*
 * Bean with private fields behind getters and setters: a selection flag, a double rate, and ints
 * mechant_rate and issue.
 */
package cn.dradaria.nubiashop.model;

public class HBInfo {

    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Held as a double, unlike the int mechant_rate, so fractional values survive here but not
     * there.
     */
    private double rate;
    private int mechant_rate;
    private int issue;

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public int getMechant_rate() {
        return mechant_rate;
    }

    public void setMechant_rate(int mechant_rate) {
        this.mechant_rate = mechant_rate;
    }

    public int getIssue() {
        return issue;
    }

    public void setIssue(int issue) {
        this.issue = issue;
    }

}
