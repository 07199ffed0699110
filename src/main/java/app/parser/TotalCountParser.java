/*
 * Reads a single count from a response and returns it boxed from getData. parse takes the status
 * from "ret", logs "msg" when present, and throws for a nonzero status. Otherwise it calls
 * parseData with the response, or with null when "total" is below 1; the count comes from the
 * integer under "data".
 */
package app.parser;

import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TotalCountParser extends BaseParser {

    /**
     * -1 means no count was read: it stays when "total" is below 1 or when "data" is absent.
     */
    private int count = -1;

    @Override
    public Object getData() {
        return count;
    }

    @Override
    public void parse(String result) throws AppException {
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("ret")) {
                code = json.getInt("ret");
            }

            if (json.has("msg")) {
                LogUtils.infoWithTag(TAG, "msg" + json.getString("msg"));
            }

            if (code != 0) {
                throw AppException.appOperate(code);
            } else {
                // With "total" 0, parseData gets null, so count stays -1 even if "data" holds a
                // number. With "total" absent or 1 and above, "data" is read.
                if (json.has("total") && json.getInt("total") < 1){
                    parseData(null);
                } else {
                    parseData(json);
                }
            }
        } catch (JSONException e) {
            throw AppException.json(e);
        }
    }

    @Override
    protected void parseData(JSONObject data) throws JSONException {
        // data is null when the response reports no entries
        if (data != null && data.has("data")){
            count = data.getInt("data");
        }
    }
}
