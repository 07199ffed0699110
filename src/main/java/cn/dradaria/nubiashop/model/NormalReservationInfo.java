/*
 * Extends BaseReservationInfo with an email, an int memberId, a String flag and an int canBuy
 * value, each behind a getter and a setter.
 */
package cn.dradaria.nubiashop.model;

public class NormalReservationInfo extends BaseReservationInfo {
    private String email;
    private int memberId;
    private String flag;
    /**
     * An int rather than a boolean; this class attaches no meaning to its values.
     */
    private int canBuy;

    public int getCanBuy() {
        return canBuy;
    }

    public String getEmail() {
        return email;
    }

    public String getFlag() {
        return flag;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setCanBuy(int canBuy) {
        this.canBuy = canBuy;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }
}
