/*
 * Holds a product's spec options: the list of colors, a map from each color to its SpecItem
 * entries, a stock flag, a URL and a default item. initAllSpec flattens the per-color lists into
 * the public allSpecItem list without duplicates. It needs both colors and colorSpecList set
 * first.
 */
package cn.dradaria.nubiashop.model;

import cn.dradaria.nubiashop.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Spec {
    private List<String> colors;
    // 同一颜色对应的SpecItem
    private HashMap<String, List<SpecItem>> colorSpecList;
    private boolean stock;
    private String url;
    private SpecItem defaultSpecItem;
    private List<String> allSpec;
    public List<SpecItem> allSpecItem;

    public List<String> getAllSpec() {
        return allSpec;
    }

    public HashMap<String, List<SpecItem>> getColorSpecList() {
        return colorSpecList;
    }

    public List<String> getColors() {
        return colors;
    }

    public SpecItem getDefaultSpecItem() {
        return defaultSpecItem;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Example: colors red and blue each mapping to the same item X gives size 2 after the loop and
     * 1 after the HashSet pass, if SpecItem equality matches them. With colors null the list is
     * left as it was.
     */
    public void initAllSpec() {
        if (allSpecItem == null) {
            allSpecItem = new ArrayList<SpecItem>();
        }
        if (colors != null) {
            for (String color : colors) {
                // Every color must have a key in colorSpecList; a missing key yields null, and
                // addAll(null) throws NullPointerException.
                allSpecItem.addAll(colorSpecList.get(color));
            }
            LogUtils.debugWithTag("SpecLog", "initAllSpec-allSpecItem.size()1:" + allSpecItem.size());
            // Duplicates are judged by SpecItem's equals and hashCode. Rebuilding from the set
            // loses the original order, and a second call re-adds everything and then removes the
            // repeats.
            HashSet<SpecItem> uniqueItems = new HashSet<SpecItem>(allSpecItem);
            allSpecItem.clear();
            allSpecItem.addAll(uniqueItems);
            LogUtils.debugWithTag("SpecLog", "initAllSpec-allSpecItem.size()2:" + allSpecItem.size());
        }
    }

    public boolean isStock() {
        return stock;
    }

    public void setAllSpec(List<String> allSpec) {
        this.allSpec = allSpec;
    }

    public void setColorSpecList(HashMap<String, List<SpecItem>> colorSpecList) {
        this.colorSpecList = colorSpecList;
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }

    public void setDefaultSpecItem(SpecItem defaultSpecItem) {
        this.defaultSpecItem = defaultSpecItem;
    }

    public void setStock(boolean stock) {
        this.stock = stock;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
