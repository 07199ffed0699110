/*
 * Holds one voucher record's income amount, income time and note as raw strings, so a value in any
 * format, even one that will not parse, is kept as it is.
 */
package cn.dradaria.nubiashop.model;

public class VocherItem {
    private String mIncome;
    private String mIncomeTime;
    private String mNote;

    public String getIncome() {
        return mIncome;
    }

    public String getIncomeTime() {
        return mIncomeTime;
    }

    public String getNote() {
        return mNote;
    }

    public void setIncome(String income) {
        this.mIncome = income;
    }

    public void setIncomeTime(String incomeTime) {
        this.mIncomeTime = incomeTime;
    }

    public void setNote(String note) {
        this.mNote = note;
    }
}
