/*
 * Builds a DepositeReservationList from a reservation response. parseData records the total count,
 * and parseArray fills the list with one DepositeReservationInfo per array element, each filled by
 * parseInfo. Both methods create the shared reservationList on first use. They may therefore run
 * in either order and still write into the same object. getData returns it, or null if neither has
 * run.
 */
package app.parser;

import cn.dradaria.nubiashop.model.DepositeReservationInfo;
import cn.dradaria.nubiashop.model.DepositeReservationList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositeReservationParser extends ArrayResponseParser {

    /**
     * Kept across calls on the same parser, so a total or list from an earlier response survives
     * when a later one lacks that part.
     */
    private DepositeReservationList reservationList = null;

    /**
     * Copies optional keys into info. Numeric keys are read with getDouble or getInt, so a
     * non-numeric value there throws JSONException out of parseArray. Only id is also guarded
     * against an explicit JSON null. activityDesc is stored as the product name.
     */
    private void parseInfo(DepositeReservationInfo info, JSONObject obj) throws JSONException {
        if (obj.has("discountAmount")) {
            info.setDiscountAmount(obj.getDouble("discountAmount"));
        }
        if (obj.has("bookId")) {
            info.setBookId(obj.getInt("bookId"));
        }
        if (obj.has("bookFlag")) {
            info.setBookFlag(obj.getString("bookFlag"));
        }
        if (obj.has("orderAmount")) {
            info.setOrderAmount(obj.getDouble("orderAmount"));
        }
        if (obj.has("earnestId")) {
            info.setEarnestId(obj.getInt("earnestId"));
        }
        if (obj.has("defaultImage")) {
            info.setDefaultImage(obj.getString("defaultImage"));
        }
        if (obj.has("statusDesc")) {
            info.setStatusDesc(obj.getString("statusDesc"));
        }
        if (obj.has("operate")) {
            info.setOperate(obj.getInt("operate"));
        }
        if (obj.has("id") && !obj.isNull("id")) {
            info.setId(obj.getInt("id"));
        }
        if (obj.has("specId")) {
            info.setSpecId(obj.getString("specId"));
        }
        if (obj.has("mobile")) {
            info.setMobile(obj.getString("mobile"));
        }
        if (obj.has("addTime")) {
            info.setAddTime(obj.getString("addTime"));
        }
        if (obj.has("activityDesc")) {
            info.setProductName(obj.getString("activityDesc"));
        }
        if (obj.has("orderSn")) {
            info.setOrderSn(obj.getString("orderSn"));
        }
        if (obj.has("url")) {
            info.setUrl(obj.getString("url"));
        }
        if (obj.has("earnestOrderSn")) {
            info.setEarnestOrderSn(obj.getString("earnestOrderSn"));
        }
    }

    @Override
    public Object getData() {
        return reservationList;
    }

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {
        if (reservationList == null) {
            reservationList = new DepositeReservationList();
        }
        // Without a total key, the list's total keeps whatever it held before.
        if (jsonObject.has("total")) {
            reservationList.setTotal(jsonObject.getInt("total"));
        }
    }

    @Override
    protected void parseArray(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            return;
        }
        List<DepositeReservationInfo> infos = new ArrayList<DepositeReservationInfo>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            DepositeReservationInfo info = new DepositeReservationInfo();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            parseInfo(info, jsonObject);
            infos.add(info);
        }
        // An empty array leaves the previous list, or none, in place instead of setting an empty
        // one. For example, a response with total 0 and [] changes only the total.
        if (infos.size() != 0) {
            if (reservationList == null) {
                reservationList = new DepositeReservationList();
            }
            reservationList.setList(infos);
        }
    }
}
