/*
 * Flattens a top-level JSON object into a HashMap of strings, so key order is lost. Each value is
 * cast to String: {"a":"1"} gives a=1, while {"a":1} or a nested object throws ClassCastException.
 * Text that is not a JSON object throws JSONException.
 */
package network.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static Map<String, String> parseToMap(String json) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();

        JSONObject jsonObject = new JSONObject(json);

        Iterator iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String value = (String) jsonObject.get(key);
            map.put(key, value);
        }

        return map;
    }
}
