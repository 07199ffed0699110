/*
 * Pairs a list of PaymentItem entries with a tips string; both are null until set.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class OrderPayments {

    private List<PaymentItem> mPayments;

    public List<PaymentItem> getPayments() {
        return mPayments;
    }

    public String getTips() {
        return tips;
    }

    private String tips;


    public void setTips(String tips) {
        this.tips = tips;
    }


    public void setPayments(List<PaymentItem> payments) {
        this.mPayments = payments;
    }

    /**
     * Prints the list through each PaymentItem's own toString and quotes tips; a null list or null
     * tips shows as null.
     */
    @Override
    public String toString() {
        return "OrderPayments{" +
                "mPayments=" + mPayments +
                ", tips='" + tips + '\'' +
                '}';
    }
}
