/*
 * Turns a coupon list response into a list of CheckoutOrder.CouponsInfo, which getData returns.
 * parse records "code" and "message", throws for a nonzero code, and otherwise passes the whole
 * response to parseData. parseData walks the "data" array and appends one coupon per element.
 */
package app.parser;

import cn.dradaria.nubiashop.gson.CheckoutOrder;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListParser extends BaseParser {

    private static final String TAG = "h0.j";

    /**
     * Created once in the constructor and only appended to, so a second parse on the same instance
     * adds its coupons after the earlier ones.
     */
    private List<CheckoutOrder.CouponsInfo> coupons;

    public CouponListParser() {
        coupons = new ArrayList<>();
    }

    @Override
    public Object getData() {
        return coupons;
    }

    @Override
    public void parse(String result) throws AppException {
        LogUtils.infoWithTag(TAG, result);
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("code")){
                code = json.getInt("code");
            }
            // When "message" is present, it is stored before the code is checked.
            if (json.has("message")) {
                message = json.getString("message");
            }
            if (code != 0){
                throw AppException.appOperate(code);
            } else {
                parseData(json);
            }
        } catch (JSONException e){
            throw AppException.json(e);
        }
    }

    @Override
    protected void parseData(JSONObject data) throws JSONException {
        // A missing or empty "data" array adds nothing. "data" must be an array, otherwise
        // getJSONArray throws and parse reports AppException.json. Each coupon key is optional and
        // leaves the coupon default when absent.
        if (data.has("data")){
            JSONArray array = data.getJSONArray("data");
            if (array != null && array.length() > 0){
                for (int i = 0; i < array.length(); i++){
                    JSONObject json = array.getJSONObject(i);
                    CheckoutOrder.CouponsInfo coupon = new CheckoutOrder.CouponsInfo();
                    if (json.has("id")) {
                        coupon.setId(json.getInt("id"));
                    }
                    if (json.has("coupon_sn")) {
                        coupon.setCouponSn(json.getString("coupon_sn"));
                    }
                    if (json.has("coupon_display_name")) {
                        coupon.setCouponDisplayName(json.getString("coupon_display_name"));
                    }
                    if (json.has("coupon_value")){
                        // getDouble yields a double, which is narrowed to float for the setter.
                        coupon.setCouponValue((float)json.getDouble("coupon_value"));
                    }
                    if (json.has("start_time")) {
                        coupon.setStartTime(json.getString("start_time"));
                    }
                    if (json.has("end_time")) {
                        coupon.setEndTime(json.getString("end_time"));
                    }
                    coupons.add(coupon);
                }
            }
        }
    }
}
