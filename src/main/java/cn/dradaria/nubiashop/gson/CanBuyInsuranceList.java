/*
 * Wraps the list of insurance offers under the field name list; it is null until set or filled.
 */
package cn.dradaria.nubiashop.gson;

import java.util.ArrayList;

/**
 * 有资格购买的保险种类型的集合
 *
 */
public class CanBuyInsuranceList {

    private ArrayList<CanBuyInsurance> list;

    public ArrayList<CanBuyInsurance> getList() {
        return list;
    }

    public void setList(ArrayList<CanBuyInsurance> canBuyInsurances) {
        this.list = canBuyInsurances;
    }

}
