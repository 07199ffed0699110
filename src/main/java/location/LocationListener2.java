/*
 * Callback receiving each location update as an Inner_3dMap_location.
 */
package location;

import com.autonavi.amap.mapcore2d.Inner_3dMap_location;

public interface LocationListener2 {
    void onLocationChanged(Inner_3dMap_location location);
}
