package cn.dradaria.nubiashop.gson;

/**
 * The arrival-notice state of one product spec (sid).
 */
public class ArrivalNotice {
    private String sid;
    private int status;

    public String getSid() {
        return sid;
    }

    public int getStatus() {
        return status;
    }
}
