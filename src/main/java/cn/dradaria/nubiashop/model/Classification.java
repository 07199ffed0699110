/*
 * Groups a list of category items under one title, and getList returns the stored ArrayList
 * itself, so changes made through it change this object.
 */
package cn.dradaria.nubiashop.model;

import java.util.ArrayList;
import java.util.List;

public class Classification {

    private String mTitle;
    private ArrayList<ClassificationItem> mList;

    public List<ClassificationItem> getList() {
        return mList;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setList(ArrayList<ClassificationItem> list) {
        this.mList = list;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

}
