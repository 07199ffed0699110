/*
 * Checks only whether a request succeeded: parse reads "code" and "message", throws AppException
 * for a nonzero or missing code, and keeps no data.
 */
package app.parser;

import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultOnlyParser extends BaseParser
{
	@Override
	public Object getData()
	{
		// No payload is kept. Callers learn of success only from parse returning without throwing.
		return null;
	}

	@Override
	public void parse(String jsonString) throws AppException
	{
		try
		{
			JSONObject respObj = new JSONObject(jsonString);

			if (respObj.has("code"))
				code = respObj.getInt("code");

			if (respObj.has("message"))
			{
				message = respObj.getString("message");
				LogUtils.infoWithTag(TAG, "message" + respObj.getString("message"));
			}

			if (code != 0)
				throw AppException.appOperate(code, message);
		} catch (JSONException e)
		{
			throw AppException.json(e);
		}
	}

	@Override
	protected void parseData(JSONObject response)
	{
	}

}
