/*
 * Holds prize share items in the field list, read and replaced through getResult and setResult.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class PrizeShareList {
    private List<PrizeShareItem> list;

    public List<PrizeShareItem> getResult() {
        return list;
    }

    public void setResult(List<PrizeShareItem> list) {
        this.list = list;
    }
}
