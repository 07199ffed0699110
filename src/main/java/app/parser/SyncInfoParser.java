/*
 * Builds a SyncInfo from a response, copying each element of the sync_context array as a string.
 */
package app.parser;

import cn.dradaria.nubiashop.model.SyncInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncInfoParser extends BaseParser {

    private SyncInfo syncInfo = null;

    @Override
    public Object getData() {
        return syncInfo;
    }

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {
        // A new SyncInfo is made on every call. A response without sync_context therefore still
        // yields an object, just with no context list set.
        syncInfo = new SyncInfo();
        if (jsonObject.has("sync_context")) {
            List<String> syncCons = new ArrayList<String>();
            JSONArray array = jsonObject.getJSONArray("sync_context");
            for (int i = 0; i < array.length(); ++i) {
                syncCons.add(array.getString(i));
            }
            syncInfo.setmSyncContext(syncCons);
        }
    }

}
