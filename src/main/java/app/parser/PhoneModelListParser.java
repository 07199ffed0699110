/*
 * Parses a top-level "data" array into PhoneNewModel objects. parse replaces BaseParser's version:
 * it checks only "ret", throws for a nonzero code and sends the array to parseModels. parseData
 * stays empty because this parse never calls it.
 */
package app.parser;

import cn.dradaria.nubiashop.model.PhoneNewModel;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneModelListParser extends BaseParser
{
	List<PhoneNewModel> phoneModels;

	@Override
	public Object getData()
	{
		return phoneModels;
	}

	@Override
	public void parse(String jsonString) throws AppException
	{
		try
		{
			JSONObject respObj = new JSONObject(jsonString);
			if (respObj.has("ret"))
				code = respObj.getInt("ret");
			// message is not read from this response, so the error carries whatever the field
			// already holds.
			if (code != 0)
				throw AppException.appOperate(code, message);

			// Without "data" the list is not rebuilt, and getData keeps returning the previous
			// list or null.
			if (respObj.has("data"))
				parseModels(respObj.getJSONArray("data"));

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
	 * Builds a new list on each call. Only present keys are copied, and all of them are stored as
	 * strings except "idNum", which must be numeric or getInt throws.
	 */
	protected void parseModels(JSONArray jsArray) throws JSONException
	{
		phoneModels = new ArrayList<PhoneNewModel>();
		for (int i = 0; i < jsArray.length(); i++)
		{
			JSONObject obj = jsArray.getJSONObject(i);

			PhoneNewModel phoneModel = new PhoneNewModel();
			if (obj.has("id"))
			{
				phoneModel.setId(obj.getString("id"));
			}
			if (obj.has("brand"))
			{
				phoneModel.setBrand(obj.getString("brand"));
			}
			if (obj.has("classname"))
			{
				phoneModel.setClassname(obj.getString("classname"));
			}
			if (obj.has("series"))
			{
				phoneModel.setSeries(obj.getString("series"));
			}
			if (obj.has("color"))
			{
				phoneModel.setColor(obj.getString("color"));
			}
			if (obj.has("model"))
			{
				phoneModel.setModel(obj.getString("model"));
			}
			if (obj.has("isyhdx"))
			{
				phoneModel.setIsyhdx(obj.getString("isyhdx"));
			}
			if (obj.has("idNum"))
			{
				phoneModel.setIdNum(obj.getInt("idNum"));
			}

			phoneModels.add(phoneModel);
		}
	}

}
