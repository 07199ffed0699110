/*
 * Describes one payment option: code, name, description, a bank-payment flag and an optional
 * FqModel list, with accessors that store values as given. BankList is a separate code-and-name
 * pair that needs no PaymentItem instance.
 */
package cn.dradaria.nubiashop.model;

import java.util.ArrayList;

public class PaymentItem {
    private boolean mBankPayment;
    private String mPaymentCode;
    private String mPaymentDesc;
    private String mPaymentName;
    /**
     * The field is public and also exposed through its getter and setter, so it can change by
     * either path; its declared type is ArrayList, so setFqList rejects other List types at
     * compile time.
     */
    public ArrayList<FqModel> fqList;


    public ArrayList<FqModel> getFqList() {
        return fqList;
    }

    public void setFqList(ArrayList<FqModel> fqList) {
        this.fqList = fqList;
    }

    public String getPaymentCode() {
        return mPaymentCode;
    }

    public String getPaymentDesc() {
        return mPaymentDesc;
    }

    public String getPaymentName() {
        return mPaymentName;
    }

    public boolean isBankPayment() {
        return mBankPayment;
    }

    public void setBankPayment(boolean BankPayment) {
        mBankPayment = BankPayment;
    }

    public void setPaymentCode(String paymentCode) {
        mPaymentCode = paymentCode;
    }

    public void setPaymentDesc(String paymentDesc) {
        mPaymentDesc = paymentDesc;
    }

    public void setPaymentName(String paymentName) {
        mPaymentName = paymentName;
    }

    /**
     * Only code, name and flag are printed; mPaymentDesc and fqList are left out of the text.
     */
    @Override
    public String toString() {
        return "PaymentItem{" +
                "mPaymentCode='" + mPaymentCode + '\'' +
                ", mPaymentName='" + mPaymentName + '\'' +
                ", mBankPayment=" + mBankPayment +
                '}';
    }

    public static class BankList {
        private String mBankCode;
        private String mBankName;

        public String getBankCode() {
            return mBankCode;
        }

        public String getBankName() {
            return mBankName;
        }

        public void setBankCode(String bankCode) {
            mBankCode = bankCode;
        }

        public void setBankName(String bankName) {
            mBankName = bankName;
        }
    }
}
