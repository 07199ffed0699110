/*
 * Reads service center records from a response whose ret field signals success and whose data
 * field is an array of center objects. parse checks ret first and throws an application error for
 * any nonzero value before touching data. Otherwise parseCenters turns each array element into a
 * ServiceNewCenter, and getData returns the resulting list. parseData is left empty because this
 * parse does all the work itself.
 */
package app.parser;

import cn.dradaria.nubiashop.model.ServiceNewCenter;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse all information of ServiceCenter form the given json text.
 */
public class ServiceNewCenterParser extends BaseParser {
    /**
     * Null until a successful response carrying data is parsed. An error response, or one without
     * data, leaves the previous list untouched.
     */
    List<ServiceNewCenter> centers;

    @Override
    public Object getData() {
        return centers;
    }

    @Override
    public void parse(String text) throws AppException {
        try {
            JSONObject jsonObject = new JSONObject(text); // the root

            // Parse the 'ret' field.
            if (jsonObject.has("ret")) {
                // When ret is absent, code keeps the value it already held, and the check below
                // uses that value.
                code = jsonObject.getInt("ret");
            }

            // Example: {"ret":2} throws with code 2, and no centers are parsed.
            if (code != 0) {
                // error, throw exception
                throw AppException.appOperate(code, message);
            }

            // parse the 'data' field.
            if (jsonObject.has("data")) {
                // getJSONArray throws if data is not an array. That JSONException, like any thrown
                // while reading centers, is rethrown as AppException.json.
                parseCenters(jsonObject.getJSONArray("data"));
            }
        } catch (JSONException e) {
            throw AppException.json(e);
        }
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
    }

    /**
     * Replaces centers with a new list on every call, so an empty array gives an empty list. If an
     * element fails to parse, the exception leaves centers holding only the entries read before
     * it.
     */
    protected void parseCenters(JSONArray jsonArray) throws JSONException {
        centers = new ArrayList<ServiceNewCenter>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            // Example: data [{"id":"7","city":"X","idNum":3}] yields one center with id "7", city
            // "X" and idNum 3, and every other field unset.
            ServiceNewCenter one = new ServiceNewCenter();
            // Every key is optional and, except idNum, read as a string. Coordinates, phone
            // numbers and opening times therefore arrive as text that consumers interpret
            // themselves. A missing key leaves that field at the ServiceNewCenter default.
            if (object.has("id")) {
                one.setId(object.getString("id"));
            }
            if (object.has("code")) {
                one.setCode(object.getString("code"));
            }
            if (object.has("name")) {
                one.setName(object.getString("name"));
            }
            if (object.has("runningtype")) {
                one.setRunningtype(object.getString("runningtype"));
            }
            if (object.has("attribution")) {
                one.setAttribution(object.getString("attribution"));
            }
            if (object.has("level")) {
                one.setLevel(object.getString("level"));
            }
            if (object.has("country")) {
                one.setCountry(object.getString("country"));
            }
            if (object.has("provinceid")) {
                one.setProvinceid(object.getString("provinceid"));
            }
            if (object.has("province")) {
                one.setProvince(object.getString("province"));
            }
            if (object.has("cityid")) {
                one.setCityid(object.getString("cityid"));
            }
            if (object.has("city")) {
                one.setCity(object.getString("city"));
            }
            if (object.has("districtid")) {
                one.setDistrictid(object.getString("districtid"));
            }
            if (object.has("district")) {
                one.setDistrict(object.getString("district"));
            }
            if (object.has("legaladdress")) {
                one.setLegaladdress(object.getString("legaladdress"));
            }
            if (object.has("multibrandname")) {
                one.setMultibrandname(object.getString("multibrandname"));
            }
            if (object.has("websiteorde")) {
                one.setWebsiteorde(object.getString("websiteorde"));
            }
            if (object.has("servicephone")) {
                one.setServicephone(object.getString("servicephone"));
            }
            if (object.has("replephone")) {
                one.setReplephone(object.getString("replephone"));
            }
            if (object.has("fixcenter")) {
                one.setFixcenter(object.getString("fixcenter"));
            }
            if (object.has("inchargeair")) {
                one.setInchargeair(object.getString("inchargeair"));
            }
            if (object.has("inchargequickly")) {
                one.setInchargequickly(object.getString("inchargequickly"));
            }
            if (object.has("indoor")) {
                one.setIndoor(object.getString("indoor"));
            }
            if (object.has("longitude")) {
                one.setLongitude(object.getString("longitude"));
            }
            if (object.has("latitude")) {
                one.setLatitude(object.getString("latitude"));
            }
            if (object.has("traffictips")) {
                one.setTraffictips(object.getString("traffictips"));
            }
            if (object.has("workopentime")) {
                one.setWorkopentime(object.getString("workopentime"));
            }
            if (object.has("workclosetime")) {
                one.setWorkclosetime(object.getString("workclosetime"));
            }
            if (object.has("saturdayopentime")) {
                one.setSaturdayopentime(object.getString("saturdayopentime"));
            }
            if (object.has("saturdayclosetime")) {
                one.setSaturdayclosetime(object.getString("saturdayclosetime"));
            }
            if (object.has("sundayopentime")) {
                one.setSundayopentime(object.getString("sundayopentime"));
            }
            if (object.has("sundayclosetime")) {
                one.setSundayclosetime(object.getString("sundayclosetime"));
            }
            if (object.has("countryid")) {
                one.setCountryid(object.getString("countryid"));
            }
            if (object.has("idNum")) {
                // idNum is the only integer read; a non-integer value throws JSONException and
                // stops the whole loop.
                one.setIdNum(object.getInt("idNum"));
            }

            centers.add(one);
        }
    }
}
