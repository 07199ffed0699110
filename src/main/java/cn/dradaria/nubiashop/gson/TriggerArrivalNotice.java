package cn.dradaria.nubiashop.gson;

import com.google.gson.Gson;

/**
 * The reply to a product-favourite (arrival notice) request, handed to the page's JavaScript.
 */
public class TriggerArrivalNotice {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /** This reply as a JSON object, to be passed as a JavaScript argument. */
    public String getJsonString() {
        return new Gson().toJson(this);
    }
}
