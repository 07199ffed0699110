/*
 * Base for responses whose "data" field is a JSON array. parse repeats BaseParser's status check
 * but hands the array to the subclass's parseArray, which fills data for getData. A "total" below
 * 1 passes null to parseArray instead, so implementations must accept null.
 */
package app.parser;

import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ArrayResponseParser extends BaseParser
{
	protected Object data;

	/**
	 * Holds the "msg" text for the error thrown on a nonzero code. The inherited message field is
	 * not set by this class.
	 */
	private String errorMessage;

	protected abstract void parseArray(JSONArray array) throws JSONException;

	@Override
	public Object getData()
	{
		return data;
	}

	@Override
	public void parse(String jsonString) throws AppException
	{
		LogUtils.infoWithTag(TAG, "BaseArrayParser>" + jsonString);

		try
		{
			JSONObject trackingObj = new JSONObject(jsonString);

			if (trackingObj.has("ret"))
				code = trackingObj.getInt("ret");

			if (trackingObj.has("code"))
				code = trackingObj.getInt("code");

			if (trackingObj.has("msg"))
			{
				errorMessage = trackingObj.getString("msg");
				LogUtils.infoWithTag(TAG, "msg" + trackingObj.getString("msg"));
			}

			if (code != 0)
				throw AppException.appOperate(code, errorMessage);

			if (trackingObj.has("total") && trackingObj.getInt("total") < 1)
				parseArray(null);
			else if (trackingObj.has("data"))
			{
				parseArray(trackingObj.getJSONArray("data"));
			}
		} catch (JSONException e)
		{
			throw AppException.json(e);
		}
	}

	@Override
	protected void parseData(JSONObject response) throws JSONException
	{

		if (response != null)
		{
			LogUtils.error("TestParser:" + response.toString());
			data = response.toString();
		}
	}
}
