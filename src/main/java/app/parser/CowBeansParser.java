/*
 * Builds a CowBeans holder from the data object's "niubi_record_detail" array, mapping each
 * element through fillCowBeanItem into a CowBeanItem. The holder is created on first use and then
 * kept, so getData returns the same object after later parses.
 */
package app.parser;

import cn.dradaria.nubiashop.model.CowBeanItem;
import cn.dradaria.nubiashop.model.CowBeans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CowBeansParser extends BaseParser
{
	private CowBeans cowBeans = null;

	/**
	 * Maps JSON keys to model fields under other names, e.g. "integrateValue" to income and
	 * "validity" to effective time. Only present keys are copied.
	 */
	private void fillCowBeanItem(CowBeanItem cowBean, JSONObject obj) throws JSONException
	{
		if (obj.has("id"))
			cowBean.setID(obj.getInt("id"));
		if (obj.has("memberId"))
			cowBean.setMemberId(obj.getInt("memberId"));
		if (obj.has("validity"))
			cowBean.setEffectiveTime(obj.getString("validity"));
		if (obj.has("integrateValue"))
			cowBean.setIncome(obj.getInt("integrateValue"));
		if (obj.has("updateTime"))
			cowBean.setIncomeTime(obj.getString("updateTime"));
		if (obj.has("instruction"))
			cowBean.setNote(obj.getString("instruction"));
		if (obj.has("isExpire"))
			cowBean.setIsExpire(obj.getInt("isExpire"));
	}

	@Override
	public Object getData()
	{
		return cowBeans;
	}

	@Override
	protected void parseData(JSONObject response) throws JSONException
	{
		if (cowBeans == null)
			cowBeans = new CowBeans();

		// Without the array, or with an empty one, the holder keeps whatever item list it already
		// had.
		if (response.has("niubi_record_detail") == false)
			return;

		JSONArray jsArray = response.getJSONArray("niubi_record_detail");
		if (jsArray == null || jsArray.length() <= 0)
			return;

		List<CowBeanItem> cowBeanItemList = new ArrayList<CowBeanItem>();
		for (int i = 0; i < jsArray.length(); i++)
		{
			JSONObject obj = jsArray.getJSONObject(i);

			CowBeanItem cowBean = new CowBeanItem();
			fillCowBeanItem(cowBean, obj);
			cowBeanItemList.add(cowBean);
		}

		if (cowBeanItemList.size() == 0)
			return;

		cowBeans.setCowBeanItemList(cowBeanItemList);
	}

}
