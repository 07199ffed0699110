/*
 * Mutable record of one selectable option: a selection flag, an int fqNum and three double
 * amounts. Each value is both a public field and wrapped by a getter and setter, and toString
 * lists everything except the selection flag.
 */
package cn.dradaria.nubiashop.model;

public class FqModel {
    /**
     * Public and also wrapped by isSelected/setSelected, so callers may change it either way;
     * toString leaves it out.
     */
    public boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int fqNum;
    /**
     * Amounts are doubles, so sums of them can carry binary rounding error.
     */
    public double periodAmount;
    public double totalAmount;
    public double dueAmount;

    @Override
    public String toString() {
        return "FqModel{" +
                "fqNum=" + fqNum +
                ", periodAmount=" + periodAmount +
                ", totalAmount=" + totalAmount +
                ", dueAmount=" + dueAmount +
                '}';
    }

    public int getFqNum() {
        return fqNum;
    }

    public void setFqNum(int fqNum) {
        this.fqNum = fqNum;
    }

    public double getPeriodAmount() {
        return periodAmount;
    }

    public void setPeriodAmount(double periodAmount) {
        this.periodAmount = periodAmount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getDueAmount() {
        return dueAmount;
    }

    public void setDueAmount(double dueAmount) {
        this.dueAmount = dueAmount;
    }
}
