/*
 * Holds a list of deposit reservations plus a total count, set separately with nothing tying the
 * total to the list's size.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class DepositeReservationList {
    private List<DepositeReservationInfo> list;
    private int total;

    public List<DepositeReservationInfo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<DepositeReservationInfo> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
