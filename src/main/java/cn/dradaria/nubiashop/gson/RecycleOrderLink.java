/*
 * Holds two link Strings with plain accessors.
 */
package cn.dradaria.nubiashop.gson;

public class RecycleOrderLink {
    private String accessLink;
    private String link;

    public String getAccessLink() {
        return accessLink;
    }

    public String getLink() {
        return link;
    }

    public void setAccessLink(String accessLink) {
        this.accessLink = accessLink;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Prints link before accessLink, the reverse of field order; a null field shows as null inside
     * the quotes.
     */
    @Override
    public String toString() {
        return "RecycleOrderLink{" +
                "link='" + link + '\'' +
                ", accessLink='" + accessLink + '\'' +
                '}';
    }
}
