/*
 * Reads the coupon list from the datas array of a response into Coupon objects, one per array
 * element, and exposes it through getData. parseData forwards to parseCoupons only when datas is
 * present. A response without it leaves coupons as it was, which is null on a fresh parser.
 */
package app.parser;

import cn.dradaria.nubiashop.model.Coupon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponParser extends BaseParser {

    private ArrayList<Coupon> coupons;

    @Override
    public Object getData() {
        return coupons;
    }

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {

        if (jsonObject != null && jsonObject.has("datas")) {
            parseCoupons(jsonObject.getJSONArray("datas"));
        }
    }

    /**
     * Starts a fresh list on each call, so coupons from an earlier response are discarded. A null
     * array returns before that and keeps the old list. An empty array yields an empty list rather
     * than null.
     */
    protected void parseCoupons(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null)
            return;
        coupons = new ArrayList<Coupon>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            // getJSONObject throws JSONException if an element is not an object. That aborts the
            // rest of the array and leaves coupons holding only the entries read before it.
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Coupon coupon = new Coupon();

            // Every field is optional and read with getString, including values such as
            // coupon_value, can_use and min_amount. Absent keys leave the Coupon's own defaults.
            if (jsonObject.has("coupon_sn"))
                coupon.setCouponSn(jsonObject.getString("coupon_sn"));
            if (jsonObject.has("coupon_value"))
                coupon.setCouponValue(jsonObject.getString("coupon_value"));
            if (jsonObject.has("start_time"))
                coupon.setStartTime(jsonObject.getString("start_time"));
            if (jsonObject.has("end_time"))
                coupon.setEndTime(jsonObject.getString("end_time"));
            if (jsonObject.has("coupon_display_name"))
                coupon.setCouponDisplayName(jsonObject
                        .getString("coupon_display_name"));
            if (jsonObject.has("can_use"))
                coupon.setCanUse(jsonObject.getString("can_use"));
            if (jsonObject.has("order_id"))
                coupon.setOrderId(jsonObject.getString("order_id"));
            if (jsonObject.has("min_amount"))
                coupon.setMinAmount(jsonObject.getString("min_amount"));
            if (jsonObject.has("package_item_ids"))
                coupon.setPackageItemIds(jsonObject
                        .getString("package_item_ids"));
            if (jsonObject.has("product_spec_ids"))
                coupon.setProductSpecIds(jsonObject
                        .getString("product_spec_ids"));
            coupons.add(coupon);
        }
    }

}
