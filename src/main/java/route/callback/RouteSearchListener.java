package route.callback;

import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.WalkRouteResult;

/**
 * 查询公交、驾车、步行、骑行 结果监听类
 * 
 */
public interface RouteSearchListener {

	/**
	 * 公交规划结果回调方法
	 * 
	 * @param result
	 *            公交模式规划结果
	 * @param rCode
	 *            错误码
	 */
	void onBusRouteResult(BusRouteResult result, int rCode);

	/**
	 * 驾车路径规划结果回调方法
	 * 
	 * @param result
	 *            驾车模式规划结果
	 * @param rCode
	 *            错误码
	 */
	void onDriveRouteResult(DriveRouteResult result, int rCode);

	/**
	 * 步行路径规划结果回调方法
	 * 
	 * @param result
	 *            步行模式规划结果
	 * @param rCode
	 *            错误码
	 */
	void onWalkRouteResult(WalkRouteResult result, int rCode);

	/**
	 * 骑行路径规划结果回调方法
	 * 
	 * @param result
	 *            骑行模式规划结果
	 * @param rCode
	 *            错误码
	 */
	void onRideRouteResult(RideRouteResult result, int rCode);


}
