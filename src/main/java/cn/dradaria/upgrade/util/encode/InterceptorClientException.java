/*
 * Carries a numeric error code from the encrypted HTTP client together with an optional detail
 * string. The message is the code's entry in errorMsg, followed by a colon and the detail when the
 * detail is not empty.
 */
package cn.dradaria.upgrade.util.encode;

public class InterceptorClientException extends Exception {
	
	private static final long serialVersionUID = 4606199052450172231L;

	public static final int EXCEPTION_FORBIDDEN_TOKEN = 1;
	public static final int EXCEPTION_ERROR_ENCODE = 2;
	public static final int EXCEPTION_OVER_TIME = 3;
	public static final int EXCEPTION_REQUEST_ERROR = 4;
	
	/**
	 * Indexed directly by errorCode, so the valid codes are 0 to 4; no constant uses index 0, and
	 * any code outside that range throws ArrayIndexOutOfBoundsException in the constructor.
	 */
	private static final String[] errorMsg = new String[] {
		"success",
		"用户参数中包含了不允许带有的参数",
		"返回的加密结果是非法的",
		"过期的返回结果",
		"获取的返回结果有误"
	};
	
	private int errorCode = 0;
	private final String resultMsg;
	
	public InterceptorClientException(int errorCode){
		this(errorCode, "");
	}
	
	public InterceptorClientException(int errorCode, String resultMsg) {
		// For example, code 4 with detail "500" gives errorMsg[4] followed by ":500"; with a null
		// or empty detail the message is errorMsg[4] alone.
		super(errorMsg[errorCode] + (isEmpty(resultMsg)?"":":"+resultMsg));
		this.errorCode = errorCode;
		this.resultMsg = resultMsg;
    }
	
    /**
     * Only null or a String equal to "" counts as empty; whitespace does not.
     */
    public static boolean isEmpty(final Object obj) {
        return obj == null || "".equals(obj);
    }
    
    
	public int getErrorCode() {
		return errorCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}
	
	@Override
	public String toString() {
		return new StringBuffer()
			.append("{code: ").append(this.errorCode)
			.append(", message:").append(this.getMessage())
			.append("}").toString();
	}

}
