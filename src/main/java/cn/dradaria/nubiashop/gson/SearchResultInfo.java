/*
 * Pairs a list of search results with its key; the only constructor takes both, and getmList
 * returns the same ArrayList instance that was passed in, not a copy.
 */
package cn.dradaria.nubiashop.gson;

import cn.dradaria.nubiashop.model.SearchResult;

import java.util.ArrayList;

public class SearchResultInfo {
    private ArrayList<SearchResult> mList;
    private String key;

    public SearchResultInfo(ArrayList<SearchResult> mList, String key)
    {
        this.mList = mList;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public ArrayList<SearchResult> getmList() {
        return mList;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setmList(ArrayList<SearchResult> mList) {
        this.mList = mList;
    }
}
