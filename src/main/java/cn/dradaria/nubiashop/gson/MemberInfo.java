/*
 * Holds a member summary: coupon and favourite counts, credit, rank with its name and URL, an
 * amount, and unpaid and unreceived counts. Fields are package-private, so classes in the same
 * package can bypass the accessors.
 */
package cn.dradaria.nubiashop.gson;

public class MemberInfo {

    /**
     * couponnum and favoritenum are strings, while credit, unpaid and unreceived are ints, so
     * counts come in two forms and the strings need parsing before arithmetic.
     */
    String couponnum;
    int credit;
    String favoritenum;
    int rank;
    String rankname;
    String rankurl;
    /**
     * recyleamount is a float and holds decimals only approximately, so round it before showing
     * it.
     */
    float recyleamount;
    /**
     * unpaid and unreceived read 0 until set, which looks the same as a true zero.
     */
    int unpaid;
    int unreceived;

    public String getCouponnum() {
        return this.couponnum;
    }

    public int getCredit() {
        return this.credit;
    }

    public String getFavoritenum() {
        return this.favoritenum;
    }

    public int getRank() {
        return this.rank;
    }

    public String getRankname() {
        return this.rankname;
    }

    public String getRankurl() {
        return this.rankurl;
    }

    public float getRecyleamount() {
        return this.recyleamount;
    }

    public int getUnpaid() {
        return this.unpaid;
    }

    public int getUnreceived() {
        return this.unreceived;
    }

    public void setCouponnum(String couponnum) {
        this.couponnum = couponnum;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setFavoritenum(String favoritenum) {
        this.favoritenum = favoritenum;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRankname(String rankname) {
        this.rankname = rankname;
    }

    public void setRankurl(String rankurl) {
        this.rankurl = rankurl;
    }

    public void setRecyleamount(float recyleamount) {
        this.recyleamount = recyleamount;
    }

    public void setUnpaid(int unpaid) {
        this.unpaid = unpaid;
    }

    public void setUnreceived(int unreceived) {
        this.unreceived = unreceived;
    }
}
