/*
 * Overrides parse to read a response's ret code and data string directly, bypassing parseData,
 * which is left empty.
 */
package app.parser;

import cn.dradaria.nubiashop.utils.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadParser extends BaseParser {
    private String payload;

    @Override
    public Object getData() {
        return payload;
    }

    @Override
    public void parse(String text) throws AppException {
        // {"ret":0,"data":"payload"}
        try {
            JSONObject jsonObject = new JSONObject(text);
            // optInt and optString do not throw on missing keys. A nonzero ret is only recorded in
            // code and is never turned into an exception here.
            code = jsonObject.optInt("ret");
            payload = jsonObject.optString("data");
        } catch (JSONException e) {
            throw AppException.json(e);
        }
    }

    @Override
    protected void parseData(JSONObject jsonObject) {

    }
}
