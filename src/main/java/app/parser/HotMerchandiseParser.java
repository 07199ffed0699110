/*
 * Handles hot-product responses with its own parse. parse reads ret into the inherited code and
 * throws an application error when it is non-zero. Only when a data key exists does it pass the
 * whole object to parseData, which walks the data array into HotMerchandise items. Each item
 * copies only the fields that are present. The raw JSON, the array length and every item are
 * logged under TAG7.
 */
package app.parser;

import cn.dradaria.nubiashop.model.HotMerchandise;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotMerchandiseParser extends BaseParser {

    private final static String TAG7 = "h0.x";

    private List<HotMerchandise> merchandises;

    @Override
    public Object getData() {
        return merchandises;
    }

    @Override
    public void parse(String json) throws AppException {
        LogUtils.infoWithTag(TAG7, json);
        try {
            JSONObject meta = new JSONObject(json);
            if (meta.has("ret")) {
                // If ret is absent, code keeps whatever value it already had.
                code = (meta.getInt("ret"));
            }
            if (code != 0) {
                throw AppException.appOperate(code);
            }
            // When data is absent, parseData is skipped, so getData can still return the earlier
            // list or null even though ret was 0.
            if (meta.has("data"))
                parseData(meta);


        } catch (JSONException e) {
            // Syntax errors and wrongly typed values are wrapped into AppException, so callers see
            // a single exception type.
            throw AppException.json(e);
        }
    }

    @Override
    protected void parseData(JSONObject meta) throws JSONException {
        // getJSONArray throws if data is not an array, and parse then wraps that error.
        JSONArray dat = meta.getJSONArray("data");
        // A fresh list is made each call, so items do not accumulate across parses.
        merchandises = new ArrayList<HotMerchandise>();

        LogUtils.infoWithTag(TAG7, dat.length() + "");
        for (int i = 0; i < dat.length(); i++) {
            HotMerchandise item = new HotMerchandise();
            JSONObject inboj = dat.getJSONObject(i);
            //商品标识
            if (inboj.has("productName")) {
                item.setProductName(inboj.getString("productName"));
            }
            //商品id
            if (inboj.has("productId")) {
                item.setProductId(inboj.getInt("productId"));
            }
            if (inboj.has("url")) {
                item.setUrl(inboj.getString("url"));
            }
            //商品对应的图片url
            if (inboj.has("picUrl")) {
                item.setPic(inboj.getString("picUrl"));
            }
            if (inboj.has("actionType")) {
                item.setActionType(inboj.getInt("actionType"));
            }

            LogUtils.infoWithTag(TAG7, item.toString());
            merchandises.add(item);
        }
    }
}
