/*
 * Wraps one list of service links; getLinks returns the stored reference, which is null until
 * setLinks is called.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class MyServiceLinkList {
    private List<MyServiceLinkInfo> links;

    public List<MyServiceLinkInfo> getLinks() {
        return links;
    }

    public void setLinks(List<MyServiceLinkInfo> links) {
        this.links = links;
    }
}
