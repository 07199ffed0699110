/*
 * Parses a top-level "data" array into Region objects holding an id and a name, after checking
 * only "ret". parseData is left empty because parse is overridden and never calls it.
 */
package app.parser;

import cn.dradaria.nubiashop.gson.Region;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionListParser extends BaseParser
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
			if (respObj.has("ret"))
				code = respObj.getInt("ret");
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
	 * Replaces the list on every call, so an empty array gives an empty list. "id" must be
	 * numeric, and "name" is stored as the region name.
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
