/*
 * Groups two lists of SubsidyModel entries, for the subsidy and non-subsidy cases; toString prints
 * each entry through SubsidyModel.toString, or prints null.
 */
package cn.dradaria.nubiashop.model;

import java.util.ArrayList;

public class SubsidyTip {
    public ArrayList<SubsidyModel> not_subsidy_tip;
    public ArrayList<SubsidyModel> subsidy_tip;

    @Override
    public String toString() {
        return "SubsidyTip{" +
                "not_subsidy_tip=" + not_subsidy_tip +
                ", subsidy_tip=" + subsidy_tip +
                '}';
    }
}
