/*
 * Holds a list of SystemMessageItem entries and a total kept as a separate string, which nothing
 * here checks against the list's size.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class SystemMessage {
    private List<SystemMessageItem> list;
    private String total;

    public List<SystemMessageItem> getList() {
        return list;
    }

    public String getTotal() {
        return total;
    }

    public void setList(List<SystemMessageItem> list) {
        this.list = list;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
