/*
 * Location source contract: register callbacks, set AMap client options, start and stop updates,
 * and tear down.
 */
package app.location;

import com.amap.api.location.AMapLocationClientOption;

public interface LocationClient {

    void onDestroy();

    void addLocationListener(LocationCallback callback);

    void removeLocationListener(LocationCallback callback);

    void start();

    void stop();

    void setOption(AMapLocationClientOption option);

}
