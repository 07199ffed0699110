package cn.dradaria.upgrade.util.encode.format;

import account2.DefaultParamCodec;
import cn.dradaria.accountsdk.http.util.SecureClientException;
import cn.dradaria.upgrade.util.encode.InterceptorClientException;

import java.util.Map;

/**
 * The AES envelope, which the account SDK's codec ({@link DefaultParamCodec}) implements:
 * the parameters and a timestamp, URL-encoded, become format_data_result (hex AES/CBC, key and
 * IV cut or padded with '0' to 16 characters) beside the plain auth_token_id; a reply is the hex
 * AES of 8 filler characters and the JSON. Its failures are turned into this SDK's exception.
 */
public class AesFormatDataImpl implements FormatData {

    private final DefaultParamCodec mCodec = new DefaultParamCodec();

    @Override
    public void encodeParms(Map<String, Object> params, String key, String iv)
            throws InterceptorClientException {
        try {
            mCodec.encodeParms(params, key, iv);
        } catch (SecureClientException e) {
            throw new InterceptorClientException(InterceptorClientException.EXCEPTION_FORBIDDEN_TOKEN);
        }
    }

    @Override
    public String decodeOuput(String in, String key, String iv) throws InterceptorClientException {
        try {
            return mCodec.decodeOuput(in, key, iv);
        } catch (SecureClientException e) {
            throw new InterceptorClientException(InterceptorClientException.EXCEPTION_ERROR_ENCODE);
        }
    }
}
