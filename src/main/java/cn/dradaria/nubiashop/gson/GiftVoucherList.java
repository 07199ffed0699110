/*
 * Wraps a list of vouchers with a total kept as a string; the total is stored on its own and is
 * not derived from the list size.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class GiftVoucherList {

    private List<GiftVoucher> list;

    private String total;

    public List<GiftVoucher> getList() {
        return list;
    }

    public String getTotal() {
        return total;
    }

    public void setList(List<GiftVoucher> list) {
        this.list = list;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
