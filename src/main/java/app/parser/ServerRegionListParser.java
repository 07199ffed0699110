/*
 * Parses a top-level "data" array into ServerRegionInfo objects after checking "ret". A nonzero or
 * missing code throws AppException before any data is read.
 */
package app.parser;

import cn.dradaria.nubiashop.gson.ServerRegionInfo;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerRegionListParser extends BaseParser
{
	List<ServerRegionInfo> serverRegions;

	@Override
	public Object getData()
	{
		return serverRegions;
	}

	@Override
	public void parse(String jsonString) throws AppException
	{
		try
		{
			JSONObject respObj = new JSONObject(jsonString);
			if (respObj.has("ret"))
				code = respObj.getInt("ret");
			if (code != 0)
				throw AppException.appOperate(code, message);

			// If "data" is absent the list is not rebuilt, so getData returns null or the previous
			// list.
			if (respObj.has("data"))
				parseRegions(respObj.getJSONArray("data"));

		} catch (JSONException e)
		{
			throw AppException.json(e);
		}
	}

	@Override
	protected void parseData(JSONObject response)
	{

	}

	/**
	 * Replaces the list on each call. Only keys present in an element are copied, and all four
	 * fields are stored as strings.
	 */
	protected void parseRegions(JSONArray jsArray) throws JSONException
	{
		serverRegions = new ArrayList<ServerRegionInfo>();
		for (int i = 0; i < jsArray.length(); i++)
		{
			JSONObject obj = jsArray.getJSONObject(i);

			ServerRegionInfo region = new ServerRegionInfo();
			if (obj.has("id"))
			{
				region.setId(obj.getString("id"));
			}
			if (obj.has("name"))
			{
				region.setName(obj.getString("name"));
			}
			if (obj.has("level"))
			{
				region.setLevel(obj.getString("level"));
			}
			if (obj.has("parentID"))
			{
				region.setParentID(obj.getString("parentID"));
			}

			serverRegions.add(region);
		}
	}

}
