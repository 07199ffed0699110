/*
 * Serializable wrapper for a list of gson Region items.
 */
package cn.dradaria.nubiashop.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocalProvinceRegions implements Serializable {
    /**
     * Created as an empty ArrayList, so callers can add to it or iterate over it without a null
     * check unless they replace it.
     */
    public List<cn.dradaria.nubiashop.gson.Region> regionItems = new ArrayList<cn.dradaria.nubiashop.gson.Region>();

    /**
     * Prints the list through the list's own toString, which in turn calls each Region's toString.
     */
    @Override
    public String toString() {
        return "LocalProvinceRegions{" +
                "regionItems=" + regionItems +
                '}';
    }
}
