/*
 * Turns a category response into a list of titled groups of product entries. parseData resets the
 * shared classifications list. It then calls parseSection for each of the keys phone, access and
 * arround that holds a non-empty array. Each such call builds one Classification and appends it in
 * that fixed key order, and getData returns the list.
 */
package app.parser;

import cn.dradaria.nubiashop.model.Classification;
import cn.dradaria.nubiashop.model.ClassificationItem;
import cn.dradaria.nubiashop.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassificationParser extends BaseParser {

    /**
     * Rebuilt by each parseData call on a non-null object and null until then. A null object
     * returns early and leaves the previous list in place.
     */
    private ArrayList<Classification> classifications;

    /**
     * A JSONException while reading any element is caught here. Because the Classification is
     * added only after the loop, that section is dropped whole rather than left half-filled. For
     * example, a 3-item array whose second element throws adds nothing for its title. Example of
     * success: phone holding 2 objects appends one Classification titled "phone" with 2 items.
     */
    private void parseSection(JSONArray jsonArray, String title) {
        if (jsonArray == null || jsonArray.length() < 1) {
            return;
        }
        int i = 0;
        ArrayList<ClassificationItem> classificationItems = new ArrayList<ClassificationItem>();
        try {
            for (; i < jsonArray.length(); ++i) {
                ClassificationItem classificationItem = new ClassificationItem();
                // Each element must be a JSON object. The catch below handles only JSONException,
                // not a failed cast.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                if (jsonObject.has("id"))
                    classificationItem.setId(jsonObject.getString("id"));
                if (jsonObject.has("productName"))
                    classificationItem.setName(jsonObject.getString("productName"));
                if (jsonObject.has("pic"))
                    classificationItem.setPic(jsonObject.getString("pic"));
                if (jsonObject.has("url"))
                    classificationItem.setLink(jsonObject.getString("url"));
                // Logs each item's name and id as it is built; keys that were absent show as the
                // item's unset values.
                LogUtils.error("name,id:" + classificationItem.getName() + "," + classificationItem.getId());
                classificationItems.add(classificationItem);
            }
            if (classificationItems.size() > 0) {
                Classification classification = new Classification();
                classification.setTitle(title);
                classification.setList(classificationItems);
                classifications.add(classification);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object getData() {
        return classifications;
    }

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        classifications = new ArrayList<Classification>();
        JSONArray jsonArray;
        // getJSONArray throws when the key holds something other than an array. That exception
        // leaves parseData, unlike errors inside parseSection, which are swallowed.
        if (jsonObject.has("phone")) {
            jsonArray = jsonObject.getJSONArray("phone");
            if (jsonArray != null && jsonArray.length() > 0) {
                parseSection(jsonArray, "phone");
            }
        }
        if (jsonObject.has("access")) {
            jsonArray = jsonObject.getJSONArray("access");
            if (jsonArray != null && jsonArray.length() > 0) {
                parseSection(jsonArray, "access");
            }
        }
        if (jsonObject.has("arround")) {
            jsonArray = jsonObject.getJSONArray("arround");
            if (jsonArray != null && jsonArray.length() > 0) {
                parseSection(jsonArray, "arround");
            }
        }
    }

}
