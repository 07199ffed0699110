/*
 * Returns the top-level "data" value as a string after a "ret" status check. A "total" below 1
 * leaves content unchanged.
 */
package app.parser;

import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StringParser extends BaseParser
{
	private String content = null;
	
	@Override
	public Object getData()
	{
		return content;
	}

	@Override
	public void parse(String jsonString) throws AppException
	{
		try
		{
			JSONObject respObj = new JSONObject(jsonString);
			if (respObj.has("ret"))
				code = respObj.getInt("ret");
			
			if(respObj.has("msg")){
				LogUtils.infoWithTag(TAG, "msg"+respObj.getString("msg"));
			}
			
			// The thrown error carries only the code. The "msg" text is logged but not kept.
			if (code != 0)
				throw AppException.appOperate(code);
			if(respObj.has("total") && respObj.getInt("total")<1)
				parseData(null);
			else
				parseData(respObj);
		} catch (JSONException e)
		{
			throw AppException.json(e);
		}
	}

	@Override
	protected void parseData(JSONObject response) throws JSONException
	{
		// A missing "data" key also leaves content as it was, which is initially null.
		if (response != null && response.has("data"))
			content = response.getString("data");
	}
}
