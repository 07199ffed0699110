/*
 * Keeps one shared instance that runs two map-service lookups and reports back through a
 * caller-supplied Handler and LocationAdapter. searchTips stores the handler and adapter, then
 * asks TipsSearcher for suggestions. onTipsResult turns each tip that has a point into a
 * LocationInfo and pushes the list into the adapter. requestAddress stores a LocationInfo and
 * starts a reverse geocode. onRegeocodeSearched fills that object's province, city and county,
 * then calls matchRegion, which resolves region ids through RegionDatabase and posts message 4 or
 * 13. The handler must already be set by searchTips, because matchRegion uses it without a null
 * check.
 */
package cn.dradaria.nubiashop.ui.account;

import adapter.LocationAdapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.dradaria.nubiashop.gson.LocationInfo;
import cn.dradaria.nubiashop.gson.Region;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.help.Tip;

import geocode.GeocodeSearch;
import geocode.RegeocodeQuery;
import geocode.RegeocodeResult;

import search.TipsSearcher;

import java.util.ArrayList;
import java.util.List;

import database.RegionDatabase;

public class LocationSearcher implements TipsSearcher.TipsListener, GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Created lazily by getInstance and cleared by release, so the next getInstance builds a fresh
     * object with a new TipsSearcher bound to the Context passed then.
     */
    private static LocationSearcher instance;
    private TipsSearcher tipSearch;
    private LocationAdapter tipAdapter;
    /**
     * Assigned only in searchTips and cleared in release. Tip results check it for null;
     * matchRegion does not.
     */
    private Handler handler;

    /**
     * Holds the caller's object from requestAddress; onRegeocodeSearched writes into it in place,
     * so the caller sees the new province, city and county.
     */
    private LocationInfo locationInfo;

    private LocationSearcher(Context context) {
        tipSearch = new TipsSearcher(context, this);
    }

    // Matches province, city and county by name prefix and posts the resulting address
    private void matchRegion(String province, String city, String county, String name) {
        // Province and county compare their first 2 characters and city its first 3. Province and
        // city must be at least that long, or substring throws; a shorter county is not matched.
        // When several entries match, the last one wins.
        int provinceId = 0;
        // Zero stands for "no match yet", so the code relies on real region ids being nonzero.
        int cityId = 0;
        int countyId = 0;
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
            List<Region> results = RegionDatabase.getTopLevelRegions();
            for (Region item : results) {
                // Example: province "ABC" matches a region named "ABX" on "AB", but not one named
                // "AXC".
                if (province.substring(0, 2)
                        .equals(item.getRegionName().substring(0, 2))) {
                    provinceId = item.getId();
                }
            }
            if (provinceId == 0) {
                Message msg = handler.obtainMessage(4);
                handler.sendMessage(msg);
                return;
            }
            // Seeding cityId with provinceId lets an unchanged value after the loop signal that no
            // child region matched.
            cityId = provinceId;
            results = RegionDatabase.getChildRegions(provinceId);
            for (Region item : results) {
                if (city.substring(0, 3)
                        .equals(item.getRegionName().substring(0, 3))) {
                    cityId = item.getId();
                }
            }
            if (cityId == provinceId) {
                Message msg = handler.obtainMessage(4);
                handler.sendMessage(msg);
                return;
            }

            // A city with no child regions is reported as failure (message 4) before any county
            // comparison.
            results = RegionDatabase.getRegionsByParentId(cityId);
            if (results.isEmpty()) {
                Message msg = handler.obtainMessage(4);
                handler.sendMessage(msg);

                return;
            }

            // Same sentinel trick: countyId stays equal to cityId unless some county name matched.
            countyId = cityId;
            for (Region item : results) {
                if (county != null && county.length() >= 2 && county.substring(0, 2)
                        .equals(item.getRegionName().substring(0, 2))) {
                    countyId = item.getId();
                }
            }
            if (countyId == cityId) {
                Message msg = handler.obtainMessage(4);
                handler.sendMessage(msg);
            } else {
                // Success is message 13 whose obj is the address JSON built from the raw names and
                // the matched county id.
                Message msg = handler.obtainMessage(13);
                msg.obj = RegionDatabase.buildAddressJson(province, city, county, name,
                        countyId);
                handler.sendMessage(msg);
            }
            return;
        }
        // Reached when province or city is empty or null.
        Message msg = handler.obtainMessage(4);
        handler.sendMessage(msg);

        return;
    }

    /**
     * The check-then-create is not synchronized, so concurrent first calls could each build an
     * instance.
     */
    public static LocationSearcher getInstance(Context context) {
        if (instance == null) {
            instance = new LocationSearcher(context);
        }
        return instance;
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only result code 1000 is handled; any other code sends no message, so the caller gets no
        // reply.
        if (1000 == rCode) {
            RegeocodeAddress address = result.getAddress();
            locationInfo.setProvince(address.getProvince());
            locationInfo.setCity(address.getCity());
            locationInfo.setCounty(address.getDistrict());

            // Passes the service's own names, not the stored copies, along with the place name
            // already on locationInfo.
            matchRegion(address.getProvince(), address.getCity(), address.getDistrict(), locationInfo.getName());
        }
    }

    @Override
    public void onTipsResult(List<Tip> list, int resultCode) {
        if (resultCode == 1000) {
            // Message 1 is sent for an empty list and 2 otherwise, before the list is built; with
            // no handler neither is sent, but the adapter is still updated.
            if (list.isEmpty() && handler != null) {
                Message msg = handler.obtainMessage(1);
                handler.sendMessage(msg);
            } else if (handler != null) {
                Message msg = handler.obtainMessage(2);
                handler.sendMessage(msg);
            }
            ArrayList<LocationInfo> locations = new ArrayList<LocationInfo>();
            for (Tip item : list) {
                LocationInfo info = new LocationInfo();
                info.setName(item.getName());
                // District and address are joined with no separator.
                info.setAddress(item.getDistrict() + item.getAddress());
                // A tip without coordinates is dropped after its name and address were set, so the
                // list can be shorter than the tips.
                if (item.getPoint() == null) {
                    continue;
                }
                info.setLatitude(item.getPoint().getLatitude());
                info.setLonTitude(item.getPoint().getLongitude());
                locations.add(info);
            }

            // The adapter's list is replaced entirely, not merged with earlier results.
            if (tipAdapter != null) {
                tipAdapter.setLocations(locations);
                tipAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    /**
     * A new GeocodeSearch is made on each call, and range goes into the query unchanged.
     */
    public void requestAddress(Context context, LocationInfo info, float range) {
        locationInfo = info;
        LatLonPoint tmpPos = new LatLonPoint(locationInfo.getLatitude(),
                locationInfo.getLonTitude());
        GeocodeSearch geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(this);
        geocodeSearch.getFromLocation(new RegeocodeQuery(tmpPos, range, "autonavi"));
    }

    /**
     * Only handler and the static instance are cleared; this object's adapter and TipsSearcher
     * stay referenced by any caller still holding it.
     */
    public void release() {
        if (handler != null) {
            handler = null;
        }
        if (instance != null) {
            instance = null;
        }
    }

    public void searchTips(String city, String newText, LocationAdapter locationAdapter,
            Handler locationHandler) {
        try {
            // Handler and adapter are stored before the request, so they are in place when
            // onTipsResult arrives. An AMapException is only printed, and the caller gets no
            // message.
            handler = locationHandler;
            tipAdapter = locationAdapter;
            tipSearch.requestTips(city, newText);
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }
}
