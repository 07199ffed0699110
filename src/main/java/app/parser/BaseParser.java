/*
 * Common entry point for parsing a JSON response string. parse reads the status and message,
 * throws AppException for any nonzero code, and passes the "data" object to the subclass's
 * parseData. JSON syntax or type errors become AppException.json.
 */
package app.parser;

import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser
{
	public static final String TAG = "f";
	/**
	 * Starts at -1, so a response without "ret" or "code" counts as a failure. It is not reset
	 * between parse calls on one instance.
	 */
	protected int code = -1;
	protected String message = "";

	public String getMessage()
	{
		return message;
	}

	public abstract Object getData();

	protected abstract void parseData(JSONObject response)
			throws JSONException;

	public int getCode()
	{
		return code;
	}

	public void parse(String jsonString) throws AppException
	{
		LogUtils.infoWithTag(TAG, this.getClass().getName() + "parse>" + jsonString);

		try
		{
			JSONObject obj = new JSONObject(jsonString);

			if (obj.has("ret"))
				code = obj.getInt("ret");

			if (obj.has("code"))
				code = obj.getInt("code");

			if (obj.has("msg"))
			{
				message = obj.getString("msg");
				LogUtils.infoWithTag(TAG, "msg" + obj.getString("msg"));
			}

			if (obj.has("message"))
			{
				message = obj.getString("message");
				LogUtils.infoWithTag(TAG, "message" + obj.getString("message"));
			}

			if (code != 0)
				throw AppException.appOperate(code, message);

			// A "total" below 1 calls parseData with null, so subclasses must handle null. With
			// neither key present, parseData is not called.
			if (obj.has("total") && obj.getInt("total") < 1)
				parseData(null);
			else if (obj.has("data"))
			{
				parseData(obj.getJSONObject("data"));
			}
		} catch (JSONException e)
		{
			throw AppException.json(e);
		}
	}
}
