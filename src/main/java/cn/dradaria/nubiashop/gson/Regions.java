/*
 * A final holder for a list of Region objects under regioninfo; the getter returns the stored
 * list, which may be null.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public final class Regions {
    public final static String TAG = "Regions";
    private List<Region> regioninfo;

    public List<Region> getRegioninfo() {
        return regioninfo;
    }
    public void setRegioninfo(List<Region> regioninfo) {
        this.regioninfo = regioninfo;
    }

}
