/*
 * Reads splash screen entries from a response whose ret field signals success and whose data field
 * is an array. parse throws an application error for a nonzero ret before reading data. Otherwise
 * parseImages converts each element into a SplashImage for getData. parseData is empty since parse
 * handles the body itself.
 */
package app.parser;

import cn.dradaria.nubiashop.model.SplashImage;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse all splash images from the given json text.
 */
public class SplashImageParser extends BaseParser {
    /**
     * Keeps the previous list, null at first, when a response has no data or reports an error.
     */
    List<SplashImage> images;

    @Override
    public Object getData() {
        return images;
    }

    @Override
    public void parse(String text) throws AppException {
        try {
            JSONObject jsonObject = new JSONObject(text); // the root

            // Parse the 'ret' field.
            if (jsonObject.has("ret")) {
                // Without ret, code keeps the value it already held.
                code = jsonObject.getInt("ret");
            }

            if (code != 0) {
                // error, throw exception
                throw AppException.appOperate(code, message);
            }

            // parse the 'data' field.
            if (jsonObject.has("data")) {
                parseImages(jsonObject.getJSONArray("data"));
            }
        } catch (JSONException e) {
            throw AppException.json(e);
        }
    }

    @Override
    protected void parseData(JSONObject jsonObject) {
    }

    /**
     * Each call starts a new list, so an empty array yields an empty list. sortNum is stored as a
     * string, while startTime and endTime are read as long. A non-numeric time throws
     * JSONException, which parse rethrows as AppException.json.
     */
    protected void parseImages(JSONArray jsonArray) throws JSONException {
        images = new ArrayList<SplashImage>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            SplashImage one = new SplashImage();

            if (object.has("title")) {
                one.setTitle(object.getString("title"));
            }
            if (object.has("image")) {
                one.setImage(object.getString("image"));
            }
            if (object.has("link")) {
                one.setLink(object.getString("link"));
            }
            if (object.has("imageType")) {
                one.setImageType(object.getString("imageType"));
            }
            if (object.has("sortNum")) {
                one.setSortNum(object.getString("sortNum"));
            }
            if (object.has("startTime")) {
                one.setStartTime(object.getLong("startTime"));
            }
            if (object.has("endTime")) {
                one.setEndTime(object.getLong("endTime"));
            }

            images.add(one);
        }
    }
}
