/*
 * Keeps the response object re-serialized as a JSON string; a null object leaves the previous
 * string unchanged.
 */
package app.parser;

import org.json.JSONObject;

public class RawJsonParser extends BaseParser {
    private String json;

    @Override
    public Object getData() {
        return json;
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
        if (jsonObject != null) {
            json = jsonObject.toString();
        }
    }
}
