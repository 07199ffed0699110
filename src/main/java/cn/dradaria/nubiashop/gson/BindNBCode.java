/*
 * Carries a check-in reply as a message and a success flag; if the flag is never set it stays
 * false, so its absence reads as failure.
 */
package cn.dradaria.nubiashop.gson;

/**
 * 签到
 */
public class BindNBCode{
    private String message;
    private  boolean ret;
    /**
     *    msg  描述
     */
    public String getMessage() {
        return message;
    }
    /**
     *   签到结果  true 成功   false  失败
     */
    public boolean isRet() {
        return ret;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setRet(boolean ret) {
        this.ret = ret;
    }

}
