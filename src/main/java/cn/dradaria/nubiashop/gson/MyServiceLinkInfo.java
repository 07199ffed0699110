package cn.dradaria.nubiashop.gson;

/**
 * One service entry of the account screen; num says which entry the link belongs to.
 */
public class MyServiceLinkInfo {
    private int num;
    private String link;

    public int getNum() {
        return num;
    }

    public String getLink() {
        return link;
    }
}
