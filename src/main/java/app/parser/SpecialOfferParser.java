/*
 * Turns a special offer response into cart items. parse checks code and message, throws for a
 * nonzero code, and calls parseData only when data is present. parseData walks data.result and
 * collects the CartSpecialItem produced by parseOffer for each element into offers for getData.
 * Only the first entry of each element's spec_infos contributes price, spec and stock details.
 */
package app.parser;

import cn.dradaria.nubiashop.model.CartSpecialItem;
import cn.dradaria.nubiashop.model.SpecialOffer;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialOfferParser extends BaseParser {

    /**
     * Replaced on each parseData call. It remains the previous value when the response has no data
     * key or reports an error.
     */
    List<CartSpecialItem> offers;

    /**
     * Builds a SpecialOffer from one result element and wraps it in a cart item. promotion_desc
     * and product_name each fill two fields of the offer with the same text.
     */
    private CartSpecialItem parseOffer(JSONObject object) throws JSONException {
        SpecialOffer temp = new SpecialOffer();
        if (object.has("promotion_desc")) {
            String contents = object.getString("promotion_desc");
            temp.setPromotionContent(contents); // Actually, it's promotion desc.
            temp.setPromotionDesc(contents);
        }

        if (object.has("product_name")) {
            String name = object.getString("product_name");
            temp.setPromotionName(name);  // actually, it is product name.
            temp.setName(name);
        }

        if (object.has("spec_infos")) {
            JSONArray specArray = object.getJSONArray("spec_infos");
            // Only index 0 is read. For spec_infos [{price:99.0},{price:89.0}] the offer gets
            // price and sale price 99.0, and the second spec is ignored. An empty array leaves all
            // spec fields unset.
            if (specArray.length() > 0) {
                JSONObject specInfo = specArray.getJSONObject(0);
                if (specInfo.has("price")) {
                    temp.setPrice(specInfo.getDouble("price"));
                    temp.setSalePrice(specInfo.getDouble("price"));
                }
                // spec_id is stored as the product id and image_id as the picture, while stock is
                // read as a boolean.
                if (specInfo.has("spec_id")) {
                    temp.setProductId(specInfo.getInt("spec_id"));
                }
                if (specInfo.has("image_id")) {
                    temp.setPic(specInfo.getString("image_id"));
                }

                if (specInfo.has("color_name")) {
                    temp.setColorName(specInfo.getString("color_name"));
                }

                if (specInfo.has("stock")) {
                    temp.setStock(specInfo.getBoolean("stock"));
                }

                if (specInfo.has("spec_value")) {
                    temp.setSpecValue(specInfo.getString("spec_value"));
                }

            }
        }

        CartSpecialItem item = new CartSpecialItem(temp);
        LogUtils.infoWithTag(TAG,item.toString());
        return item;
    }

    @Override
    public Object getData() {
        return offers;
    }

    @Override
    public void parse(String text) throws AppException {
        LogUtils.infoWithTag(TAG, "parse>" + text);
        try {
            JSONObject jsonObject = new JSONObject(text);

            // This response uses the code and message keys rather than ret. Without code, the
            // value code already held decides the check below.
            if (jsonObject.has("code")) {
                code = jsonObject.getInt("code");
            }

            if (jsonObject.has("message")) {
                message = jsonObject.getString("message");
                LogUtils.infoWithTag(TAG, "message" + jsonObject.getString("message"));
            }

            // Example: {"code":3,"message":"m"} throws with code 3 and message "m" and leaves
            // offers unchanged.
            if (code != 0) {
                throw AppException.appOperate(code, message);
            }

            // parse success:
            if (jsonObject.has("data")) {
                parseData(jsonObject);
            }

        } catch (JSONException e) {
            throw AppException.json(e);
        }

    }

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {
        LogUtils.infoWithTag(TAG, "special list->" + jsonObject.toString());
        offers = new ArrayList<>();
        // data must be an object here, not an array. parse checks for the key before calling, but
        // this line itself assumes it exists. Without a result key, offers ends up as an empty
        // list rather than null.
        JSONObject object = jsonObject.getJSONObject("data");
        if (object.has("result")) {
            JSONArray items = object.getJSONArray("result");
            LogUtils.infoWithTag(TAG, "special list size->" + items.length());
            for (int i = 0; i < items.length(); i++) {
                JSONObject temp = items.getJSONObject(i);
                offers.add(parseOffer(temp));
            }
        }
    }
}
