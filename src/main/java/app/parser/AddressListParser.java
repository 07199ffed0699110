/*
 * Turns a response whose data object holds a "result" array into a list of Address objects.
 * BaseParser.parse checks the status code and hands over the data object, parseData rebuilds the
 * list, and fillAddress copies each element's keys. getData returns that list, or null if parse
 * never reached parseData.
 */
package app.parser;

import cn.dradaria.nubiashop.model.Address;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListParser extends BaseParser
{
	private ArrayList<Address> addresses;

	/**
	 * Copies only the keys present in obj, so absent keys leave the Address fields untouched. A
	 * value of the wrong type, such as a non-numeric "id", throws JSONException.
	 */
	public static void fillAddress(Address address, JSONObject obj) throws JSONException
	{
		if (obj.has("id"))
			address.setID(obj.getInt("id"));
		if (obj.has("address"))
			address.setAddress(obj.getString("address"));
		if (obj.has("consignee"))
			address.setConsignee(obj.getString("consignee"));
		if (obj.has("email"))
			address.setEmail(obj.getString("email"));
		if (obj.has("is_default"))
			address.setIsDefault(obj.getInt("is_default"));
		if (obj.has("memberId"))
			address.setMemberId(obj.getInt("memberId"));
		if (obj.has("mobile"))
			address.setMobile(obj.getString("mobile"));
		if (obj.has("shippingTime"))
			address.setShippingTime(obj.getString("shippingTime"));
		if (obj.has("phone"))
			address.setPhone(obj.getString("phone"));
		if (obj.has("region_id"))
			address.setRegionId(obj.getInt("region_id"));
		if (obj.has("region_name"))
			address.setRegionName(obj.getString("region_name"));
		if (obj.has("username"))
			address.setUsername(obj.getString("username"));
		if (obj.has("zipcode"))
			address.setZipcode(obj.getString("zipcode"));
	}

	@Override
	public Object getData()
	{
		return addresses;
	}

	@Override
	protected void parseData(JSONObject response) throws JSONException
	{
		// The list is replaced before the null check, so a null data object or one without
		// "result" yields an empty list rather than stale addresses.
		addresses = new ArrayList<Address>();
		if (response == null || response.has("result") == false)
			return;

		JSONArray addrList = response.getJSONArray("result");

		for (int i = 0; i < addrList.length(); ++i)
		{
			JSONObject addObj = addrList.getJSONObject(i);

			Address address = new Address();
			fillAddress(address, addObj);
			addresses.add(address);
		}
	}
}
