package app.parser;

import cn.dradaria.nubiashop.model.Coupon;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The netflow card list: CouponParser's records under "datas", with the netflow fields, the id and
 * the expiry that the netflow screens read taken from the same record.
 */
public class NetflowParser extends CouponParser {

    @Override
    @SuppressWarnings("unchecked")
    protected void parseCoupons(JSONArray jsonArray) throws JSONException {
        super.parseCoupons(jsonArray);
        List<Coupon> coupons = (List<Coupon>) getData();
        for (int i = 0; coupons != null && i < coupons.size(); ++i) {
            Coupon card = coupons.get(i);
            card.setId(jsonArray.getJSONObject(i).optString("id"));
            card.setNetflowId(card.getId());
            card.setNetflowSn(card.getCouponSn());
            card.setNetflowDisplayName(card.getCouponDisplayName());
            card.setNetflowValue(card.getCouponValue());
            card.setIsExpired(jsonArray.getJSONObject(i).optInt("is_expired"));
            card.setIsNetflow(1);
        }
    }
}
