/*
 * Splits the home page response into named sections held in one map. slide, show and other each
 * become a list of ChoicenessBean built by parseChoiceness. newmemberactive becomes a one-element
 * list holding its text. parseData replaces the map on every call and getData returns it. A key
 * missing from the response is absent from the map rather than mapped to an empty list, so callers
 * must check before reading.
 */
package app.parser;

import cn.dradaria.nubiashop.model.ChoicenessBean;
import cn.dradaria.nubiashop.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeParser extends BaseParser {
    /**
     * Values are raw Lists whose element type depends on the key: ChoicenessBean for the three
     * array sections and String for newmemberactive, so readers cast by key. The field is public
     * and can also be read directly.
     */
    public Map<String, List> sections;
    // key of map :  slide,show,other,newmemberactive

    private ChoicenessBean parseChoiceness(JSONObject jsonObject) throws JSONException {
        // Fills optional fields from one section element. position and sortNum are read as int and
        // startTime and endTime as long, so a non-numeric value throws JSONException and aborts
        // the whole parseData call. Each built bean is logged.
        ChoicenessBean choiceness = new ChoicenessBean();
        if (jsonObject.has("id"))
            choiceness.setId(jsonObject.getString("id"));
        if (jsonObject.has("title"))
            choiceness.setTitle(jsonObject.getString("title"));
        if (jsonObject.has("image"))
            choiceness.setImage(jsonObject.getString("image"));
        if (jsonObject.has("link"))
            choiceness.setLink(jsonObject.getString("link"));
        if (jsonObject.has("position"))
            choiceness.setPosition(jsonObject.getInt("position"));
        if (jsonObject.has("sortNum"))
            choiceness.setSortNum(jsonObject.getInt("sortNum"));
        if (jsonObject.has("startTime"))
            choiceness.setStartTime(jsonObject.getLong("startTime"));
        if (jsonObject.has("endTime"))
            choiceness.setEndTime(jsonObject.getLong("endTime"));

        LogUtils.infoWithTag(TAG, "ChoicenessBean->" + choiceness.toString());
        return choiceness;
    }

    @Override
    public Object getData() {
        return sections;
    }

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {
        // jsonObject must be non-null, since it is dereferenced here before anything else.
        LogUtils.infoWithTag(TAG, "parserData->" + jsonObject.toString());

        sections = new HashMap<String, List>();

        // Example: {"slide":[a,b],"newmemberactive":"hi"} gives a map with slide mapped to two
        // beans and newmemberactive mapped to ["hi"], with no show or other entry.
        if (jsonObject.has("slide")) {
            List<ChoicenessBean> choicenessBeanList = new ArrayList<ChoicenessBean>();
            JSONArray temp = jsonObject.getJSONArray("slide");
            for (int i = 0; i < temp.length(); i++) {
                JSONObject object = temp.getJSONObject(i);
                choicenessBeanList.add(parseChoiceness(object));
            }
            sections.put("slide", choicenessBeanList);
        }

        if (jsonObject.has("show")) {
            List<ChoicenessBean> choicenessBeanList = new ArrayList<ChoicenessBean>();
            JSONArray temp = jsonObject.getJSONArray("show");
            for (int i = 0; i < temp.length(); i++) {
                JSONObject object = temp.getJSONObject(i);
                choicenessBeanList.add(parseChoiceness(object));
            }
            sections.put("show", choicenessBeanList);
        }

        if (jsonObject.has("other")) {
            List<ChoicenessBean> choicenessBeanList = new ArrayList<ChoicenessBean>();
            JSONArray temp = jsonObject.getJSONArray("other");
            for (int i = 0; i < temp.length(); i++) {
                JSONObject object = temp.getJSONObject(i);
                choicenessBeanList.add(parseChoiceness(object));
            }
            sections.put("other", choicenessBeanList);
        }


        if (jsonObject.has("newmemberactive")) {
            String text = jsonObject.getString("newmemberactive");
            // Wrapped in a single-element list because the map holds only List values.
            List<String> newMemberList = new ArrayList<String>();
            newMemberList.add(text);
            sections.put("newmemberactive", newMemberList);
        }
    }
}
