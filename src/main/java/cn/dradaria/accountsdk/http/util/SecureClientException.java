package cn.dradaria.accountsdk.http.util;

/**
 * Failure of the account SDK's encrypted request envelope. Unchecked, because the codec and the
 * HTTP client throw it without declaring it. Code 1: the caller's params hold a reserved key;
 * 2: the reply does not decrypt; 5: a file to upload is missing (the text comes from the caller).
 */
public class SecureClientException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SecureClientException(int errorCode) {
        this(errorCode, "");
    }

    public SecureClientException(int errorCode, String resultMsg) {
        super(describe(errorCode) + (resultMsg == null || resultMsg.isEmpty() ? "" : ":" + resultMsg));
    }

    private static String describe(int errorCode) {
        switch (errorCode) {
            case 1:
                return "用户参数中包含了不允许带有的参数";
            case 2:
                return "返回的加密结果是非法的";
            default:
                return "error " + errorCode;
        }
    }
}
