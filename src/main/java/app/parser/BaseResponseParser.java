/*
 * Status check for an already-parsed JSONObject. Only "code" and "message" are read, any nonzero
 * code throws AppException, and a "data" object goes to parseData.
 */
package app.parser;

import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponseParser
{
	public static final String TAG = "c";
	/**
	 * With no "code" key the default -1 remains and parse throws. There is no "total" handling, so
	 * parse never passes null to parseData.
	 */
	protected int code = -1;
	protected String message;

	public abstract Object getData();

	protected abstract void parseData(JSONObject response);

	public int getCode()
	{
		return code;
	}

	public void parse(JSONObject jsonString) throws AppException
	{
		LogUtils.infoWithTag(TAG, "parse>" + jsonString.toString());

		try
		{
			if (jsonString.has("code"))
				code = jsonString.getInt("code");

			if (jsonString.has("message"))
			{
				message = jsonString.getString("message");
				LogUtils.infoWithTag(TAG, "message" + jsonString.getString("message"));
			}

			if (code != 0)
				throw AppException.appOperate(code, message);

			if (jsonString.has("data"))
			{
				parseData(jsonString.getJSONObject("data"));
			}
		} catch (JSONException e)
		{
			throw AppException.json(e);
		}
	}

}
