package route.callback;

import com.amap.api.services.route.TruckRouteRestult;

/**
 * 查询路径规划时（货车）结果监听类 
 * 
 */
public interface TruckRouteListener {
	/**
	 * 
	 * @param result
	 *            货车模式规划结果
	 * @param rCode
	 *            错误码
	 */
	public void onTruckRouteResult(TruckRouteRestult result, int rCode);

}
