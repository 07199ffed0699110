/*
 * Holds a pay URL String that reads as error until setPayurl replaces it.
 */
package cn.dradaria.nubiashop.gson;

public class SnPaymetns {
    private String payurl = "error";

    public String getPayurl() {
        return payurl;
    }

    public void setPayurl(String payurl) {
        this.payurl = payurl;
    }
}
