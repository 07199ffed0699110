/*
 * Holds a list of ArrivalNotice and can render it as a compact string.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class ArrivalNotices
{

    private List<ArrivalNotice> result;


    public List<ArrivalNotice> getResult() {
        return result;
    }

    /**
     * Builds "{sid:status,...}". A comma goes before each item except the first, because only the
     * opening brace has been appended at that point. Items with sid 3, status 1 and sid 7, status
     * 0 give "{3:1,7:0}", and an empty list gives "{}". result must be set first.
     */
    public String getString() {
        StringBuilder ids = new StringBuilder();
        ids.append("{");
        for (ArrivalNotice item : result) {
            if (ids.length() > 1) {
                ids.append(",");
            }
            ids.append(item.getSid());
            ids.append(":");
            ids.append(item.getStatus());
        }
        ids.append("}");
        return ids.toString();
    }

    public void setResult(List<ArrivalNotice> result) {
        this.result = result;
    }


}
