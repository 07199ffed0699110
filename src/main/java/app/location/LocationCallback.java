/*
 * Receives each new location fix as an AMapLocation.
 */
package app.location;

import com.amap.api.location.AMapLocation;

public interface LocationCallback {
	
	public void onLocationChanged(AMapLocation location);

}
