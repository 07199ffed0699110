/*
 * Reads the "result" array into PhonePage.Exhibit items. When the key is absent the list is an
 * immutable empty list, so adding to it throws until setExhibits replaces it.
 */
package cn.dradaria.nubiashop.gson.main;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class PhoneCate implements Serializable {
    @SerializedName("result")
    private List<PhonePage.Exhibit> exhibits = Collections.emptyList();

    public List<PhonePage.Exhibit> getExhibits() {
        return exhibits;
    }

    public void setExhibits(List<PhonePage.Exhibit> exhibits) {
        this.exhibits = exhibits;
    }

    @Override
    public String toString() {
        return "PhoneCate{" +
                "exhibits=" + exhibits +
                '}';
    }
}
