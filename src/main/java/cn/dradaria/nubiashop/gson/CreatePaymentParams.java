/*
 * Carries two payment strings and joins them into a single text through getJsonString.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;

/**
 * @Info: 创建支付订单接口返回的内容体
 */
public final class CreatePaymentParams implements Serializable {

    private String payjson;

    private String paystring;

    /**
     * 将 paystring 与 payjson 拼接成一个 JSON 字符串
     */
    public String getJsonString() {
        // Keys are unquoted, paystring is inserted bare and payjson is wrapped in double quotes;
        // for example paystring a and payjson b give {paystring:a,payjson:"b"}, and a null field
        // appears as the text null.
        return "{paystring:" + this.paystring + ",payjson:\"" + this.payjson + "\"}";
    }

    public String getPayJson() {
        return this.payjson;
    }

    public String getPayString() {
        return this.paystring;
    }

    public void setPayJson(String payjson) {
        this.payjson = payjson;
    }

    public void setPayString(String paystring) {
        this.paystring = paystring;
    }

}
