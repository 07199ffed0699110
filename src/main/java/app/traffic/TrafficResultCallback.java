/*
 * Callback that receives a traffic status result together with an integer code.
 */
package app.traffic;

import com.amap.api.services.traffic.TrafficStatusResult;

public interface TrafficResultCallback {
	public void onResult(TrafficStatusResult trafficResult, int code);
}
