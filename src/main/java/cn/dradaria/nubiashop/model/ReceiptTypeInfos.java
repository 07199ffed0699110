/*
 * A title and value string pair with plain accessors; both are null until set, and no check
 * relates them.
 */
package cn.dradaria.nubiashop.model;

public class ReceiptTypeInfos {
    private String receiptypeTitle;
    private String receiptypeValue;

    public String getReceiptypeTitle() {
        return receiptypeTitle;
    }

    public String getReceiptypeValue() {
        return receiptypeValue;
    }

    public void setReceiptypeTitle(String receiptypeTitle) {
        this.receiptypeTitle = receiptypeTitle;
    }

    public void setReceiptypeValue(String receiptypeValue) {
        this.receiptypeValue = receiptypeValue;
    }
}
