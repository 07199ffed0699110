/*
 * Holds a price for one member rank. Status and rank fields default to 0 and an empty name, but
 * price stays null when absent, so callers must check it.
 */
package cn.dradaria.nubiashop.gson.main;

import java.math.BigDecimal;

public class MemberPrice {
    private int status = 0;
    private int rankid = 0;
    private String rankname = "";
    private BigDecimal price;

    public BigDecimal getPrice() {
        return price;
    }

    public int getRankid() {
        return rankid;
    }

    public String getRankname() {
        return rankname;
    }

    public int getStatus() {
        return status;
    }
}
