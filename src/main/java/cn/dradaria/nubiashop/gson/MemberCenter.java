/*
 * Gathers one member, lists of benefits and ranks, a string-to-string map and a message. Java
 * serialization writes every non-transient field, so whether a whole MemberCenter can be
 * serialized depends on Benefits and MemberRanks being serializable as well.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MemberCenter implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<Benefits> benefits;

    /**
     * map holds string pairs with no fixed keys in this class; getMap returns the stored map
     * itself, not a copy.
     */
    private Map<String, String> map;
    private Member member;

    private List<MemberRanks> memberRanks;
    private String message;

    public List<Benefits> getBenefits() {
        return this.benefits;
    }

    public Map<String, String> getMap() {
        return this.map;
    }

    public Member getMember() {
        return this.member;
    }

    public List<MemberRanks> getMemberRanks() {
        return this.memberRanks;
    }

    public String getMessage() {
        return this.message;
    }

    public void setBenefits(List<Benefits> benefits) {
        this.benefits = benefits;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public void setMemberRanks(List<MemberRanks> memberRanks) {
        this.memberRanks = memberRanks;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
