/*
 * Holds a product list read from "result", which defaults to an empty mutable list.
 */
package cn.dradaria.nubiashop.gson.main;

import java.util.ArrayList;
import java.util.List;

public class SearchAcc {
    private List<Product> result = new ArrayList<>();

    public List<Product> getResult() {
        return result;
    }
}
