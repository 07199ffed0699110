/*
 * Describes one item to submit: its item id, quantity, type, preferential type and lists of child
 * and gift ids, with a toString that prints every field.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubmitParam implements Serializable {
    private int item_id;
    private int num;
    private int type;
    private int preferential_type;
    /**
     * Both id lists start empty rather than null, so the getters return a usable list until a
     * setter stores null; setters keep the passed list itself, not a copy.
     */
    private List<Integer> child_ids = new ArrayList<Integer>();
    private List<Integer> gift_ids = new ArrayList<Integer>();

    /**
     * Returns the live list, so adding ids through it changes this object directly.
     */
    public List<Integer> getChildIds() {
        return child_ids;
    }

    public List<Integer> getGiftIds() {
        return gift_ids;
    }

    public int getItemId() {
        return item_id;
    }

    public int getNum() {
        return num;
    }

    public int getPreferentialType() {
        return preferential_type;
    }

    public int getType() {
        return type;
    }

    public void setChildIds(List<Integer> child_ids) {
        this.child_ids = child_ids;
    }

    public void setGiftIds(List<Integer> gift_ids) {
        this.gift_ids = gift_ids;
    }

    public void setItemId(int item_id) {
        this.item_id = item_id;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPreferentialType(int preferential_type) {
        this.preferential_type = preferential_type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Lists print through their own toString, e.g. child_ids=[3, 5] when the ids are 3 and 5.
        return "SubmitParam{" +
                "item_id=" + item_id +
                ", num=" + num +
                ", type=" + type +
                ", preferential_type=" + preferential_type +
                ", child_ids=" + child_ids +
                ", gift_ids=" + gift_ids +
                '}';
    }
}
