/*
 * Turns a prepay response into ApiParams holding prepayId, timeStamp, nonceStr, sign and package.
 * parse reads ret and msg and throws with the message when ret is non-zero. Otherwise it hands the
 * whole object to parseData, which reads the nested data object.
 */
package app.parser;

import cn.dradaria.nubiashop.controler.ApiParams;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WxPrepayParser extends BaseParser {
    /**
     * This stays null until a parse gets past the ret check and reads all five values.
     */
    ApiParams params;

    @Override
    public Object getData() {
        return params;
    }

    @Override
    public void parse(String json) throws AppException {

        LogUtils.infoWithTag("dev","WxPrepayParser:"+json);
        try {
            JSONObject metaobj = new JSONObject(json);
            if (metaobj.has("ret")) {
                code = (metaobj.getInt("ret"));
            }
            if (metaobj.has("msg")) {
                message = (metaobj.getString("msg"));
                LogUtils.infoWithTag("dev","message:"+message);
            }


            if (code != 0) {
                // The server message travels with the code, so callers can show the reason.
                throw AppException.appOperate(code, message);
            }
            parseData(metaobj);
        } catch (JSONException e) {
            throw AppException.json(e);
        }
    }

    @Override
    protected void parseData(JSONObject meta) throws JSONException {
        // The data object and all five keys are required. Any missing one throws JSONException,
        // which parse wraps into AppException.
        JSONObject dat= meta.getJSONObject("data");
        params = new ApiParams();
        // Each value is stored under the same key name it has in the response.
        params.with("prepayId",dat.getString("prepayId"));
        params.with("timeStamp",dat.getString("timeStamp"));
        params.with("nonceStr",dat.getString("nonceStr"));
        params.with("sign",dat.getString("sign"));
        params.with("package",dat.getString("package"));
        LogUtils.infoWithTag("WxPrepayParser",params.toString());
    }
}
