/*
 * Holds a member's id, username, credit, growth and rank id.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;

public class Member implements Serializable {

    /**
     * The fixed serialVersionUID keeps serialized forms readable across builds while it stays 1L;
     * change it only when the stored form must stop being compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * credit is a string, while growth and memberRankId are ints that read 0 when unset.
     */
    private String credit;

    private int growth;
    private String id;
    private int memberRankId;
    private String username;

    public String getCredit() {
        return this.credit;
    }

    public int getGrowth() {
        return this.growth;
    }

    public String getId() {
        return this.id;
    }

    public int getMemberRankId() {
        return this.memberRankId;
    }

    public String getUsername() {
        return this.username;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setGrowth(int growth) {
        this.growth = growth;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMemberRankId(int memberRankId) {
        this.memberRankId = memberRankId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
