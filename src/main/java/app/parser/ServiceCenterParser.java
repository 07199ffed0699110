/*
 * Turns a service centre response into a list of ServiceCenter, which getData returns. parse reads
 * "ret", throws AppException.appOperate with the parser's current message when it is nonzero, and
 * otherwise passes the "data" array to parseServiceCenters. The overridden parseData has an empty
 * body and is not called. parseServiceCenters fills one ServiceCenter per element and splits the
 * phone string into a list.
 */
package app.parser;

import android.text.TextUtils;

import cn.dradaria.nubiashop.model.ServiceCenter;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCenterParser extends BaseParser {
    
    /**
     * Replaced by each parseServiceCenters call; null when a response had no "data".
     */
    List<ServiceCenter> serviceCenters;

    @Override
    public Object getData() {
        return serviceCenters;
    }

    @Override
    public void parse(String result) throws AppException {
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("ret")) {
                code = json.getInt("ret");
            }

            if (code != 0) {
                throw AppException.appOperate(code, message);
            }

            if (json.has("data")) {
                parseServiceCenters(json.getJSONArray("data"));
            }
        } catch (JSONException e) {
            throw AppException.json(e);
        }
    }

    @Override
    protected void parseData(JSONObject data) throws JSONException {

    }

    /**
     * Creates a fresh list and reads every value as a string, including longitude and latitude, so
     * they stay in their textual form. Absent keys leave the defaults.
     */
    protected void parseServiceCenters(JSONArray array) throws JSONException {
        serviceCenters = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            ServiceCenter serviceCenter = new ServiceCenter();
            if (json.has("id")) {
                serviceCenter.setId(json.getString("id"));
            }
            if (json.has("regionId")) {
                serviceCenter.setRegionId(json.getString("regionId"));
            }
            if (json.has("regionName")){
                serviceCenter.setRegionName(json.getString("regionName"));
            }
            if (json.has("agency")) {
                serviceCenter.setAgency(json.getString("agency"));
            }

            if (json.has("address")) {
                serviceCenter.setAddress(json.getString("address"));
            }

            // An empty or missing phone string leaves the phone list unset.
            if (json.has("phone")){
                String phones = json.getString("phone");
                if (!TextUtils.isEmpty(phones)){
                    String splitString = ",";
                    // A comma is the separator whenever one appears, otherwise "、". So "a,b" gives
                    // [a, b], "a、b" gives [a, b], and "a" gives [a]. Mixed text such as "a,b、c"
                    // splits only at the comma, giving [a, "b、c"].
                    if (!phones.contains(",")){
                        splitString = "、";
                    }

                    // split drops trailing empty pieces and does not trim, so "a," gives [a] and
                    // "a, b" gives [a, " b"].
                    String[] emails = phones.split(splitString);
                    List<String> emailList = new ArrayList<String>();
                    for (String email : emails){
                        emailList.add(email);
                    }
                    serviceCenter.setPhone(emailList);
                }
            }

            if (json.has("serviceType")) {
                serviceCenter.setServiceType(json.getString("serviceType"));
            }
            if (json.has("onSiteService")) {
                serviceCenter.setOnSiteService(json.getString("onSiteService"));
            }
            if (json.has("longitude")) {
                serviceCenter.setLongitude(json.getString("longitude"));
            }
            if (json.has("latitude")) {
                serviceCenter.setLatitude(json.getString("latitude"));
            }
            // businessHours is stored as the working time.
            if (json.has("businessHours")){
                serviceCenter.setWorkingTime(json.getString("businessHours"));
            }
            serviceCenters.add(serviceCenter);
        }
    }
}
