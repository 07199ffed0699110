/*
 * Turns a repair appointment response into a list of RepairNewOrder, which getData returns. parse
 * takes its status from "ret" rather than "code" and throws AppException.appOperate when it is
 * nonzero. Otherwise parse sends the "data" array to parseOrders, which builds the list. parseData
 * is overridden with an empty body and parse does not call it, so all reading happens in
 * parseOrders.
 */
package app.parser;

import cn.dradaria.nubiashop.model.RepairNewOrder;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairOrderParser  extends BaseParser{

    /**
     * Package-visible. Replaced by each parseOrders call and null until the first one.
     */
    List<RepairNewOrder> orders;

    @Override
    public Object getData() {
        return orders;
    }

    @Override
    public void parse(String result) throws AppException {
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("ret")) {
                code = json.getInt("ret");
            }

            // message is not read from this response, so the value passed is whatever the parser's
            // message field already holds.
            if (code != 0) {
                throw AppException.appOperate(code, message);
            }

            // A successful response without "data" leaves orders as it was, which is null on a
            // fresh parser.
            if (json.has("data")) {
                parseOrders(json.getJSONArray("data"));
            }
        } catch (JSONException e) {
            throw AppException.json(e);
        }
    }

    @Override
    protected void parseData(JSONObject data) throws JSONException {

    }

    /**
     * Builds a new list on each call, with one RepairNewOrder per element in array order. Every
     * key is optional. idNum, submitTime and cancelStatus are read as ints and the rest as
     * strings, so a non-numeric value under an int key (for example "abc" for submitTime) throws
     * JSONException, which parse turns into AppException.json.
     */
    protected void parseOrders(JSONArray array) throws JSONException {
        orders = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject Json = array.getJSONObject(i);
            RepairNewOrder order = new RepairNewOrder();
            if (Json.has("id")){
                order.setId(Json.getString("id"));
            }
            if (Json.has("idNum")){
                order.setIdNum(Json.getInt("idNum"));
            }
            if (Json.has("appointmentstatus")){
                order.setAppointmentstatus(Json.getString("appointmentstatus"));
            }
            if (Json.has("orderSN")){
                order.setOrderSN(Json.getString("orderSN"));
            }
            if (Json.has("phoneModel")){
                order.setPhoneModel(Json.getString("phoneModel"));
            }
            if (Json.has("ncode")){
                order.setNcode(Json.getString("ncode"));
            }
            if (Json.has("imei")){
                order.setImei(Json.getString("imei"));
            }
            if (Json.has("meid")){
                order.setMeid(Json.getString("meid"));
            }
            if (Json.has("orderStatus")){
                order.setOrderStatus(Json.getString("orderStatus"));
            }
            if (Json.has("openID")){
                order.setOpenID(Json.getString("openID"));
            }
            if (Json.has("userID")){
                order.setUserID(Json.getString("userID"));
            }
            if (Json.has("clientname")){
                order.setClientname(Json.getString("clientname"));
            }
            if (Json.has("clientphone")){
                order.setClientphone(Json.getString("clientphone"));
            }
            if (Json.has("servicephone")){
                order.setServicephone(Json.getString("servicephone"));
            }
            if (Json.has("detailaddress")){
                order.setDetailaddress(Json.getString("detailaddress"));
            }
            if (Json.has("traffictips")){
                order.setTraffictips(Json.getString("traffictips"));
            }
            if (Json.has("serviceCenterName")){
                order.setServiceCenterName(Json.getString("serviceCenterName"));
            }
            if (Json.has("submitTime")){
                order.setSubmitTime(Json.getInt("submitTime"));
            }
            if (Json.has("source")){
                order.setSource(Json.getString("source"));
            }
            if (Json.has("yydate")){
                order.setYydate(Json.getString("yydate"));
            }
            if (Json.has("yyksdate")){
                order.setYyksdate(Json.getString("yyksdate"));
            }
            if (Json.has("yyjsdate")){
                order.setYyjsdate(Json.getString("yyjsdate"));
            }
            if (Json.has("userCancelTime")){
                order.setUserCancelTime(Json.getString("userCancelTime"));
            }
            if (Json.has("description")){
                order.setDescription(Json.getString("description"));
            }
            if (Json.has("outletsmessage")){
                order.setOutletsmessage(Json.getString("outletsmessage"));
            }
            if (Json.has("appointmentdatestr")){
                order.setAppointmentdatestr(Json.getString("appointmentdatestr"));
            }
            if (Json.has("begintime")){
                order.setBegintime(Json.getString("begintime"));
            }
            if (Json.has("endtime")){
                order.setEndtime(Json.getString("endtime"));
            }
            if (Json.has("cancelStatus")){
                order.setCancelStatus(Json.getInt("cancelStatus"));
            }
            // Orders are added even when none of the keys matched, so an element {} still yields a
            // RepairNewOrder holding only defaults.
            orders.add(order);
        }
    }
}
