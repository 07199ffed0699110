package cn.dradaria.nubiashop.gson;

import java.io.Serializable;

/**
 * One member rank of MemberCenter and the growth value it starts at.
 */
public class MemberRanks implements Serializable {
    private static final long serialVersionUID = 1L;
    private int rank;
    private String rankName;
    private int growth;

    public int getRank() {
        return rank;
    }

    public String getRankName() {
        return rankName;
    }

    public int getGrowth() {
        return growth;
    }
}
