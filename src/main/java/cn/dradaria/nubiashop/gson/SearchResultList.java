/*
 * Holds search results in the field search_list, read and replaced through getSearchList and
 * setSearchList.
 */
package cn.dradaria.nubiashop.gson;

import cn.dradaria.nubiashop.model.SearchResult;

import java.util.List;

public class SearchResultList {
    private List<SearchResult> search_list;

    public List<SearchResult> getSearchList() {
        return search_list;
    }

    public void setSearchList(List<SearchResult> search_list) {
        this.search_list = search_list;
    }
}
