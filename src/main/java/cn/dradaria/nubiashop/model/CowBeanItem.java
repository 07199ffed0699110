/*
 * Holds one cow bean record: an integer income, its income and effective times as strings, an int
 * expiry flag, a note, an id and a member id. The values are stored as given, with no parsing of
 * the times and no boolean helper for the expiry flag.
 */
package cn.dradaria.nubiashop.model;

public class CowBeanItem {

    private String mEffectiveTime;
    private int mID;
    /**
     * Whole-number amount; there is no fractional part.
     */
    private int mIncome;
    private String mIncomeTime;
    /**
     * Raw int flag; which values mean expired is decided by the code that reads it.
     */
    private int mIsExpire;
    private String mNote;
    private int memberId;

    public String getEffectiveTime() {
        return mEffectiveTime;
    }

    public int getID() {
        return mID;
    }

    public int getIncome() {
        return mIncome;
    }

    public String getIncomeTime() {
        return mIncomeTime;
    }

    public int getIsExpire() {
        return mIsExpire;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getNote() {
        return mNote;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.mEffectiveTime = effectiveTime;
    }

    public void setID(int id) {
        this.mID = id;
    }

    public void setIncome(int income) {
        this.mIncome = income;
    }

    public void setIncomeTime(String incomeTime) {
        this.mIncomeTime = incomeTime;
    }

    public void setIsExpire(int isExpire) {
        this.mIsExpire = isExpire;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setNote(String note) {
        this.mNote = note;
    }
}
