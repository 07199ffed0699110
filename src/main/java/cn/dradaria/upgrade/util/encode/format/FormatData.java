package cn.dradaria.upgrade.util.encode.format;

import cn.dradaria.upgrade.util.encode.InterceptorClientException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * The upgrade server's request and reply envelope. key is the app's secret and iv its auth id.
 */
public interface FormatData {

    /**
     * Replaces the parameters in the map with their encrypted form, which the caller then joins as
     * k=v&...
     */
    void encodeParms(Map<String, Object> params, String key, String iv)
            throws InterceptorClientException, UnsupportedEncodingException;

    /** Returns the plain reply held in an encrypted reply body. */
    String decodeOuput(String in, String key, String iv) throws InterceptorClientException;
}
