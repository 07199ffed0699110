/*
 * Turns a product search response into a SearchResultInfo that pairs the result list with the
 * keyword given to the constructor. parse checks "ret", throws for a nonzero value, and calls
 * parseData only when "data" is present. parseData reads the "data" array into SearchResult
 * objects.
 */
package app.parser;

import cn.dradaria.nubiashop.gson.SearchResultInfo;
import cn.dradaria.nubiashop.model.SearchResult;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultParser extends BaseParser {

    private static final String TAG = "h0.l0";

    /**
     * Stays null when no "data" array has been parsed, and getData passes that null on inside
     * SearchResultInfo.
     */
    private ArrayList<SearchResult> results;
    private String keyword;

    public SearchResultParser(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Builds a new SearchResultInfo on every call from the current results and keyword.
     */
    @Override
    public Object getData() {
        return new SearchResultInfo(results, keyword);
    }

    @Override
    public void parse(String result) throws AppException {
        LogUtils.infoWithTag(TAG, "SearchResultParser parser");
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("ret")) {
                code = json.getInt("ret");
            }

            if (code != 0) {
                throw AppException.appOperate(code);
            } else {
                if (json.has("data")){
                    parseData(json);
                }
            }
        } catch (JSONException e) {
            throw AppException.json(e);
        }
    }

    /**
     * Expects the whole response object and reads the "data" array itself; a "data" value that is
     * not an array throws JSONException. Each call replaces results, so the keyword and the latest
     * list always travel together.
     */
    @Override
    protected void parseData(JSONObject data) throws JSONException {
        JSONArray array = data.getJSONArray("data");
        results = new ArrayList<>();
        for (int i = 0; i < array.length(); i++){
            SearchResult searchResult = new SearchResult();
            JSONObject json = array.getJSONObject(i);
            if (json.has("id")){
                searchResult.setId(json.getInt("id"));
            }
            if (json.has("productName")){
                searchResult.setName(json.getString("productName"));
            }
            // The market price, not any other price field, becomes the result's price.
            if (json.has("marketPrice")){
                searchResult.setPrice((double)json.getDouble("marketPrice"));
            }
            if (json.has("url")){
                searchResult.setUrl(json.getString("url"));
            }
            if (json.has("pic")){
                searchResult.setPic(json.getString("pic"));
            }
            results.add(searchResult);
        }
    }
}
