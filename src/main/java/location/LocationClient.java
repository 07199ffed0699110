/*
 * Contract for a location source that takes an option and a LocationListener2 and can be started,
 * stopped and destroyed.
 */
package location;

import com.autonavi.amap.mapcore2d.Inner_3dMap_locationOption;

public interface LocationClient {
    void start();

    void stop();

    void setLocationListener(LocationListener2 listener);

    void destroy();

    void setLocationOption(Inner_3dMap_locationOption option);
}
