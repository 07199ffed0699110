/*
 * Pairs a background image string with a list of entrance items; the setter stores the list
 * reference it is given, so later changes to that list show through getIcons.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class EntranceItemList {
    private String bgImage ;

    private List<EntranceItemInfo> icons;

    public String getBgImage() {
        return this.bgImage;
    }

    public List<EntranceItemInfo> getIcons() {
        return this.icons;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public void setIcons(List<EntranceItemInfo> icons) {
        this.icons = icons;
    }
}
