package com.dradaria.reyun.sdk;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows read from a record table: their ids, and their values either as one JSON array or as a
 * list of strings, in the same order as the ids.
 */
public class QueryData {
    public ArrayList<String> idList;
    public JSONArray jsonStr;
    public List<String> dataList;

    public QueryData(ArrayList<String> idList, JSONArray jsonStr, List<String> dataList) {
        this.idList = idList;
        this.jsonStr = jsonStr;
        this.dataList = dataList;
    }
}
