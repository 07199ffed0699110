/*
 * Region-list parsing whose status comes from a "code" key. A nonzero or missing code throws
 * AppException. Otherwise the "data" array becomes a list of Region objects with an id and a name.
 */
package app.parser;

import cn.dradaria.nubiashop.gson.Region;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionLogListParser extends BaseParser
{
	List<Region> regions;

	@Override
	public Object getData()
	{
		return regions;
	}

	@Override
	public void parse(String jsonString) throws AppException
	{
		try
		{
			JSONObject respObj = new JSONObject(jsonString);
			new StringBuilder().append("parse: ").append(respObj.toString());
			new StringBuilder().append("resultCode: ").append(code);
			// Without "code", the initial -1 remains and the check below throws, unless an earlier
			// parse on this instance left 0.
			if (respObj.has("code"))
				code = respObj.getInt("code");
			new StringBuilder().append("resultCode: ").append(code);
			if (code != 0)
				throw AppException.appOperate(code, message);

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
	 * Rebuilds the list on each call. Absent keys leave the Region defaults.
	 */
	protected void parseRegions(JSONArray jsArray) throws JSONException
	{
		regions = new ArrayList<Region>();
		for (int i = 0; i < jsArray.length(); i++)
		{
			JSONObject obj = jsArray.getJSONObject(i);

			Region region = new Region();
			if (obj.has("id"))
			{
				region.setId(obj.getInt("id"));
			}
			if (obj.has("name"))
			{
				region.setRegionName(obj.getString("name"));
			}

			regions.add(region);
		}
	}

}
