/*
 * Parses shipment tracking for an order. Unlike the base class, parse reads only "ret" and "msg".
 * It then passes the whole top-level object to parseData, which collects the "data" route array
 * and the carrier, payment and order number fields into a fresh OrderTrackingInfo.
 */
package app.parser;

import cn.dradaria.nubiashop.model.OrderTrackingInfo;
import cn.dradaria.nubiashop.model.RouteInfo;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTrackingParser extends BaseParser
{
	public OrderTrackingInfo trackingInfo;

	/**
	 * Reverses the routes after reading them, so an array [a, b, c] comes back as [c, b, a].
	 * Missing keys leave RouteInfo fields unset.
	 */
	private List<RouteInfo> parseRoutes(JSONArray array) throws JSONException
	{
		List<RouteInfo> routerList = new ArrayList<RouteInfo>();

		for (int i = 0; i < array.length(); ++i)
		{
			RouteInfo routeInfo = new RouteInfo();
			JSONObject routeObj = array.getJSONObject(i);

			if (routeObj.has("acceptAddress"))
				routeInfo.setAcceptAddress(routeObj.getString("acceptAddress"));
			if (routeObj.has("acceptTime"))
				routeInfo.setAcceptTime(routeObj.getString("acceptTime"));
			if (routeObj.has("remark"))
				routeInfo.setRemark(routeObj.getString("remark"));

			routerList.add(routeInfo);
		}

		Collections.reverse(routerList);
		return routerList;
	}

	@Override
	public Object getData()
	{
		return trackingInfo;
	}

	@Override
	public void parse(String jsonString) throws AppException
	{
		try
		{
			JSONObject trackingObj = new JSONObject(jsonString);
			if (trackingObj.has("ret"))
				code = trackingObj.getInt("ret");

			if (trackingObj.has("msg"))
			{
				message = trackingObj.getString("msg");
				LogUtils.infoWithTag(TAG, "msg" + trackingObj.getString("msg"));
			}

			// With no "ret" key, code keeps its initial -1 or a value from an earlier parse, and
			// that decides whether this throws.
			if (code != 0)
				throw AppException.appOperate(code, message);

			parseData(trackingObj);

		} catch (JSONException e)
		{
			throw AppException.json(e);
		}
	}

	@Override
	protected void parseData(JSONObject response) throws JSONException
	{
		trackingInfo = new OrderTrackingInfo();

		// Here "data" must be an array. An object or other type makes getJSONArray throw, which
		// parse turns into AppException.json.
		if (response.has("data"))
		{
			trackingInfo.mRouterList = parseRoutes(response.getJSONArray("data"));
		}
		if (response.has("expressName"))
		{
			trackingInfo.mCarrier = response.getString("expressName");
		}
		if (response.has("paymentName"))
		{
			trackingInfo.mPayment = response.getString("paymentName");
		}
		if (response.has("orderSn"))
		{
			trackingInfo.mOrderSn = response.getString("orderSn");
		}
	}
}
