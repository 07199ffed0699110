/*
 * Fills one OrderResult with the created order's id and serial from a response object. The same
 * instance, created with the parser, is overwritten on every parseData call and returned by
 * getData.
 */
package app.parser;

import cn.dradaria.nubiashop.model.OrderResult;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderResultParser extends BaseParser {
    private OrderResult orderResult = new OrderResult();

    @Override
    public Object getData() {
        return orderResult;
    }

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {
        String orderId = "";
        // Concatenating onto the empty string turns the int into text; for example, order_id 1052
        // becomes "1052". Without the key the id stays empty.
        if (jsonObject.has("order_id"))
            orderId = orderId + jsonObject.getInt("order_id");

        String orderSn = "";
        // The order serial is taken from the result key.
        if (jsonObject.has("result"))
            orderSn = jsonObject.getString("result");
        orderResult.setOrderId(orderId);
        orderResult.setOrderSn(orderSn);
    }

}
