package com.dradaria.reyun.sdk;

import android.location.Address;
import android.location.Location;

/**
 * Gets the result of ReYunSDKManager's location requests; address is null unless it was asked
 * for and the geocoder found one.
 */
public interface LocationCallback {

    void locationResult(Location location, Address address);
}
