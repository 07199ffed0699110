package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import core.PlaceData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap location SDK's client, which needs AMap's servers. It locates with
 * Android's own LocationManager (GPS and/or network, as the option's mode says) and fills in the
 * province, city, district, address and nearest place name from the stand-in place table
 * (core/places.tsv). Without the location permission or with no enabled
 * provider it answers error code 12. Fixes reach the listener on the main thread.
 */
public class AMapLocationClient {

    /** A fix further than this from every listed place gets no address. */
    private static final double ADDRESS_RANGE_METERS = 50000;
    /** The nearest listed place within this range names the fix. */
    private static final double POI_RANGE_METERS = 2000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private LocationListener updates;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        stopLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = enabledProviders(manager);
        // Error code 12 is the AMap SDK's code for a missing location permission; this stub also
        // gives it when the option's mode leaves no enabled provider.
        if (providers.isEmpty() || !hasPermission()) {
            AMapLocation failure = new AMapLocation("");
            failure.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            deliver(failure);
            return;
        }
        try {
            Location last = null;
            for (String provider : providers) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            if (last != null) {
                deliver(located(last));
                if (option.isOnceLocation()) {
                    return;
                }
            }
            final LocationManager m = manager;
            updates = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (option.isOnceLocation()) {
                        stopLocation(m);
                    }
                    deliver(located(location));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : providers) {
                manager.requestLocationUpdates(provider, option.getInterval(), 0, updates,
                        Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            AMapLocation failure = new AMapLocation("");
            failure.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            deliver(failure);
        }
    }

    public void stopLocation() {
        stopLocation((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    private void stopLocation(LocationManager manager) {
        if (updates != null && manager != null) {
            manager.removeUpdates(updates);
        }
        updates = null;
    }

    private List<String> enabledProviders(LocationManager manager) {
        List<String> providers = new ArrayList<String>();
        if (manager == null) {
            return providers;
        }
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        if (mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving
                && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors
                && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private boolean hasPermission() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static AMapLocation located(Location location) {
        AMapLocation result = new AMapLocation(location);
        PlaceData.Place area = PlaceData.nearest(location.getLatitude(), location.getLongitude(),
                ADDRESS_RANGE_METERS);
        if (area != null) {
            result.setProvince(area.province);
            result.setCity(area.city);
            result.setDistrict(area.district);
            boolean near = area.distanceTo(location.getLatitude(), location.getLongitude())
                    <= POI_RANGE_METERS;
            result.setPoiName(near ? area.name : "");
            result.setAddress(area.province + (area.city.equals(area.province) ? "" : area.city)
                    + area.district + (near ? area.address : ""));
        }
        return result;
    }

    private void deliver(final AMapLocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
