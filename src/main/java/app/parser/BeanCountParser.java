/*
 * Reads an "amount" count and a "link" from the data object into a BeanCount.
 */
package app.parser;

import cn.dradaria.nubiashop.gson.BeanCount;

import org.json.JSONException;
import org.json.JSONObject;

public class BeanCountParser extends BaseParser
{
	/**
	 * Created once per parser, so a later parse updates the same object and absent keys keep their
	 * earlier values.
	 */
	private BeanCount beanCount = new BeanCount();

	@Override
	public Object getData()
	{
		return beanCount;
	}

	@Override
	protected void parseData(JSONObject response) throws JSONException
	{
		if (response == null)
			return;
		if (response.has("amount"))
			beanCount.setCount(response.getInt("amount"));
		if (response.has("link"))
			beanCount.setLink(response.getString("link"));
	}

}
