/*
 * Holder that pairs a list of NormalReservationInfo with an int total. The total is stored
 * separately and never derived from the list's size.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class NormalReservationList {
    /**
     * Null until setList is called; the setter stores the given reference as is.
     */
    private List<NormalReservationInfo> list;
    private int total;

    public List<NormalReservationInfo> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<NormalReservationInfo> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
