package app.result;

import org.json.JSONException;
import org.json.JSONObject;

import account2.ErrorMessages;

/**
 * A reply of the account server: a JSON object with {@code code} (0 is success), {@code message}
 * and the call's own fields next to them (for example {@code is_exist}, {@code verify_code},
 * {@code unique_code}).
 */
public class ApiResponse {

    private final int code;
    private final String message;
    private final JSONObject fields;

    public ApiResponse(int code, String message) {
        this(code, message, new JSONObject());
    }

    private ApiResponse(int code, String message, JSONObject fields) {
        this.code = code;
        this.message = message;
        this.fields = fields;
    }

    /**
     * A null text (no reply: the request failed) gives code -1, a text that is not a reply object
     * gives -2. A reply without a message gets the SDK's text for its code.
     */
    public static ApiResponse parse(String text) {
        if (text == null) {
            return new ApiResponse(-1, ErrorMessages.getMessage(-1));
        }
        try {
            JSONObject json = new JSONObject(text);
            int code = json.getInt("code");
            return new ApiResponse(code, json.optString("message", ErrorMessages.getMessage(code)), json);
        } catch (JSONException e) {
            return new ApiResponse(-2, ErrorMessages.getMessage(-2));
        }
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }

    /** The reply's field of that name (String, Integer, …), or null. */
    public Object getResponseField(String name) {
        return fields.opt(name);
    }
}
