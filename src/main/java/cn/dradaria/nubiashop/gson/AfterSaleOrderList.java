/*
 * Wraps a list of AfterSaleOrderInfo; it is null until setList stores a reference.
 */
package cn.dradaria.nubiashop.gson;

import java.util.ArrayList;

public class AfterSaleOrderList
{

    private ArrayList<AfterSaleOrderInfo> list;


    public ArrayList<AfterSaleOrderInfo> getList() {
        return list;
    }

    public void setList(ArrayList<AfterSaleOrderInfo> list) {
        this.list = list;
    }


}
