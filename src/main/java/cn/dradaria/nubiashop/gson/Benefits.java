package cn.dradaria.nubiashop.gson;

import java.io.Serializable;

/**
 * One member benefit of MemberCenter; rankid is the lowest rank that has it.
 */
public class Benefits implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private int rankid;
    private int sortNum;
    private String title;
    private String desc;

    public int getId() {
        return id;
    }

    public int getRankid() {
        return rankid;
    }

    public int getSortNum() {
        return sortNum;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
