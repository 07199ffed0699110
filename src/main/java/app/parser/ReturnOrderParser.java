/*
 * Turns a return-to-factory order response into a list of ReturnFactoryOrder, which getData
 * returns. parse reads its status from "ret" and throws AppException.appOperate, with the parser's
 * current message, when it is nonzero. Otherwise parse passes the "data" array to parseOrders. The
 * overridden parseData has an empty body and is not called; parseOrders does all the reading.
 */
package app.parser;

import cn.dradaria.nubiashop.model.ReturnFactoryOrder;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnOrderParser extends BaseParser {

    /**
     * Package-visible; replaced by every parseOrders call and null until one has run.
     */
    List<ReturnFactoryOrder> orders;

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

            if (code != 0) {
                throw AppException.appOperate(code, message);
            }

            // Without "data", a successful response leaves orders unchanged, so getData can still
            // return null.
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
     * Creates a fresh list and adds one ReturnFactoryOrder per array element, in order. Only
     * status and canEvaluate are read as ints and every other key as a string. A key that is
     * absent leaves that order field at its default.
     */
    protected void parseOrders(JSONArray array) throws JSONException {
        orders = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject Json = array.getJSONObject(i);
            ReturnFactoryOrder order = new ReturnFactoryOrder();
            if (Json.has("id")) {
                order.setId(Json.getString("id"));
            }
            if (Json.has("imei")) {
                order.setImei(Json.getString("imei"));
            }
            if (Json.has("meid")) {
                order.setMeid(Json.getString("meid"));
            }
            if (Json.has("mobile")) {
                order.setMobile(Json.getString("mobile"));
            }

            if (Json.has("orderSN")) {
                order.setOrderSn(Json.getString("orderSN"));
            }

            if (Json.has("status")) {
                order.setStatus(Json.getInt("status"));
            }
            if (Json.has("statusDesc")) {
                order.setStatusDesc(Json.getString("statusDesc"));
            }
            if (Json.has("username")) {
                order.setUsername(Json.getString("username"));
            }
            if (Json.has("phoneModelId")) {
                order.setPhoneModelId(Json.getString("phoneModelId"));
            }
            if (Json.has("phoneModel")) {
                order.setPhoneModel(Json.getString("phoneModel"));
            }
            // JSON keys are case-sensitive, so newIMEI, newMEID and the other upper-case spellings
            // must match the response exactly.
            if (Json.has("newIMEI")) {
                order.setNewImei(Json.getString("newIMEI"));
            }
            if (Json.has("newMEID")) {
                order.setNewMeid(Json.getString("newMEID"));
            }
            if (Json.has("receiveExpressSN")) {
                order.setReceiveExpressSn(Json.getString("receiveExpressSN"));
            }
            if (Json.has("receiveExpressBrand")) {
                order.setReceiveExpressBrand(Json.getString("receiveExpressBrand"));
            }
            if (Json.has("receiveExpressID")) {
                order.setReceiveExpressId(Json.getString("receiveExpressID"));
            }
            if (Json.has("receiveTime")) {
                order.setReceiveTime(Json.getString("receiveTime"));
            }
            if (Json.has("startRepairTime")) {
                order.setStartRepairTime(Json.getString("startRepairTime"));
            }
            // This key starts with a capital F, unlike startRepairTime, and only that spelling is
            // matched.
            if (Json.has("FinishRepairTime")) {
                order.setFinishRepairTime(Json.getString("FinishRepairTime"));
            }
            if (Json.has("outTime")) {
                order.setOutTime(Json.getString("outTime"));
            }
            if (Json.has("outExpressSN")) {
                order.setOutExpressSn(Json.getString("outExpressSN"));
            }
            if (Json.has("outExpressBrand")) {
                order.setOutExpressBrand(Json.getString("outExpressBrand"));
            }
            if (Json.has("outReceiver")) {
                order.setOutReceiver(Json.getString("outReceiver"));
            }
            if (Json.has("outMobile")) {
                order.setOutMobile(Json.getString("outMobile"));
            }
            if (Json.has("repairCharge")) {
                order.setRepairCharge(Json.getString("repairCharge"));
            }
            if (Json.has("score")) {
                order.setScore(Json.getString("score"));
            }
            if (Json.has("userFeedback")) {
                order.setUserFeeback(Json.getString("userFeedback"));
            }
            if (Json.has("invoiceSN")) {
                order.setInvoiceSn(Json.getString("invoiceSN"));
            }
            if (Json.has("canEvaluate")) {
                // Only 1 means the order can be evaluated; 0, 2 or any other integer gives false,
                // and without the key the default stays.
                boolean canEvaluate = Json.getInt("canEvaluate") == 1 ? true : false;
                order.setCanEvaluate(canEvaluate);
            }
            orders.add(order);
        }
    }
}
