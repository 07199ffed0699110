/*
 * Bean with an int id, a name and two Integer lists, price and totalPrice. Its fields are
 * package-private, so code in the same package can bypass the accessors.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class MinusInfo {

    int id;
    String name;
    /**
     * Both lists are null until set, and the setters keep the caller's list reference rather than
     * a copy.
     */
    List<Integer> price;
    List<Integer> totalPrice;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getPrice() {
        return price;
    }

    public List<Integer> getTotalPrice() {
        return totalPrice;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(List<Integer> price) {
        this.price = price;
    }

    public void setTotalPrice(List<Integer> totalPrice) {
        this.totalPrice = totalPrice;
    }
}
