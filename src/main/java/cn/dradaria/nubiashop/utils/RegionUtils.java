/*
 * Keeps the region list in SpHelper storage under "local_province_regions" and fetches it from
 * DataSourceProxy when needed. Both fetch methods are asynchronous and send the numeric type as a
 * string. Only results for type 0 are written back to storage, which getLocalRegions and
 * ensureRegionsLoaded then read.
 */
package cn.dradaria.nubiashop.utils;

import cn.dradaria.nubiashop.controler.DataSourceProxy;
import cn.dradaria.nubiashop.controler.ResponseCallback;
import cn.dradaria.nubiashop.gson.Region;
import cn.dradaria.nubiashop.model.LocalProvinceRegions;

import java.util.ArrayList;
import java.util.List;

public class RegionUtils {
    
    // 本地化地市
    public static ArrayList<Region> getLocalRegions() {
        // Returns null when nothing has been saved or the stored object has no list;
        // ensureRegionsLoaded treats that as a cache miss.
        LocalProvinceRegions localRegions = SpHelper.getInstance().getObject(
                "local_province_regions", LocalProvinceRegions.class);
        if (localRegions != null && localRegions.regionItems != null) {
            return (ArrayList<Region>) localRegions.regionItems;
        }
        return null;
    }
    
    public interface RegionCallback {
        void onRegionsLoaded(List<Region> regions);
    }
    
    /**
     * The caller gets no result back, and a null response or an error leaves the stored list as it
     * was.
     */
    public static void fetchAllRegions(final int type) {
        final List<Region> usefulRegions = new ArrayList<Region>();
        
        DataSourceProxy.getInstance().getRegions(new ResponseCallback() {
            @Override
            public void onComplete(Object object, String msg) {
                LogUtils.warnWithTag("RegionsUtils", "getAllRegions onComplete");
                List<Region> arrayList = (List<Region>)object;
                if (arrayList == null) return;
                
                usefulRegions.clear();
                usefulRegions.addAll(arrayList);
                for (Region region : usefulRegions) {
                    LogUtils.warnWithTag("RegionsUtils", "getNewAllRegions Region: is" + region.toString());
                }
                
                if (type == 0) saveLocalRegions(usefulRegions);
            }

            @Override
            public void onError(AppException exception, String msg) {
                LogUtils.warnWithTag("RegionsUtils", "getAllRegions onError:" + exception.getMessage());
            }
        }, String.valueOf(type));
    }
    /**
     * The callback fires only for a non-null response. On error it is never called, so a caller
     * waiting for it receives nothing.
     */
    public static void fetchAllRegionsWithCallback(final int type, final RegionCallback callback) {
        final List<Region> usefulRegions = new ArrayList<Region>();
        
        DataSourceProxy.getInstance().getRegions(new ResponseCallback() {
            @Override
            public void onComplete(Object object, String msg) {
                LogUtils.warnWithTag("RegionsUtils", "getAllRegions onComplete");
                List<Region> arrayList = (List<Region>)object;
                if (arrayList == null) return;
                
                usefulRegions.clear();
                usefulRegions.addAll(arrayList);
                for (Region region : usefulRegions) {
                    LogUtils.warnWithTag("RegionsUtils", "getNewAllRegions Region: is" + region.toString());
                }
                
                if (type == 0) saveLocalRegions(usefulRegions);
                
                if (callback != null) callback.onRegionsLoaded(usefulRegions);
            }

            @Override
            public void onError(AppException exception, String msg) {
                LogUtils.warnWithTag("RegionsUtils", "getAllRegions onError:" + exception.getMessage());
            }
        }, String.valueOf(type));
    }
    
    /**
     * Because saveLocalRegions ignores empty lists, an empty reply keeps the stored value null,
     * and each later call fetches again.
     */
    public static void ensureRegionsLoaded() {
        if (getLocalRegions() == null) {
            fetchAllRegions(0);
        }
    }
    
    public static void saveLocalRegions(List<Region> regionItems) {
        // Null or empty input is ignored, so an empty reply never overwrites a saved list.
        if (regionItems == null || regionItems.size() == 0) return;
        
        LocalProvinceRegions localRegions = new LocalProvinceRegions();
        localRegions.regionItems = regionItems;
        SpHelper.getInstance().putObject("local_province_regions", localRegions);
    }
}
