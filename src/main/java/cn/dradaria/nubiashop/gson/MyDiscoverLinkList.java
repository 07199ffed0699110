/*
 * Wraps one list of discover links; the setter keeps the given list reference, and getLinks
 * returns null until the list is set.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class MyDiscoverLinkList {

    private List<MyDiscoverLinkInfo> links;

    public List<MyDiscoverLinkInfo> getLinks() {
        return links;
    }

    public void setLinks(List<MyDiscoverLinkInfo> links) {
        this.links = links;
    }
}
