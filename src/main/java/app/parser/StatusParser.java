/*
 * Checks only the outcome of a response. parse reads the result code and message and throws an
 * application error for a nonzero code; otherwise it returns normally with no data, so getData
 * always yields null.
 */
package app.parser;

import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusParser extends BaseParser {

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void parse(String text) throws AppException {
        try {
            JSONObject jsonObject = new JSONObject(text); // the root
            if (jsonObject.has("ret")) {
                code = jsonObject.getInt("ret");
            }

            // Read after ret, so when both keys are present code wins; likewise message overrides
            // msg. Example: {"ret":0,"code":5,"message":"busy"} throws with code 5 and message
            // "busy".
            if (jsonObject.has("code")) {
                code = jsonObject.getInt("code");
            }

            if (jsonObject.has("msg")) {
                message = jsonObject.getString("msg");
                LogUtils.infoWithTag(TAG, "msg" + jsonObject.getString("msg"));
            }

            if (jsonObject.has("message")) {
                message = jsonObject.getString("message");
                LogUtils.infoWithTag(TAG, "message" + jsonObject.getString("message"));
            }

            if (code != 0) {
                // error, throw exception
                throw AppException.appOperate(code, message);
            }

            // else, success. do nothing.
        } catch (JSONException e) {
            throw AppException.json(e);
        }
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
    }
}
