package route.callback;

import com.amap.api.services.route.DistanceResult;

/**
 * 查询规划距离 结果监听类
 *
 */
public interface DistanceSearchListener {
	/**
	 * 距离测量回调方法
	 * 
	 * @param result
	 *            距离测量查询结果
	 * @param rCode
	 *            错误码
	 */
	void onDistanceResult(DistanceResult result, int rCode);
}
