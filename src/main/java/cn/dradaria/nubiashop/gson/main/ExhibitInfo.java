package cn.dradaria.nubiashop.gson.main;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An exhibit block of a page: its position code and its items. The same shape as
 * PhonePage.ExhibitInfo; an item is a PhonePage.Exhibit (image, link, ...).
 */
public class ExhibitInfo implements Serializable {
    private int position = 0;
    @SerializedName("exhibit_items")
    private List<ExhibitItem> exhibitItems = new ArrayList<>();

    public int getPosition() {
        return position;
    }

    public List<ExhibitItem> getExhibitItems() {
        return exhibitItems;
    }

    public static class ExhibitItem extends PhonePage.Exhibit {
    }
}
